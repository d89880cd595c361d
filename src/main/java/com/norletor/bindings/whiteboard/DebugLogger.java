/*
 * Static facade over the native debug logger: each public method forwards straight to its native
 * counterpart, and setMinimumLoggingLevel first converts the LogLevel to its integer value.
 */
package com.norletor.bindings.whiteboard;

public class DebugLogger {
    public static void setApplication(String application) {
        nativeSetApplication(application);
    }

    static native void nativeSetApplication(String application);

    public static boolean isActive() {
        return nativeIsActive();
    }
    static native boolean nativeIsActive();

    public static void enable(boolean enable) {
        nativeEnable(enable);
    }

    static native void nativeEnable(boolean enable);

    public static void setMinimumLoggingLevel(LogLevel logLevel) {
        // A null logLevel throws NullPointerException here, before native code is reached.
        nativeSetMinimumLoggingLevel(logLevel.getValue());
    }

    static native void nativeSetMinimumLoggingLevel(int logLevel);
}

package com.norletor.bindings.loggerlite;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebugLogger {
    /**
     * Java-side flag only; isEnabled() never asks native code.
     */
    static AtomicBoolean    _enabled = new AtomicBoolean();

    static {
        _enabled.set(false);
    }

    /**
     * Enables or disables native logging.
     */
    public static native void nativeEnable(boolean enable);

    /**
     * Returns whether logging is enabled.
     */
    public static boolean isEnabled(){
        return _enabled.get();
    }

    /**
     * Enables or disables logging, both here and in native code.
     */
    public static void enable(boolean enable){
        // The Java flag is set before the native call, so it holds the request even if
        // nativeEnable throws.
        _enabled.set(enable);
        nativeEnable(enable);
    }

    public static native void setApplication(String application );
}

/*
 * Process-wide debug flag kept in a static field; it is off until enable(true) is called and does
 * not touch DebugLogger.
 */
package com.norletor.bindings.whiteboard;

public class DebugLogging {
    public static void enable(boolean enable)
    {
        _enable = enable;
    }

    public static boolean enabled()
    {
        return _enable;
    }

    static boolean _enable = false;
}

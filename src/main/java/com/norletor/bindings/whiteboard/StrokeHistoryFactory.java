package com.norletor.bindings.whiteboard;

/**
 * This class is used to create instances of StrokeHistory
 */
public class StrokeHistoryFactory
{
    /**
     * Creates a new StrokeHistory instance.
     */
    public static IStrokeHistory createStrokeHistory()
    {
        // The returned object owns the new native handle and frees it in dispose.
        return new StrokeHistoryBridge(createStrokeHistoryNativeHandle());
    }

    static private native long createStrokeHistoryNativeHandle();
}

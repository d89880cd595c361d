/*
 * Synchronous query front for a native object. Each method passes the stored handle and its
 * arguments to a static native call and returns the PenProperties it produces, on the calling
 * thread. dispose frees the handle once and then zeroes it, so a later dispose or finalization
 * does nothing.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

public class ToolPropertiesQueryBridge implements IToolPropertiesQuery {

    /**
     * Package-private, and zero after dispose.
     */
    long _nativeHandle;

    /**
     * Package-private, so instances are created only within this package; the bridge frees the
     * handle it is given when disposed.
     */
    ToolPropertiesQueryBridge(long _nativeHandle) {
        this._nativeHandle = _nativeHandle;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    public void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
        }
        _nativeHandle = 0;
    }

    //IToolPropertiesQuery
    @Override
    public PenProperties queryPenProperties(ToolID tool_id) {
        return queryPenProperties(_nativeHandle, tool_id);
    }

    @Override
    public PenProperties makeDefaultPenProperties(ToolID tool_id,
                                                  float requested_size_parts_of_view_height,
                                                  float requested_softness_factor) {
        // Both floats and the tool id are forwarded unchanged with the current handle.
        return makeDefaultPenProperties(_nativeHandle, tool_id, requested_size_parts_of_view_height, requested_softness_factor);
    }

    private static native void freeNativeHandle(long _nativeHandle);
    private static native PenProperties queryPenProperties(long _nativeHandle, ToolID tool_id);
    private static native PenProperties makeDefaultPenProperties(long _nativeHandle, ToolID tool_id,
                                                                 float requested_size_parts_of_view_height,
                                                                 float requested_softness_factor);

}

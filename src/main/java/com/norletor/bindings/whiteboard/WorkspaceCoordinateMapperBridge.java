/*
 * Holds a native coordinate-mapper handle, exposes it through getNativeHandle, and frees it once
 * through dispose or finalization.
 */
package com.norletor.bindings.whiteboard;

/**
 * Class that maps between view and workspace coordinates.
 */
public class WorkspaceCoordinateMapperBridge implements IWorkspaceCoordinateMapper {
    private long _nativeHandle;

    public WorkspaceCoordinateMapperBridge(long nativeHandle) {
        _nativeHandle = nativeHandle;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    /**
     * Zeroes the handle after freeing it, so repeat calls and a later finalize do nothing.
     */
    public void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
        }
        _nativeHandle = 0;
    }

    @Override
    public long getNativeHandle() {
        // Returns zero once dispose has run.
        return _nativeHandle;
    }

    private static native void freeNativeHandle(long nativeHandle);
}

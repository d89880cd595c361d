/*
 * Drives a native snapshot loader built from the factory's handle. beginLoading, load and
 * endLoading forward straight to native code, and load hands over the Java InputStream object
 * itself. enumerateStrokeTrajectory wraps the native result in a StrokeTrajectoryListBridge.
 * dispose frees the handle once and zeroes it, so the repeat call from finalization does nothing.
 */
package com.norletor.bindings.kappprotocol;

import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.StrokeTrajectoryListBridge;

import java.io.InputStream;

public class SnapshotLoaderBridge implements ISnapshotLoader{
    final String    TAG = "WhiteboardLite";
    long            _nativeHandle = 0;
    // Keeps the factory, whose handle this was made from, from being finalized while this is used.
    SnapshotFactoryBridge _factory;


    static native long                 createNativeHandle(long snapshotFactoryNativeHandle);
    static native void                 freeNativeHandle(long nativeHandle);
    static native void                 beginLoading(long nativeHandle);
    static native void                 endLoading(long nativeHandle);
    static native long                 enumerateStrokeTrajectory(long nativeHandle);
    static native void                 load(long nativeHandle, InputStream inputStream);

    public SnapshotLoaderBridge(long snapshotFactoryNativeHandle) {
        _nativeHandle = createNativeHandle(snapshotFactoryNativeHandle);
    }

    public void dispose() {
        if(_nativeHandle != 0){
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        dispose();
    }

    @Override
    public void beginLoading() {
        beginLoading(_nativeHandle);
    }

    @Override
    public void load(InputStream inputStream) {
        load(_nativeHandle, inputStream);
    }

    @Override
    public void endLoading() {
        endLoading(_nativeHandle);
    }

    @Override
    public IStrokeTrajectoryList enumerateStrokeTrajectory() {

       // Each call makes a new wrapper around the handle that native code returns, so callers get
       // a fresh list object every time.
       return new StrokeTrajectoryListBridge(enumerateStrokeTrajectory(_nativeHandle));
    }

    /**
     * Joins stack frames into one string, each frame followed by a newline; an empty array gives
     * an empty string.
     */
    private static String toString(StackTraceElement[] elements) {
        long count = elements.length;
        String res = "";
        for (int i = 0; i < count; i++) {
            res += elements[i].toString() + '\n';
        }
        return res;
    }
}

/*
 * Encodes stroke trajectory lists into snapshot byte streams through a native creator. The
 * constructor builds the creator handle from the factory's handle. Each encode call unwraps the
 * list to its native handle, passes both handles to native code, and wraps the returned handle in
 * a MessageStreamBridge, which frees it on close or finalization. dispose frees the creator handle
 * at most once, and finalization calls it as a fallback.
 */
package com.norletor.bindings.kappprotocol;

import com.norletor.bindings.smartgraphictypes.ConstStrokeTrajectoryListBridge;
import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.StrokeTrajectoryListBridge;

import java.io.InputStream;

public class SnapshotCreatorBridge implements ISnapshotCreator{

    /**
     * Zero marks a freed creator, which lets dispose skip a second free.
     */
    long                        _nativeHandle = 0;
    // Keeps the factory, whose handle this was made from, from being finalized while this is used.
    SnapshotFactoryBridge       _factory;

    static native long          createNativeHandle(long snapshotFactoryNativeHandle);
    static native void          freeNativeHandle(long nativeHandle);
    static native long          encode(long snapshotCreatorNativeHandle, long strokeTrajectoryListNativeHandle);
    static native long          encodeConstStrokeTrajectoryList(long snapshotCreatorNativeHandle, long strokeTrajectoryListNativeHandle);

    public SnapshotCreatorBridge(long snapshotFactoryNativeHandle) {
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
    public InputStream encode(IStrokeTrajectoryList strokeTrajectoryList) {
        // Only the bridge implementation of the list carries a native handle, so any other
        // IStrokeTrajectoryList makes this cast throw ClassCastException.
        StrokeTrajectoryListBridge strokeTrajectoryListBridge = (StrokeTrajectoryListBridge)strokeTrajectoryList;
        long                       strokeTrajectoryListNativeHandle = strokeTrajectoryListBridge.nativeHandle();
        return new MessageStreamBridge(encode(_nativeHandle,strokeTrajectoryListNativeHandle));
    }

    @Override
    public InputStream encode(IConstStrokeTrajectoryList strokeTrajectoryList) {
        // This overload unwraps the list the same way as the mutable one, but read-only lists go
        // to a separate native entry point.
        ConstStrokeTrajectoryListBridge strokeTrajectoryListBridge = (ConstStrokeTrajectoryListBridge)strokeTrajectoryList;
        long                            strokeTrajectoryListNativeHandle = strokeTrajectoryListBridge.nativeHandle();
        return new MessageStreamBridge(encodeConstStrokeTrajectoryList(_nativeHandle,strokeTrajectoryListNativeHandle));
    }
}

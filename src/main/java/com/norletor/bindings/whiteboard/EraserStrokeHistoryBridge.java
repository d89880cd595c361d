/*
 * Wraps a native eraser stroke history handle and returns its strokes as
 * ConstStrokeTrajectoryListBridge objects built from native list handles. The history handle is
 * freed once by dispose, with finalize as a fallback. Both getStrokes overloads pass the stored
 * handle to native code as it is.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.ConstStrokeTrajectoryListBridge;
import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;

public class EraserStrokeHistoryBridge implements IEraserStrokeHistory {

    long _nativeHandle;

    public EraserStrokeHistoryBridge(long nativeHandle)
    {
        _nativeHandle = nativeHandle;
    }

    public void dispose() {
        if(_nativeHandle != 0)
        {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @Override
    public IConstStrokeTrajectoryList getStrokes() {
        // Each call wraps whatever handle getStrokes_all returns in a new bridge object.
        return new ConstStrokeTrajectoryListBridge(getStrokes_all(_nativeHandle));
    }

    @Override
    public IConstStrokeTrajectoryList getStrokes(IHistoryFilter historyFilter) {
        // Only AtOrAfterTimestampHistoryFilter is handled; any other filter type, or null, makes
        // this method return null instead of a list.
        if(historyFilter instanceof AtOrAfterTimestampHistoryFilter){
            AtOrAfterTimestampHistoryFilter atOrAfter = (AtOrAfterTimestampHistoryFilter)historyFilter;
            return new ConstStrokeTrajectoryListBridge(getStrokes_at_or_after(_nativeHandle, atOrAfter.getTimestamp()));
        }

        return null;
    }

    static native long getStrokes_all(long nativeHandle);
    static native long getStrokes_at_or_after(long nativeHandle, long timepointMsFromArbitraryStartingPoint);
    static native void freeNativeHandle(long nativeHandle);
}

/*
 * Satisfies IConnectionStateManager without behavior: state changes, listener registration and
 * forced disconnects are ignored, and the current state is always 0.
 */
package com.norletor.smartink;

import com.norletor.board.commonui.commonlisteners.IConnectionStateChangedListener;
import com.norletor.board.commonui.commonmanagers.IConnectionStateManager;

/**
 * No-op IConnectionStateManager implementation.
 */
public class InkConnectionStateManager implements IConnectionStateManager {

    @Override
    public void onConnectionStateChanged(int connectionState) {
        // do nothing
    }

    @Override
    public int getCurrentConnectionState() {
        return 0;
    }

    /**
     * Listeners are not kept, so none is ever called back.
     */
    @Override
    public void registerConnectionStateChangedListener(IConnectionStateChangedListener iConnectionStateChangedListener) {
        // do nothing
    }

    @Override
    public void forceDisconnect() {
        // do nothing
    }

}

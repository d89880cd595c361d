/*
 * Contract for reporting the int connection state, notifying registered listeners of changes and
 * forcing a disconnect.
 */
package com.norletor.board.commonui.commonmanagers;

import com.norletor.board.commonui.commonlisteners.IConnectionStateChangedListener;

public interface IConnectionStateManager {
    int getCurrentConnectionState();

    void registerConnectionStateChangedListener(IConnectionStateChangedListener connectionStateChangedListener);

    void forceDisconnect();

    void onConnectionStateChanged(int newConnectionState);
}

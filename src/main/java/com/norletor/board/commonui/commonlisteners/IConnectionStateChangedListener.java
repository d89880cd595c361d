/*
 * Callback that receives the new connection state as an int whenever it changes.
 */
package com.norletor.board.commonui.commonlisteners;

public interface IConnectionStateChangedListener {
    void onConnectionStateChanged(int newState);
}

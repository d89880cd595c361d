/*
 * Callbacks a lobby view uses to close, and to export or delete the selected item IDs; each of the
 * latter two returns a boolean.
 */
package com.norletor.sharedlobby.ui;

import android.view.View;

import java.util.Collection;

public interface LobbyViewDelegate {
    void onCloseLobby();
    boolean onExportToUSBClicked(View v, Collection<Long> selectedItems);
    boolean onDeleteClicked(View v, Collection<Long> selectedItems);
}

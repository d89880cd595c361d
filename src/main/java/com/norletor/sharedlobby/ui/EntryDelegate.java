package com.norletor.sharedlobby.ui;

import android.view.View;

import com.norletor.sharedlobby.LobbyEntry;

import java.util.concurrent.Executor;

/**
 * Allows an item holding an entry in a lobby view to trigger behaviour outside of the containing view.
 */
public interface EntryDelegate extends Executor {
    /**
     * Implementations must also provide Executor.execute, since this interface extends Executor.
     */
    boolean updateDescription(LobbyEntry entry, String newText);

    boolean isSelected(LobbyEntry entry);

    void setSelected(LobbyEntry entry, boolean isSelected);

    void open(LobbyEntry entry, View view);

    void onNewWhiteboardEntryClicked();

}

package com.norletor.sharedlobby;

import android.os.Bundle;

import java.util.Iterator;

/**
 * Provides various APIs to find {@link LobbyEntry} objects,
 * as well as open/delete them and register for entry change notification.
 */
public interface LobbySource {

    /**
     * Delete all entries in this source
     */
    public void deleteAllEntries();

    /**
     * Deletes entry with specific id
     *
     * @param pId a lobby entry's ID
     */
    public void deleteEntry(long pId);

    /**
     * Opens the selected Lobby Entry for access to its content.
     *
     * @param pEntry   the Lobby Entry to open
     * @param pOptions - Bundle object with various options.
     */
    public void openEntry(LobbyEntry pEntry, Bundle pOptions);

    /**
     * Builds an Iterator of {@link LobbyEntry}
     *
     * @param pFilter filter for the items to return
     * @return Iterator
     */
    public abstract Iterator<LobbyEntry> queryItemList(LobbyFilter pFilter);

    /**
     * Build an Iterator of {@link LobbyEntry} grouped by the specified grouping
     *
     * @param pFilter   filter for the items to return
     * @param pGrouping how to group the items
     * @return Iterator
     */
    public abstract Iterator<LobbyEntry> queryItemList(LobbyFilter pFilter, GroupingType pGrouping);

    /**
     * Get a list of sub-directories for the specified path
     *
     * @param pDirectory path for the directory to look up
     * @return Iterator
     */
    public abstract Iterator<String> querySubDirectories(String pDirectory);

    /**
     * Registers the specified listener for any entry updates
     *
     * @param pListener the listener to register
     */
    public abstract void registerChangeListener(LobbyEntryListener pListener);

    /**
     * Unregisters the specified listener for any entry updates
     *
     * @param pListener the listener to unregister
     */
    public abstract void unregisterChangeListener(LobbyEntryListener pListener);
}

package com.norletor.sharedlobby;

/**
 * Callbacks for entry changes, registered and removed through LobbySource.registerChangeListener
 * and unregisterChangeListener.
 */
public interface LobbyEntryListener {

    /**
     * Passed to entryUpdated so a listener can tell which part of an entry changed.
     */
    public enum UpdatedField {
        FullEntry,
        ModifiedDate,
        Thumbnail,
        Content,
        ContentProgress,
        updatedField
    }

    /**
     * Called when entries have been updated
     */
    public abstract void entriesUpdated();

    /**
     * Called when a particular entry has been deleted
     *
     * @param pEntryId
     */
    public abstract void entryDeleted(long pEntryId);

    /**
     * Called when a particular entry has been updated
     *
     * @param pEntry        the updated entry
     * @param pUpdatedField which properties are updated
     */
    public abstract void entryUpdated(LobbyEntry pEntry, UpdatedField pUpdatedField);
}

package com.norletor.sharedlobby;

/**
 * Represents a Lobby to store entries
 */
public interface Lobby {
    /**
     * Used with {@link Lobby#setRetentionPolicyDays(int)} when
     * there is no limit on how long items may be kept.
     */
    public static final int RETENTION_POLICY_INDEFINITELY = -1;

    /**
     * Creates a new entry in this lobby with a generated description
     * @return an object representing the newly-created lobby entry.
     */
	public LobbyEntry createEntry();

    /**
     * Creates a new entry in the lobby and assigns it the specified description
     * @param pDescription description for this new lobby entry
     * @return an object representing the newly-created lobby entry.
     */
	public LobbyEntry createEntry(String pDescription);

    /**
     * Queries for an existing entry
     * @param pId ID of an existing lobby entry
     * @return the lobby entry, or null if there is no such entry
     */
    public LobbyEntry queryEntry(long pId);
    
    /**
     * Creates a new entry from an existing one.
     * @param pDescription description for this new lobby entry
     * @param pId ID of an existing lobby entry
     * @return an object representing the lobby entry, or null
     * if there is no such entry ID.
     */
    public LobbyEntry createEntry(String pDescription, long pId);

    /**
     * Takes the same description and ID as createEntry(String, long), plus a group name placed
     * first. Because both leading arguments are Strings, swapping the group name and description
     * still compiles but stores each in the other's place.
     */
    public LobbyEntry createEntry(String pGroupName, String pDescription, long pId);

    /**
     * Gets the number of entries in the lobby
     * @return number of entries
     */
    public int queryEntryCount();

    /**
     * Gets the number of days that entries are kept
     * @return {@link #RETENTION_POLICY_INDEFINITELY} indefinitely or number of days to keep entry
     */
    public int getRetentionPolicyDays();

    /**
     * Changes the number of days entries are kept
     * @param pDays {@link #RETENTION_POLICY_INDEFINITELY} for indefinitely or number of days
     */
    public void setRetentionPolicyDays(int pDays);
}

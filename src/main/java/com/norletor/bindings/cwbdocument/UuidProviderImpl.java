/*
 * Wraps native state that relates notebook id strings to UUIDs, reached through a handle created
 * at construction and destroyed at finalization. Each public method passes the handle to a native
 * counterpart, splitting a UUID into its most and least significant 64-bit halves wherever the
 * native side takes longs. saveState returns the state as a string, and passing that string to the
 * second constructor rebuilds it.
 */
package com.norletor.bindings.cwbdocument;

import java.util.UUID;

public class UuidProviderImpl implements UuidProvider{
    private long _handle;


    /**
     * Same as the saved-state constructor given an empty string.
     */
    public UuidProviderImpl(){
        this._handle = initialize("");
    }

    public UuidProviderImpl(String savedState){
        this._handle = initialize(savedState);
    }

    @Override
    protected void finalize() throws Throwable {
        // Destroys the native state before zeroing the handle, so getHandle returns 0 afterwards;
        // super.finalize runs last.
        destroy(this._handle);
        this._handle = 0;
        super.finalize();
    }

    @Override
    public long getHandle() { return this._handle; }

    @Override
    public String saveState() {
        return saveState(this._handle);
    }

    @Override
    public UUID getUuid(String notebookId){
        return getUuid(this._handle, notebookId);
    }


    @Override
    public UUID getOrCreateUuid(String notebookId){
        return getOrCreateUuid(this._handle, notebookId);
    }

    @Override
    public String getNotebookId(java.util.UUID uuid){
        // A null uuid throws NullPointerException here, before native code is reached; the same
        // holds for the other methods that split a UUID.
        return getNotebookId(this._handle, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    @Override
    public String getOrCreateNotebookId(java.util.UUID uuid){
        return getOrCreateNotebookId(this._handle, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    @Override
    public String getOrCreateNotebookId(java.util.UUID uuid, String prefix){
        // Same as the two-argument overload but also hands the prefix to the native side.
        return getOrCreateNotebookId(this._handle, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), prefix);
    }

    @Override
    public void registerUuidAndNotebookId(java.util.UUID uuid, String notebookId){
        registerUuidAndNotebookId(this._handle, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), notebookId);
    }
    
    @Override
    public void removeByNotebookId(String notebookId){
        removeByNotebookId(this._handle, notebookId);
    }

    // region JAVA <-> CWB
    private static native long initialize(String savedState);
    /**
     * Called only from finalize; the handle is zeroed right after, so it is not passed to the
     * other natives again.
     */
    private static native void destroy(long handle);

    private static native String saveState(long handle);
    
    private static native UUID getUuid(long handle, String notebookId);
    private static native UUID getOrCreateUuid(long handle, String notebookId);
    private static native String getNotebookId(long handle, long uuid_msb, long uuid_lsb);
    private static native String getOrCreateNotebookId(long handle, long uuid_msb, long uuid_lsb);
    private static native String getOrCreateNotebookId(long handle, long uuid_msb, long uuid_lsb, String prefix);
    private static native void registerUuidAndNotebookId(long handle, long uuid_msb, long uuid_lsb, String notebookId);
    private static native void removeByNotebookId(long handle, String notebookId);
    // endregion
}

/*
 * Wraps a native change-hint object held as a long handle, forwarding each query to a static
 * native method and turning the string IDs it returns into UUIDs. The handle is freed at most
 * once, either by an explicit dispose or by finalize as a fallback. Every ID conversion goes
 * through UUID.fromString, which throws IllegalArgumentException for a string that is not a
 * well-formed UUID.
 */
package com.norletor.bindings.whiteboard.document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AnnotationChangeHintBridge implements IAnnotationChangeHint {

    /**
     * Zero means no native object is owned; dispose resets it to zero after freeing.
     */
    private long _nativeHandle = 0;

    public AnnotationChangeHintBridge(long handle) {
        _nativeHandle = handle;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {

        super.finalize();
        dispose();
    }

    public void dispose() {

        // The zero check makes dispose repeatable, so an explicit dispose followed by finalize
        // frees the native object only once.
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    public boolean isAdded() {
        return isAdded(_nativeHandle);
    }

    @Override
    public boolean isModified() {
        return isModified(_nativeHandle);
    }

    @Override
    public boolean isRemoved() {
        return isRemoved(_nativeHandle);
    }

    @Override
    public boolean isGroupMember() {
        return isGroupMember(_nativeHandle);
    }

    @Override
    public ArrayList<UUID> getGroupAncestors() {
        // Each native string is parsed in order into the new list, so an empty native list gives
        // an empty result and one malformed entry aborts the whole call.
        ArrayList<String> list = getGroupAncestors(_nativeHandle);

        ArrayList<UUID> result = new ArrayList<UUID>();

        for (String item : list) {
            result.add(UUID.fromString(item));
        }

        return result;
    }

    @Override
    public UUID getGroup() {
        return UUID.fromString(getGroup(_nativeHandle));
    }

    @Override
    public UUID getOriginatorId() {
        return UUID.fromString(getOriginatorId(_nativeHandle));
    }

    @Override
    public Map<UUID, UUID> getCloneOriginatorIds() {

        Map<String, String> nativehhintmap = getCloneOriginatorIds(_nativeHandle);
        // Both keys and values are parsed, and the result is a fresh HashMap built here, so
        // changing it does not touch the native hint.
        Map<UUID, UUID> result = new HashMap<UUID, UUID>();

        for (Map.Entry<String, String> nativeentry : nativehhintmap.entrySet()) {

            result.put(UUID.fromString(nativeentry.getKey()), UUID.fromString(nativeentry.getValue()));
        }

        return result;
    }

    private static native boolean isAdded(long nativehandle);

    private static native boolean isModified(long nativehandle);

    private static native boolean isRemoved(long nativehandle);

    private static native boolean isGroupMember(long nativehandle);

    private static native ArrayList<String> getGroupAncestors(long nativehandle);

    private static native String getGroup(long nativehandle);

    private static native String getOriginatorId(long nativehandle);

    private static native Map<String, String> getCloneOriginatorIds(long nativehandle);

    private static native void freeNativeHandle(long nativehandle);

}

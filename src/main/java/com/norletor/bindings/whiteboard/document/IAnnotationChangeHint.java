/*
 * Exposes how one annotation changed (added, modified or removed), together with its originator
 * id, clone originator ids and group membership details.
 */
package com.norletor.bindings.whiteboard.document;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public interface IAnnotationChangeHint {
    public boolean isAdded();
    public boolean isModified();
    public boolean isRemoved();

    public UUID getOriginatorId();

    public Map<UUID, UUID> getCloneOriginatorIds();

    public boolean isGroupMember();

    public ArrayList<UUID> getGroupAncestors();

    public UUID getGroup();
}

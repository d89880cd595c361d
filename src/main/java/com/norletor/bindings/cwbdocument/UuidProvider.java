package com.norletor.bindings.cwbdocument;

import java.util.UUID;

/**
 * Maps notebook ids to UUIDs and back, so the ids of a notebook file stay stable.
 */
public interface UuidProvider {
    long getHandle();

    String saveState();

    UUID getUuid(String notebookId);

    UUID getOrCreateUuid(String notebookId);

    String getNotebookId(UUID uuid);

    String getOrCreateNotebookId(UUID uuid);

    String getOrCreateNotebookId(UUID uuid, String prefix);

    void registerUuidAndNotebookId(UUID uuid, String notebookId);

    void removeByNotebookId(String notebookId);
}

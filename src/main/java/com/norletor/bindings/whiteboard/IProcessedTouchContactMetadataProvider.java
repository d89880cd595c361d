package com.norletor.bindings.whiteboard;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/*
 * Provides access to the metadata of processed touch contacts bound to the pointers currently in use.
 * */
public interface IProcessedTouchContactMetadataProvider {

    /**
     * Add the callback as a listener
     *
     * @param listener callback to add as a listener.
     */
    CompletableFuture<Void> addListener(IProcessedTouchContactMetadataListener listener);

    /**
     * Remove the callback as a listener
     *
     * @param listener callback to remove as a listener.
     */
    CompletableFuture<Void> removeListener(IProcessedTouchContactMetadataListener listener);

    /**
     * Remove all listeners.
     */
    CompletableFuture<Void> removeListeners();


    /**
     * Allows poll-based access to metadata for the pointer with the specified pointerId.
     *
     * @param pointerId identifies which pointer is to be queried for touch contact meta information.
     */
    CompletableFuture<Optional<ProcessedTouchContactMetadata>> query(int pointerId);
}

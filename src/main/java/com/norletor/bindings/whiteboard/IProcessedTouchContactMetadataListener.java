/*
 * Callback receiving processed touch contact metadata for one pointer.
 */
package com.norletor.bindings.whiteboard;

public interface IProcessedTouchContactMetadataListener {
    class Args {
        public int pointerId;
        public ProcessedTouchContactMetadata metadata;
        Args(int pointerId, long nativeHandle, int status)
        {
            this.pointerId = pointerId;
            // Args builds the ProcessedTouchContactMetadata itself from a native handle and a
            // status, so listeners get a wrapped object and not the raw handle.
            metadata = new ProcessedTouchContactMetadata(nativeHandle, status);
        }
    }
    void onTouchContactProcessed(Args args);
}

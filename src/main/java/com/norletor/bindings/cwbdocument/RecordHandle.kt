package com.norletor.bindings.cwbdocument

/**
 * Common interface for document records (for example, [PageRecordHandle]). These
 * records rely on native resources for data.
 */
public interface RecordHandle {
    public fun clone(): RecordHandle

    /**
     * Zero means the record was released, and throwIfReleased relies on this.
     */
    public val handle: Long

    /**
     * The Cwb implementations pass its raw value with every native call.
     */
    public val version: RecordVersion

    /**
     * Operations performed on a [RecordHandle] after this call are ill-advised. The
     * native handle underlying an implementation of this interface may become invalid;
     * its version moot.
     *
     * @returns The native handle to this class. Releasing the handle transfers
     * ownership of the underlying native resources from this class over to the calling
     * code. Therefore, this class should not retain other references to the
     * native handle after it has been released.
     */
    public fun release(): Long

    /**
     * Destroys the native resources of this handle's underlying record instance. Auto-released on garbage collection.
     */
    public fun destroy()
}

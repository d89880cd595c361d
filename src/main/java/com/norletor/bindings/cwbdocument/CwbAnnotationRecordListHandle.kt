/*
 * Wraps a native annotation record list pointer together with its record version and frees that
 * pointer itself. destroy, which finalize also runs, zeroes the field through release and passes
 * the previous value to the private native destroy. Cloning is not supported, so clone always
 * throws UnsupportedOperationException.
 */
package com.norletor.bindings.cwbdocument

internal class CwbAnnotationRecordListHandle : AnnotationRecordListHandle {
    private var _handle: Long
    private var _version: RecordVersion

    constructor(recordHandle: Long, recordVersion: RecordVersion) {
        this._handle = recordHandle
        this._version = recordVersion
    }

    constructor(recordHandle: Long, recordVersionRaw: Int) : this(recordHandle, RecordVersion.from(recordVersionRaw))

    /**
     * A handle to an AnnotationRecordList
     */
    override val handle: Long get() = _handle

    /**
     * Returns the version of this AnnotationRecordList
     */
    override val version: RecordVersion get() = _version

    fun cloneRecord(): CwbAnnotationRecordListHandle {
        throw UnsupportedOperationException("Clone is not supported.")
    }

    override fun clone(): AnnotationRecordListHandle = cloneRecord()

    override fun release(): Long {
        val previousHandle = _handle
        _handle = 0
        return previousHandle
    }

    /**
     * Unlike the record handle, there is no flag to skip freeing, and a second call after release
     * passes 0 to native destroy.
     */
    override fun destroy() {
        destroy(release(), version.raw)
    }

    protected fun finalize() {
        destroy()
    }

    private external fun destroy(handle: Long, version: Int)
}

package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * The implementation of [PageStyleRecordHandle] in the CWB JVM bindings.
 *
 * Note for JVM bindings: holding a reference to this type on the JVM side **will keep an associated
 * native resource alive**. For that reason, consider destroying native records as soon as is practical.
 */
public class CwbPageStyleRecordHandle(
    recordHandle: Long, // native record handle
    recordVersion: RecordVersion
) : PageStyleRecordHandle {
    /**
     * Zero marks a released handle. Accessors check it before any native call.
     */
    private var _handle: Long = recordHandle
    private var _version: RecordVersion = recordVersion

    public constructor(recordHandle: Long, recordVersionRaw: Int) :
        this(recordHandle, RecordVersion.from(recordVersionRaw))

    override val handle: Long get() = _handle

    override val version: RecordVersion get() = _version

    /**
     * The copy owns the new handle from native clone and keeps this version, so each one is
     * destroyed separately.
     */
    override fun clone(): CwbPageStyleRecordHandle =
        CwbPageStyleRecordHandle(clone(handle, version.raw), version)

    /**
     * Returns the handle and zeroes the field, moving ownership to the caller.
     */
    override fun release(): Long = _handle.also {
        _handle = 0L
    }

    override fun destroy() {
        destroy(release(), version.raw)
    }

    /**
     * Runs destroy on garbage collection. After release, the value passed is zero.
     */
    @Suppress("removal")
    protected fun finalize() = destroy()

    override var background: Brush?
        get() {
            // Fails with IllegalStateException once the handle has been released.
            throwIfReleased()
            return getBackground(handle, version.raw)
        }
        set(background) {
            throwIfReleased()
            setBackground(handle, version.raw, background)
        }

    override var id: UUID
        get() {
            throwIfReleased()
            return getId(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setId(handle, version.raw, value)
        }
}

/**
 * Creates a new instance of [PageStyleRecordHandle] in the specified [version] of [RecordVersion].
 */
public fun createPageStyleRecordHandle(version: RecordVersion): PageStyleRecordHandle =
    CwbPageStyleRecordHandle(create(version.raw), version)

/*
 * Native functions backing [CwbPageStyleRecordHandle].
 */

private external fun create(version: Int): Long
private external fun clone(handle: Long, version: Int): Long
private external fun destroy(handle: Long, version: Int)

private external fun getBackground(handle: Long, version: Int): Brush?
private external fun setBackground(handle: Long, version: Int, brush: Brush?)

private external fun getId(handle: Long, version: Int): UUID
private external fun setId(handle: Long, version: Int, id: UUID)

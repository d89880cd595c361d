/*
 * Wraps a native page record, identified by a Long handle and a record version, behind the
 * PageRecordHandle interface. Each property getter and setter first calls throwIfReleased, which
 * rejects a zero handle, and then forwards the handle and version.raw to a matching private
 * external function. release hands the handle value to the caller and zeroes the field. destroy
 * releases first and then frees the native record. finalize calls destroy when the object is
 * garbage collected.
 */
package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import java.util.UUID

/**
 * The implementation of [PageRecordHandle] in the CWB JVM bindings. Wraps a native page record.
 *
 * Note for JVM bindings: holding a reference to this type on the JVM side **will keep an associated
 * native resource alive**. For that reason, consider destroying native records as soon as is practical.
 */
public class CwbPageRecordHandle(
    recordHandle: Long, // native record handle
    recordVersion: RecordVersion,
) : PageRecordHandle {
    /**
     * Zero means released; any other value is an owned native record.
     */
    private var _handle: Long = recordHandle
    private var _version: RecordVersion = recordVersion

    /**
     * Turns the raw Int into a RecordVersion with RecordVersion.from before delegating to the
     * primary constructor.
     */
    public constructor(recordHandle: Long, recordVersionRaw: Int) :
        this(recordHandle, RecordVersion.from(recordVersionRaw))

    override val handle: Long get() = _handle

    override val version: RecordVersion get() = _version

    /**
     * The copy wraps a new handle returned by native clone and keeps this record's version, so the
     * two wrappers are destroyed independently.
     */
    override fun clone(): CwbPageRecordHandle =
        CwbPageRecordHandle(clone(handle, version.raw), version)

    /**
     * Returns the value held before the call and leaves 0L behind. For example, a handle of 42
     * returns 42, and every later property access fails the zero check.
     */
    override fun release(): Long = _handle.also {
        _handle = 0L
    }

    override fun destroy() {
        // Releasing before the native call zeroes the field, so this wrapper no longer points at
        // freed memory. A second destroy passes 0L to native destroy.
        destroy(release(), version.raw)
    }

    /**
     * Runs destroy on garbage collection; if the handle was already released or destroyed, it
     * passes 0L.
     */
    @Suppress("removal")
    protected fun finalize() = destroy()

    override var background: Brush?
        get() {
            throwIfReleased()
            // A null brush passes through unchanged; PageRecordHandle.backgroundImageId reads this
            // value.
            return getBackgroundBrush(handle, version.raw)
        }
        set(background) {
            throwIfReleased()
            // Null is allowed and is forwarded as is.
            setBackgroundBrush(handle, version.raw, background)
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

    override var screenShade: RectD
        get() {
            throwIfReleased()
            return getScreenShade(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setScreenShade(handle, version.raw, value)
        }

    override var screenShadeBrush: SolidBrush
        get() {
            throwIfReleased()
            return getScreenShadeBrush(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setScreenShadeBrush(handle, version.raw, value)
        }

    override var screenShadeVisible: Boolean
        get() {
            throwIfReleased()
            return getScreenShadeVisible(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setScreenShadeVisible(handle, version.raw, value)
        }

    override var size: SizeD
        get() {
            throwIfReleased()
            return getSize(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setSize(handle, version.raw, value)
        }

    override var styleId: UUID
        get() {
            throwIfReleased()
            return getStyleId(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setStyleId(handle, version.raw, value)
        }

    override var title: String
        get() {
            throwIfReleased()
            return getTitle(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setTitle(handle, version.raw, value)
        }
}

/**
 * Creates a new instance of [PageRecordHandle] in the specified [version] of [RecordVersion].
 */
public fun createPageRecordHandle(version: RecordVersion): PageRecordHandle =
    CwbPageRecordHandle(create(version.raw), version)

/*
 * Native functions backing [CwbPageRecordHandle].
 */

private external fun create(version: Int): Long
/**
 * Returns a handle to a separate native record, which is wrapped in clone above.
 */
private external fun clone(handle: Long, version: Int): Long
/**
 * Receives the value returned by release, which is 0L if the handle was already released.
 */
private external fun destroy(handle: Long, version: Int)

/**
 * Nullable, which matches the nullable background property.
 */
private external fun getBackgroundBrush(handle: Long, version: Int): Brush?
private external fun setBackgroundBrush(handle: Long, version: Int, brush: Brush?)

private external fun getId(handle: Long, version: Int): UUID
private external fun setId(handle: Long, version: Int, pageId: UUID)

/**
 * The screen shade rectangle, stored alongside its visibility flag.
 */
private external fun getScreenShade(handle: Long, version: Int): RectD
private external fun setScreenShade(handle: Long, version: Int, screenShade: RectD)

private external fun getScreenShadeBrush(handle: Long, version: Int): SolidBrush
private external fun setScreenShadeBrush(handle: Long, version: Int, brush: SolidBrush)

/**
 * Controls whether the screenShade rectangle is shown.
 */
private external fun getScreenShadeVisible(handle: Long, version: Int): Boolean
private external fun setScreenShadeVisible(handle: Long, version: Int, visible: Boolean)

private external fun getSize(handle: Long, version: Int): SizeD
private external fun setSize(handle: Long, version: Int, size: SizeD)

/**
 * The identifier of the page style this page uses.
 */
private external fun getStyleId(handle: Long, version: Int): UUID
private external fun setStyleId(handle: Long, version: Int, styleId: UUID)

private external fun getTitle(handle: Long, version: Int): String
private external fun setTitle(handle: Long, version: Int, title: String)

package com.norletor.bindings.cwbdocument

import com.norletor.bindings.cwbdocument.animation.Fading
import com.norletor.bindings.cwbdocument.animation.FlyIn
import com.norletor.bindings.cwbdocument.animation.FlyOut
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.smartgraphictypes.Transform3F
import java.util.UUID

/**
 * Wraps a native annotation record handle together with its RecordVersion. Every accessor checks
 * the handle is still held before calling the native side.
 */
internal class CwbAnnotationRecordHandle : AnnotationRecordHandle {
    private var _handle: Long
    private var _version: RecordVersion
    /**
     * False only for the handles built by children, so destroying or finalizing one of those never
     * frees the native child record.
     */
    private var allowDestroy = true

    constructor(recordHandle: Long, recordVersion: RecordVersion) {
        this._handle = recordHandle
        this._version = recordVersion
    }

    constructor(recordHandle: Long, recordVersionRaw: Int) : this(recordHandle, RecordVersion.from(recordVersionRaw))

    /**
     * Used for child handles. These read from and write to the native record but do not own it.
     */
    private constructor(recordHandle: Long, recordVersion: RecordVersion, destroy: Boolean) : this(recordHandle, recordVersion) {
        this.allowDestroy = destroy
    }

    /**
     * A handle to an AnnotationRecord.
     */
    override val handle: Long get() = _handle

    /**
     * Returns the version of this AnnotationRecord
     */
    override val version: RecordVersion get() = _version

    /**
     * The native clone returns a separate handle. The new wrapper owns it, with allowDestroy left
     * true, so it has to be destroyed on its own.
     */
    fun cloneRecord(): CwbAnnotationRecordHandle =
        CwbAnnotationRecordHandle(cloneAnnotationRecord(handle, version.raw), version)

    override fun clone(): AnnotationRecordHandle = cloneRecord()

    /**
     * Zeroes the stored handle and hands the old value to the caller, who then owns it. Later
     * accessor calls fail the throwIfReleased check.
     */
    override fun release(): Long {
        val previousHandle = _handle
        _handle = 0
        return previousHandle
    }

    /**
     * Release runs before the native free, so a second destroy, or the finalizer after an explicit
     * destroy, passes 0 instead of the freed handle. When allowDestroy is false, nothing is zeroed
     * and the handle stays usable.
     */
    override fun destroy() {
        if (allowDestroy)
            destroyAnnotationRecord(release(), version.raw)
    }

    /**
     * Frees the native record if destroy was never called explicitly.
     */
    protected fun finalize() {
        destroy()
    }

    /**
     * The unique ID of the record.
     */
    override var id: UUID
        get() {
            throwIfReleased()
            return getAnnotationRecordId(handle, version.raw)
        }
        set(newId) {
            throwIfReleased()
            setAnnotationRecordId(handle, version.raw, newId)
        }

    /**
     * The [ObjectAnimation] to apply to the object represented by this record.
     */
    override var animation: ObjectAnimation
        get() {
            throwIfReleased()
            return getAnimation(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            // Only these three animation types reach the native setter. Any other subclass throws
            // IllegalArgumentException and the record is left unchanged.
            when (value) {
                is Fading -> setAnimation(handle, version.raw, value)
                is FlyIn -> setAnimation(handle, version.raw, value)
                is FlyOut -> setAnimation(handle, version.raw, value)
                else -> throw IllegalArgumentException("Unsupported animation type. Class Name: ${value::class.java.name}")
            }
        }

    /**
     * The bounds of the object represented by this record.
     */
    override val bounds: RectD get() {
        throwIfReleased()
        // Bounds are not available on V1 records.
        throwIfV1Record("Geometric Bounds")

        return getBounds(handle, version.raw)
    }

    /**
     * The geometric center of the object represented by this record.
     */
    override var center: PointD get(){
        throwIfReleased()
        throwIfV1Record("Center")

        return getCenter(handle, version.raw)
    }
        set(value) {
            throwIfReleased()
            throwIfV1Record("Center")

            setCenter(handle, version.raw, value.x, value.y)
        }

    /**
     * A [List] of child records contained in this record.
     */
    override val children: List<AnnotationRecordHandle> get() {
        throwIfReleased()
        // Children share this record's version and are wrapped as non-owning handles.
        return getChildren(handle, version.raw).map { CwbAnnotationRecordHandle(it, version, false) }
    }

    /**
     * Whether or not the object represented by this record is flipped in the horizontal axis.
     */
    override var flippedHorizontally: Boolean get() {
        throwIfReleased()
        return getFlippedHorizontally(handle, version.raw)
    }
        set(value) {
            throwIfReleased()
            setFlippedHorizontally(handle, version.raw, value)
        }

    /**
     * Whether or not the object represented by this record is flipped in the vertical axis.
     */
    override var flippedVertically: Boolean get() {
        throwIfReleased()
        return getFlippedVertically(handle, version.raw)
    }
        set(value) {
            throwIfReleased()
            setFlippedVertically(handle, version.raw, value)
        }

    /**
     * The Ids of the image resources associated with this record.
     */
    override val imageResourceIds: Set<UUID> get() {
        throwIfReleased()
        return getImageResourceIds(handle, version.raw)
    }

    /**
     * Whether or not this record is an infinite cloner.
     */
    override var isInfiniteCloner: Boolean get() {
        throwIfReleased()
        return getIsInfiniteCloner(handle, version.raw)
    }
        set(value){
            throwIfReleased()
            setIsInfiniteCloner(handle, version.raw, value)
        }

    /**
     * The lock state of the object represented by this record.
     */
    override var lockState: LockState
        get() {
            throwIfReleased()
            // The native side stores the lock state as a raw Int. The setter converts it back with
            // state().
            return LockState(getLockState(handle, version.raw))
        }
        set(value) {
            throwIfReleased()
            setLockState(handle, version.raw, value.state())
        }

    /**
     * The opacity of the object represented by this record.
     */
    override var opacity: Float
        get() {
            throwIfReleased()
            return getOpacity(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setOpacity(handle, version.raw, value)
        }

    /**
     * A map of arbitrary properties stored at the record level.
     */
    override var properties: Map<String, String>
        get() {
            throwIfReleased()
            return getProperties(handle, version.raw)
        }
        set(map){
            throwIfReleased()
            setProperties(handle, version.raw, map)
        }

    override fun property(key: String): String {
        throwIfReleased()
        return getProperty(handle, version.raw, key)
    }
    override fun setProperty(key: String, value: String) {
        throwIfReleased()
        setProperty(handle, version.raw, key, value)
    }

    /**
     * The size (width and height) of the object represented by this record.
     */
    override val size: SizeD get() {
        throwIfReleased()
        return getAnnotationRecordSize(handle, version.raw)
    }

    /**
     * The [Transform] representing the position, scale and rotation of the represented
     * object.
     */
    override var transform: Transform
        get() {
            throwIfReleased()
            return getTransform(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            // RST transforms apply only to non-V1 records. Sparse and Transform3F apply only to V1
            // records. A mismatch throws before anything is written.
            when (value) {
                is RSTTransform -> {
                    throwIfV1Record("RST Transform")
                    setRstTransform(handle, version.raw, value)
                }
                is SparseTransform -> {
                    throwIfNotV1Record("Sparse Transform")
                    setSparseTransform(handle, version.raw, value)
                }
                is Transform3F -> {
                    throwIfNotV1Record("Transform3F")
                    setTransform3F(handle, version.raw, value)
                }
            }
        }

    override val transform3F: Transform3F
        get() {
            throwIfReleased()
            throwIfNotV1Record("Transform3F")

            // A V1 record can hold either a Transform3F or a SparseTransform. Reading the wrong
            // kind throws IllegalStateException.
            return getTransform(handle, version.raw) as? Transform3F
                    ?: throw IllegalStateException("Record does not contain a Transform3F object.")
        }

    override val sparseTransform: SparseTransform
        get() {
            throwIfReleased()
            throwIfNotV1Record("SparseTransform")

            return getTransform(handle, version.raw) as? SparseTransform
                    ?: throw IllegalStateException("Record does not contain a SparseTransform object.")
        }

    override val rstTransform: RSTTransform
        get() {
            throwIfReleased()
            throwIfV1Record("RST Transform")

            // For non-V1 records the transform is cast directly. If the stored transform is of
            // another type, the cast throws ClassCastException.
            return getTransform(handle, version.raw) as RSTTransform
        }

    /**
     * The z-index of this record.
     */
    override var zIndex: Double
        get() {
            throwIfReleased()
            return getZIndex(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            setZIndex(handle, version.raw, value)
        }

    /**
     * The z-index of this record. Note only for v3 and next [AnnotationRecordHandle] objects.
     */
    override var zIndexLong: Long
        get() {
            throwIfReleased()
            // The Long z-index exists only on V3 records. The Double zIndex has no version check.
            throwIfNotV3Record("zIndexLong")
            return getZIndexLong(handle, version.raw)
        }
        set(value) {
            throwIfReleased()
            throwIfNotV3Record("zIndexLong")
            setZIndexLong(handle, version.raw, value)
        }

    /**
     * Resets all the image resource Ids associated with the [AnnotationRecordHandle].
     */
    override fun resetAllImageResourceIds() {
        throwIfReleased()
        resetImageResourceIds(handle, version.raw)
    }

    /**
     * Translates the object represented by this record a given distance in the x and y directions.
     * @param t The distance to translate the object.
     */
    override fun translate(t: PointD) {
        // Same native call as translate(tx, ty), with the point's x and y as the offsets.
        throwIfReleased()
        translate(handle, version.raw, t.x, t.y)
    }

    /**
     * Translates the object represented by this record a given distance in the x and y directions.
     * @param tx The distance in the x direction to translate the object.
     * @param ty The distance in the y direction to translate the object.
     */
    override fun translate(tx: Double, ty: Double) {
        throwIfReleased()
        translate(handle, version.raw, tx, ty)
    }
}

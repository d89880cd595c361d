/*
 * Declares the JNI entry points behind the annotation record handle: each takes the raw native
 * pointer plus the raw Int of the record version, and the Kotlin class runs its released and
 * version checks before forwarding. The file-level JvmName fixes the JVM class these top-level
 * functions compile into. JNI resolves each native symbol from that class name plus the JVM method
 * name, so renaming either one makes the first call fail with UnsatisfiedLinkError.
 */
@file:JvmName("CwbAnnotationRecordHandleKt")

package com.norletor.bindings.cwbdocument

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
 * The JvmName here and on clone, getId, setId and getSize sets the JVM method name, and so the
 * native symbol looked up, to the short name rather than the Kotlin one.
 */
@JvmName("destroy")
internal external fun destroyAnnotationRecord(handle: Long, version: Int)

/**
 * Returns a new native pointer, which the caller wraps with the same version in a handle that
 * frees it on destroy.
 */
@JvmName("clone")
internal external fun cloneAnnotationRecord(handle: Long, version: Int): Long

@JvmName("getId")
internal external fun getAnnotationRecordId(handle: Long, version: Int): UUID

@JvmName("setId")
internal external fun setAnnotationRecordId(handle: Long, version: Int, id: UUID)

internal external fun getAnimation(handle: Long, version: Int): ObjectAnimation

/**
 * Takes the base type, but the caller only forwards Fading, FlyIn or FlyOut, so the native side
 * receives one of those runtime classes.
 */
internal external fun setAnimation(handle: Long, version: Int, animation: ObjectAnimation)

internal external fun getBounds(handle: Long, version: Int): RectD

internal external fun getCenter(handle: Long, version: Int): PointD

/**
 * A center is passed as separate x and y values.
 */
internal external fun setCenter(handle: Long, version: Int, x: Double, y: Double)

internal external fun clearCenter(handle: Long, version: Int)

/**
 * The caller wraps the returned pointers with destroy disabled, so the child wrappers never free
 * them.
 */
internal external fun getChildren(handle: Long, version: Int): Array<Long>

internal external fun getFlippedHorizontally(handle: Long, version: Int): Boolean

internal external fun setFlippedHorizontally(handle: Long, version: Int, flipped: Boolean)

internal external fun getFlippedVertically(handle: Long, version: Int): Boolean

internal external fun setFlippedVertically(handle: Long, version: Int, flipped: Boolean)

internal external fun getImageResourceIds(handle: Long, version: Int): Set<UUID>

internal external fun getIsInfiniteCloner(handle: Long, version: Int): Boolean

internal external fun setIsInfiniteCloner(handle: Long, version: Int, isInfiniteCloner: Boolean)

/**
 * The caller converts the Int with LockState(...) on read and with state() on write.
 */
internal external fun getLockState(handle: Long, version: Int): Int

internal external fun setLockState(handle: Long, version: Int, lockState: Int)

internal external fun resetImageResourceIds(handle: Long, version: Int)

internal external fun getOpacity(handle: Long, version: Int): Float

internal external fun setOpacity(handle: Long, version: Int, opacity: Float)

internal external fun getProperties(handle: Long, version: Int): Map<String, String>

internal external fun setProperties(handle: Long, version: Int, properties: Map<String, String>)

internal external fun getProperty(handle: Long, version: Int, key: String): String

/**
 * The value is declared nullable, but the record handle only passes a non-null String.
 */
internal external fun setProperty(handle: Long, version: Int, key: String, value: String?)

@JvmName("getSize")
internal external fun getAnnotationRecordSize(handle: Long, version: Int): SizeD

/**
 * Returns the base Transform, which callers cast to Transform3F or SparseTransform for V1 records
 * and to RSTTransform for other records.
 */
internal external fun getTransform(handle: Long, version: Int): Transform

/**
 * The caller picks one of these three setters by the runtime type of the value after a version
 * check: RST only for non-V1 records, sparse and Transform3F only for V1 records.
 */
internal external fun setRstTransform(handle: Long, version: Int, transform: RSTTransform)

internal external fun setSparseTransform(handle: Long, version: Int, transform: SparseTransform)

internal external fun setTransform3F(handle: Long, version: Int, transform: Transform3F)

internal external fun translate(handle: Long, version: Int, tx: Double, ty: Double)

internal external fun getZIndex(handle: Long, version: Int): Double

internal external fun setZIndex(handle: Long, version: Int, zIndex: Double)

/**
 * The caller guards both of these with its v3 record check.
 */
internal external fun getZIndexLong(handle: Long, version: Int): Long

internal external fun setZIndexLong(handle: Long, version: Int, zIndex: Long)

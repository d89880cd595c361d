package com.norletor.bindings.cwbdocument

/**
 * An [AnnotationRecordListHandle] can be used to represent a z-index ordered list of [AnnotationRecordHandle]'s.
 */
interface AnnotationRecordListHandle : RecordHandle {
    /**
     * Returns a new copy of this [AnnotationRecordListHandle].
     * @return A copy of this [AnnotationRecordListHandle].
     */
    override fun clone(): AnnotationRecordListHandle
}

/*
 * Data record holding a page id, annotation record handles, a string, a ShapeDataType and ink
 * properties; equality and copy cover all five fields.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.ShapeDataType
import java.util.UUID

data class RecognizedInkActionConvertInkToShape(override val pageId: UUID, override val records: List<AnnotationRecordHandle>, val string: String, val type: ShapeDataType, val inkProperties: InkPropertyData) : RecognizedInkListAction()

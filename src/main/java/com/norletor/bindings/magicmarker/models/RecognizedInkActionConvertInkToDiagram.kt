/*
 * Data record holding a page id, a list of annotation record handles and an image file path.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

data class RecognizedInkActionConvertInkToDiagram(override val pageId: UUID, override val records: List<AnnotationRecordHandle>, val imageFilePath: String) : RecognizedInkListAction()

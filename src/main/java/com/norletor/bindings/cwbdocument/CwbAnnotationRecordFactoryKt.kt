/*
 * Declares the native entry points that CwbAnnotationRecordFactory calls to build each kind of
 * annotation record. Each takes the raw record version and returns a Long, which the factory wraps
 * in a CwbAnnotationRecordHandle with the same version.
 */
@file:JvmName("CwbAnnotationRecordFactoryKt")

package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.SizeD

import java.util.UUID

/**
 * The brush is nullable, so a rectangle can be created with no fill.
 */
internal external fun createRectangleAnnotationRecord(version: Int, size: SizeD, pen: Pen, brush: Brush?): Long
internal external fun createEllipseAnnotationRecord(version: Int, radii: PointD, pen: Pen): Long
internal external fun createPathAnnotationRecord(version: Int, path: String, pen: Pen): Long
/**
 * The text argument carries the factory's complete SVG text element markup, not the plain string.
 */
internal external fun createTextAnnotationRecord(version: Int, size: SizeD, text: String): Long
internal external fun createRulerAnnotationRecord(version: Int, size: SizeD): Long
internal external fun createGeodreieckAnnotationRecord(version: Int, size: SizeD): Long
internal external fun createImageAnnotationRecord(version: Int, id: UUID, size: SizeD): Long
internal external fun createProtractorAnnotationRecord(version: Int): Long
internal external fun createCompassAnnotationRecord(version: Int): Long

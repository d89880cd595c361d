package com.norletor.bindings.cwbdocument

/**
 * This is an interface that can be used to instantiate new AnnotationRecords for the different types of annotations supported by Notebook.
 */
interface AnnotationRecordFactory {
    /**
     * Creates a new SVG annotation record that contains a rectangle.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [RectangleParameters] containing the size of the rectangle, as well as the rendering [Pen] (used for stroke) and [Brush] (used for fill).
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createRectangleAnnotationRecord(version: RecordVersion, parameters: RectangleParameters): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record that contains an ellipse.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [EllipseParameters] containing the radii of the ellipse, as well as the rendering [Pen] (used for stroke).
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createEllipseAnnotationRecord(version: RecordVersion, parameters: EllipseParameters): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record containing a path.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [PathParameters] containing an SVG path, and the rendering [Pen] (used for stroke).
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createPathAnnotationRecord(version: RecordVersion, parameters: PathParameters): AnnotationRecordHandle

    /**
     * Creates a new SVG annotation record that contains a text annotation.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [TextParameters] including the string to render, its styling, and its bounds.
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createTextAnnotationRecord(version: RecordVersion, parameters: TextParameters): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record that contains a ruler.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [RulerParameters] containing the size of the ruler.
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createRulerAnnotationRecord(version: RecordVersion, parameters: RulerParameters): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record that contains a protractor object.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createProtractorAnnotationRecord(version: RecordVersion): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record that contains a compass object.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createCompassAnnotationRecord(version: RecordVersion): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record that contains a geodreieck object.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [GeodreieckParameters] containing the size of the geodreieck.
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createGeodreieckAnnotationRecord(version: RecordVersion, parameters : GeodreieckParameters): AnnotationRecordHandle
    /**
     * Creates a new SVG annotation record that contains an image.
     * @param version The [RecordVersion] to set the [CwbDocument] record version to.
     * @param parameters The [ImageParameters] containing the ID of the image, and its size.
     * @return An [AnnotationRecordHandle] to the newly constructed SVG annotation record.
     */
    fun createImageAnnotationRecord(version: RecordVersion, parameters : ImageParameters): AnnotationRecordHandle
}

package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.CWBRecordType;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;

import java.util.ArrayList;

/**
 * Helper class to generate different kinds of {@link AnnotationRecordHandle}.
 */
public class SampleRecordGenerator
{
    /**
     * Every overload without a version argument passes this value, so records built through them
     * always use the V1 format. It is read once, when the class is initialised.
     */
    private static final int cwbRecordVersionV1 = CWBRecordType.CWBRecordTypeV1.getVersion();

    /**
     * Native entry points. Each takes the record version explicitly, and the wrappers below fix it
     * to V1. Calling any of them before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static native AnnotationRecordHandle createAnimationRecord(int frameCount, int version);
    public static native ArrayList<AnnotationRecordHandle> createAnnotationRecordsWithOpacity(float x, float y, boolean fill, int version);
    public static native AnnotationRecordHandle createCollectionRecord(int level, int version);
    public static native ArrayList<AnnotationRecordHandle> createCommonFontTextRecords(int version);
    public static native AnnotationRecordHandle createCompassAnnotationRecord(int version);
    public static native AnnotationRecordHandle createCustomPatternPenRecord(int version);
    public static native AnnotationRecordHandle createEllipseAnnotationRecord(int version);
    public static native AnnotationRecordHandle createGroupAnnotationRecord(int version);
    public static native AnnotationRecordHandle createImageAnnotationRecord(String fileName, float width, float height, int version);
    public static native AnnotationRecordHandle createInfiniteCloner(int level, int version);
    public static native AnnotationRecordHandle createLayeredPenRecord(int version);
    public static native AnnotationRecordHandle createLineAnnotationRecord(int version);
    public static native PageRecordHandle createPageRecord(String id, String name, String description, int version);
    public static native AnnotationRecordHandle createPathRecord(int level, int version);
    public static native AnnotationRecordHandle createPatternBrushRecord(int patternId, int version);
    public static native AnnotationRecordHandle createPenAnnotationRecord(int version);
    public static native AnnotationRecordHandle createRulerAnnotationRecord(int version);
    /**
     * Takes the raw native handle as a long and the mode as an int. The wrapper below passes
     * getHandle() and a fixed mode.
     */
    public static native void scaleAnnotation(long record, int scaleMode, float widthScaleFactor, float heightScaleFactor);
    public static native AnnotationRecordHandle createShapeAnnotationRecord(int version);
    public static native AnnotationRecordHandle createShapeGradientFillAnnotationRecord(int version);
    public static native AnnotationRecordHandle createShapeImageFillAnnotationRecord(String fileName, float width, float height, int version);
    public static native AnnotationRecordHandle createShapePatternFillAnnotationRecord(int version);
    public static native AnnotationRecordHandle createTableAnnotationRecord(int version);
    public static native AnnotationRecordHandle createTextAnnotationRecord(int version);
    public static native AnnotationRecordHandle createTextInShapeAnnotationRecord(int version);
    public static native AnnotationRecordHandle createTiledPatternPenRecord(int version);
    public static native AnnotationRecordHandle createVerticalTextAnnotationRecord(int version);
    /**
     * Takes the same kind of mode argument as scaleAnnotation, although only offsets are given.
     */
    public static native void translateAnnotation(long record, int scaleMode, float dx, float dy);
    public static native PageStyleRecordHandle createPageStyleRecord(String backgroundFileName, Brush brush, int version);

    /**
     * Create a pen annotation
     * @return Pen annotation record
     */
    public static AnnotationRecordHandle createPenAnnotationRecord()
    {
        // Like every no-argument overload in this class, this only pins the version and forwards
        // to the native method.
        return createPenAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a shape annotation record
     * @return {@link AnnotationRecordHandle} of shape annotation
     */
    public static AnnotationRecordHandle createShapeAnnotationRecord()
    {
        return createShapeAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a ruler annotation record
     * @return {@link AnnotationRecordHandle} of ruler annotation
     */
    public static AnnotationRecordHandle createRulerAnnotationRecord()
    {
        return createRulerAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a compass annotation
     * @return {@link AnnotationRecordHandle} of compass annotation
     */
    public static AnnotationRecordHandle createCompassAnnotationRecord()
    {
        return createCompassAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates annotation records with opacity.
     * @return List of annotation records
     */
    public static ArrayList<AnnotationRecordHandle> createAnnotationRecordsWithOpacity(float scaleFactor, float padding, boolean nested)
    {
        // The arguments are passed by position: scaleFactor goes to x, padding to y and nested to
        // fill. Renaming either side will not keep them in step.
        return createAnnotationRecordsWithOpacity(scaleFactor, padding, nested, cwbRecordVersionV1);
    }

    /**
     * Creates an image annotation
     * @param sourceFileName Image file name to be added
     * @param width image annotation width
     * @param height image annotation height
     * @return record handle of image annotation
     */
    public static AnnotationRecordHandle createImageAnnotationRecord(String sourceFileName, float width, float height)
    {
        // The file name and size are passed unchecked. Any validation happens on the native side,
        // if at all.
        return createImageAnnotationRecord(sourceFileName, width, height, cwbRecordVersionV1);
    }

    /**
     * Creates a text in shape annotation
     * @return {@link AnnotationRecordHandle} of text in shape annotation
     */
    public static AnnotationRecordHandle createTextInShapeAnnotationRecord()
    {
        return createTextInShapeAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a group annotation
     * @return {@link AnnotationRecordHandle} of group annotation
     */    
    public static AnnotationRecordHandle createGroupAnnotationRecord()
    {
        return createGroupAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Create a text annotation
     * @return {@link AnnotationRecordHandle} of text annotation
     */
    public static AnnotationRecordHandle createTextAnnotationRecord()
    {
        return createTextAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Create a vertical text annotation
     * @return {@link AnnotationRecordHandle} of vertical text annotation
     */
    public static AnnotationRecordHandle createVerticalTextAnnotationRecord()
    {
        return createVerticalTextAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a page record
     * 
     * @return {@link PageRecordHandle} of page record
     */
    public static PageRecordHandle createPageRecord(String id, String name, String description)
    {
        // The strings are forwarded as they are. Nothing here rejects null or empty values.
        return createPageRecord(id, name, description, cwbRecordVersionV1);
    }

    /**
     * Creates a page style record
     * 
     * @return {@link PageStyleRecordHandle} of page style record
     */
    public static PageStyleRecordHandle createPageStyleRecord(String backgroundFileName, Brush brush)
    {
        // Both the background file name and the brush go straight to native code without checks.
        return createPageStyleRecord(backgroundFileName, brush, cwbRecordVersionV1);
    }

    /**
     * Creates a table annotation
     * 
     * @return {@link AnnotationRecordHandle} of table annotation
     */
    public static AnnotationRecordHandle createTableAnnotationRecord()
    {
        return createTableAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a ellipse annotation
     * 
     * @return {@link AnnotationRecordHandle} of ellipse annotation
     */
    public static AnnotationRecordHandle createEllipseAnnotationRecord()
    {
        return createEllipseAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates a line annotation
     * 
     * @return {@link AnnotationRecordHandle} of line annotation
     */
    public static AnnotationRecordHandle createLineAnnotationRecord()
    {
        return createLineAnnotationRecord(cwbRecordVersionV1);
    }

    /**
     * Creates text annotations using different fonts
     * @return List of annotations each annotation has different font
     */
    public static ArrayList<AnnotationRecordHandle> createCommonFontTextRecords()
    {
        return createCommonFontTextRecords(cwbRecordVersionV1);
    }

    /**
     * Creates an annotation which uses custom stroke brush
     * @return {@link AnnotationRecordHandle} of annotation
     */
    public static AnnotationRecordHandle createCustomPatternPenRecord()
    {
        return createCustomPatternPenRecord(cwbRecordVersionV1);
    }

    /**
     * Creates an annotation which has several layers
     * @return {@link AnnotationRecordHandle} of annotation
     */
    public static AnnotationRecordHandle createLayeredPenRecord()
    {
        return createLayeredPenRecord(cwbRecordVersionV1);
    }

    /**
     * Creates an annotation using pattern brush
     * @return {@link AnnotationRecordHandle} of annotation
     */
    public static AnnotationRecordHandle createTiledPatternPenRecord()
    {
        return createTiledPatternPenRecord(cwbRecordVersionV1);
    }

    /**
     * Creates an annotation collection.
     *
     * @param level nesting depth
     * @return A single annotation record which is collection
     */
    public static AnnotationRecordHandle createCollectionRecord(int level)
    {
        // The depth is not range-checked here. A negative or very large level reaches native code
        // unchanged.
        return createCollectionRecord(level, cwbRecordVersionV1);
    }

    /**
     * Creates an annotation path
     *
     * @param level path level
     * @return {@link AnnotationRecordHandle} of an annotation path
     */
    public static AnnotationRecordHandle createPathRecord(int level)
    {
        // The level is forwarded unchecked, as with createCollectionRecord.
        return createPathRecord(level, cwbRecordVersionV1);
    }

    /**
     * Creates an annotation cloner with infinite level
     *
     * @param level cloning level
     * @return {@link AnnotationRecordHandle} of annotation cloner
     */
    public static AnnotationRecordHandle createInfiniteCloner(int level)
    {
        // The level is forwarded unchecked. This overload adds nothing beyond the V1 version.
        return createInfiniteCloner(level, cwbRecordVersionV1);
    }

    /**
     * Creates an annotation which uses the given pattern brush
     * @param patternId pattern identifier
     * @return {@link AnnotationRecordHandle} of annotation
     */
    public static AnnotationRecordHandle createPatternBrushRecord(int patternId)
    {
        // The pattern id is passed through unvalidated.
        return createPatternBrushRecord(patternId, cwbRecordVersionV1);
    }

    /**
     * Creates an annotation animation
     *
     * @param frameCount number of frame
     * @return {@link AnnotationRecordHandle} of animation
     */
    public static AnnotationRecordHandle createAnimationRecord(int frameCount)
    {
        // The frame count is passed as given, including zero or negative values.
        return createAnimationRecord(frameCount, cwbRecordVersionV1);
    }

    /**
     * Scale the annotation with given scale factor
     * @param annotationHandle annotation handle to scale
     * @param widthScaleFactor width scaling used to transform the annotation
     * @param heightScaleFactor height scaling used to transform the annotation
     */
    public static void scaleAnnotation(AnnotationRecordHandle annotationHandle, float widthScaleFactor, float heightScaleFactor)
    {
        // The mode is always the literal 1, so this overload offers no choice of scaling mode. A
        // null handle throws NullPointerException before the native call is reached.
        scaleAnnotation(annotationHandle.getHandle(), 1, widthScaleFactor, heightScaleFactor);
    }

    /**
     * Translates the annotation by the given offsets
     * @param annotationHandle annotation handle to translate
     * @param dx translation delta x
     * @param dy translation delta y
     */
    public static void translateAnnotation(AnnotationRecordHandle annotationHandle, float dx, float dy)
    {
        // The mode is fixed at 1 here as well. A null handle fails on getHandle() before
        // translation.
        translateAnnotation(annotationHandle.getHandle(), 1, dx, dy);
    }
}

package com.norletor.bindings.cwbdocument

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import java.util.Locale

import com.norletor.bindings.smartgraphictypes.SizeD

/**
 * Implements [AnnotationRecordFactory].
 */
class CwbAnnotationRecordFactory() : AnnotationRecordFactory {
    override fun createRectangleAnnotationRecord(version: RecordVersion, parameters: RectangleParameters): AnnotationRecordHandle {
        // Every factory method wraps the returned native handle with the same version it passed
        // in, so the handle and the record agree.
        return CwbAnnotationRecordHandle(createRectangleAnnotationRecord(version.raw, parameters.size, parameters.pen, parameters.brush), version)
    }
    override fun createEllipseAnnotationRecord(version: RecordVersion, parameters: EllipseParameters): AnnotationRecordHandle {
        return CwbAnnotationRecordHandle(createEllipseAnnotationRecord(version.raw, parameters.radii, parameters.pen), version)
    }
    override fun createPathAnnotationRecord(version: RecordVersion, parameters: PathParameters): AnnotationRecordHandle {
        return CwbAnnotationRecordHandle(createPathAnnotationRecord(version.raw, parameters.path, parameters.pen), version)
    }
    override fun createTextAnnotationRecord(version: RecordVersion, parameters: TextParameters): AnnotationRecordHandle {
        // The text is measured only when the caller gives no textSize.
        val textSize = parameters.textSize ?: calculateTextSize(
            parameters.text,
            parameters.fontFamily,
            parameters.fontWeight,
            parameters.fontSize
        )
        // Without an explicit edit size, the edit rectangle matches the text size. For example,
        // text 100x20 gives editwidth="100.00" and rotate(0.000,50.000,10.000).
        val editSize = parameters.editSize ?: textSize

        // Create a static text element with XML text.
        val xml =
            "<text transform=\"translate(0,0) rotate(0.000,${"%.3f".format(Locale.US, textSize.width/2.0)},${"%.3f".format(Locale.US, textSize.height/2.0)}) scale(1.000,1.000)\"" + // rotation point is the center of the text
                    " smart-txt-ver=\"2.10\"" + // text format version
                    " editwidth=\"${"%.2f".format(Locale.US, editSize.width)}\"" + // original edit rectangle width
                    " editheight=\"${"%.2f".format(Locale.US, editSize.height)}\"" + // original edit rectangle height
                    " forcewidth=\"0\" forceheight=\"0\"" +
                    " language_direction=\"1\" textdirection=\"0\"" +
                    " theme_anno_style=\"0\"" +
                    " RotationPoint=\"(320.000000,240.000000)\"" + // fixed value
                    " xml:id=\"${NotebookIdGeneratorImpl().classic("annotation.")}\"" + // the id of our text annotation
                    " visible=\"1\">" +
                    "<tspan justification=\"left\" bullet=\"0\">" + // paragraph style tspan; single paragraph, bullets off
                        "<tspan>" +
                            "<tspan fill=\"${"#%06X".format(parameters.color)}\"" +
                                " font-size=\"${"%.2f".format(Locale.US, parameters.fontSize)}\"" +
                                " font-weight=\"${TextUtils.htmlEncode(parameters.fontWeight)}\"" +
                                " font-family=\"${TextUtils.htmlEncode(parameters.fontFamily)}\"" +
                                " char-transform=\"0.00 1.00 0.00 0.00 0.00 1.00\"" + // identity character transform matrix
                                " textLength=\"${"%.2f".format(Locale.US, textSize.width)}\"" + // estimated text length
                                " y=\"${"%.2f".format(Locale.US, (9.0*parameters.fontSize)/10.0)}\"" + // baseline offset


                            " x=\"0.00\">" +
                                TextUtils.htmlEncode(parameters.text) + "</tspan>" +
                        "</tspan>" +
                    "</tspan>" +
                    "</text>"
        // The native record takes parameters.size, while textSize only feeds the markup above. The
        // baseline y is 0.9 times the font size, so font size 20 gives y="18.00". Text, weight and
        // family are HTML-encoded so quotes or angle brackets cannot break the attributes.
        return CwbAnnotationRecordHandle(createTextAnnotationRecord(version.raw, parameters.size, xml), version)
    }

    override fun createRulerAnnotationRecord(version: RecordVersion, parameters: RulerParameters): AnnotationRecordHandle {
        return CwbAnnotationRecordHandle(createRulerAnnotationRecord(version.raw, parameters.size), version)
    }
    override fun createGeodreieckAnnotationRecord(version: RecordVersion, parameters: GeodreieckParameters): AnnotationRecordHandle {
        // A V1 version is rejected here before any native record is created. The protractor does
        // the same, but the other record types are not checked.
        throwIfV1Record(version, "Geodreieck Annotation")
        return CwbAnnotationRecordHandle(createGeodreieckAnnotationRecord(version.raw, parameters.size), version)
    }
    override fun createImageAnnotationRecord(version: RecordVersion, parameters: ImageParameters): AnnotationRecordHandle {
        return CwbAnnotationRecordHandle(createImageAnnotationRecord(version.raw, parameters.id, parameters.size), version)
    }
    override fun createProtractorAnnotationRecord(version: RecordVersion): AnnotationRecordHandle {
        throwIfV1Record(version, "Protractor")
        return CwbAnnotationRecordHandle(createProtractorAnnotationRecord(version.raw), version)
    }
    override fun createCompassAnnotationRecord(version: RecordVersion): AnnotationRecordHandle {
        return CwbAnnotationRecordHandle(createCompassAnnotationRecord(version.raw), version)
    }


    /**
     * Function that calculates the size of a text element when rendered with the given text style and content.
     * @param text String containing the text to be rendered.
     * @param fontFamily String containing the value of the font-family CSS property.
     * @param fontWeight String containing the value of the font-weight CSS property.
     * @param fontSize The font size.
     *
     * @return A SizeD of text based on the provided style.
     */
    private fun calculateTextSize(text: String, fontFamily: String, fontWeight: String, fontSize: Double): SizeD {
        // The match is exact and case-sensitive, so "Bold" or "600" are measured as normal weight.
        val style = when (fontWeight) {
            "bold" -> Typeface.BOLD
            "normal" -> Typeface.NORMAL
            else -> Typeface.NORMAL
        }
        val textBounds = Rect()
        val textPaint = Paint().apply {
            typeface = Typeface.create(fontFamily, style)
            textSize = fontSize.toFloat()
        }
        // These are tight ink bounds, not advance widths. Empty or whitespace-only text can
        // measure 0x0 and then becomes 4x4 after padding.
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // The padding adds 4 units to each dimension, so bounds of 96x18 become 100x22.
        return SizeD(textBounds.width() + 4.0, textBounds.height() + 4.0); // Add on some slop so we don't clip
    }

}

package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import java.util.UUID

/**
 * Mechanism for interaction with CWB PageRecord structs, which describe individual pages within a document.
 */
public interface PageRecordHandle : RecordHandle {
    /**
     * Narrows the return type so a copy needs no cast back to PageRecordHandle.
     */
    override fun clone(): PageRecordHandle

    /**
     * Background brush for the page.
     */
    public var background: Brush?

    /**
     * Identifier for this page.
     */
    public var id: UUID

    /**
     * The current size and position of the screen shade. See also [screenShadeVisible].
     */
    public var screenShade: RectD

    /**
     * The color and pattern of the screen shade brush.
     */
    public var screenShadeBrush: SolidBrush

    /**
     * Indicates whether the screen shade is currently visible.
     */
    public var screenShadeVisible: Boolean

    /**
     * The current page size.
     */
    public var size: SizeD

    /**
     * Page style ID for the page.
     */
    public var styleId: UUID

    /**
     * Page title.
     */
    public var title: String
}

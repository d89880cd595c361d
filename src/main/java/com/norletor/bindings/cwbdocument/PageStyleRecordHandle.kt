package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Mechanism for interaction with CWB PageStyleRecord structs, which describe the page style for one or
 * more pages in a document.
 */
public interface PageStyleRecordHandle : RecordHandle {
    /**
     * Narrows the return type so a copy needs no cast.
     */
    override fun clone(): PageStyleRecordHandle

    /**
     * Background for a page that uses this style.
     */
    public var background: Brush?

    /**
     * Identifier for this page style record.
     */
    public var id: UUID
}

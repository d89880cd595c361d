/*
 * Identifies one page by its index, a UUID page id and a title, which the two-argument constructor
 * leaves empty. GroupOutline keeps lists of these.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

import java.util.UUID;

public class PageOutline {
    private final int _index;
    private final UUID _pageId;
    private final String _title;

    public PageOutline(int index, UUID pageId) {
        this(index, pageId, "");
    }

    public PageOutline(int index, UUID pageId, String title) {
        _index = index;
        _pageId = pageId;
        _title = title;
    }

    public int getIndex() {return _index;}
    public UUID getPageId() { return _pageId; }
    public String getTitle() { return _title; }
}

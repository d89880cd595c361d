/*
 * Describes one page group by index, id, title and its page outlines, and DocumentOutline holds a
 * list of these. The shorter constructors default the title to empty.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

import java.util.ArrayList;
import java.util.List;

public class GroupOutline {
    private final int _index;
    private final String _id;
    private final String _title;
    private final List<PageOutline> _pages;

    /**
     * Starts with a new empty ArrayList, and getPages returns that same list, so pages can be
     * added to it later.
     */
    public GroupOutline(int index, String id) {
        this(index, id, "", new ArrayList<>());
    }

    public GroupOutline(int index, String id, List<PageOutline> pages) {
        this(index, id, "", pages);
    }

    public GroupOutline(int index, String id, String title, List<PageOutline> pages) {
        _index = index;
        _id = id;
        _title = title;
        _pages = pages;
    }

    public int getIndex() {
        return _index;
    }
    public String getId() {
        return _id;
    }
    public String getTitle() { return _title; }
    public List<PageOutline> getPages() { return _pages; }
}

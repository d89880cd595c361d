/*
 * Holds a document title and its list of group outlines, and the one-argument constructor uses an
 * empty title. The list is stored as given, not copied.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

import java.util.List;

public class DocumentOutline {
    private final String _title;
    private final List<GroupOutline> _groups;

    public DocumentOutline(List<GroupOutline> groups) {
        this("", groups);
    }

    public DocumentOutline(String title, List<GroupOutline> groups) {
        _title = title;
        _groups = groups;
    }

    public String getTitle() { return _title; }
    public List<GroupOutline> getGroups() { return _groups; }
}

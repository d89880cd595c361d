package com.norletor.bindings.notebookdocument;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Container to describe notebook groupings details: context, group count, etc
 */
public class PageGroupsDescriptor {
    /**
     * Three parallel lists indexed by group. addDescription appends to all three, so one index
     * names the same group in each.
     */
    private ArrayList<Integer> _pageGroupCount;
    private ArrayList<String> _pageGroupTitles;
    private ArrayList<UUID> _pageGroupIds;

    public PageGroupsDescriptor() {
        _pageGroupCount = new ArrayList<>();
        _pageGroupTitles = new ArrayList<>();
        _pageGroupIds = new ArrayList<>();
    }

    /**
     * Append group description to the list
     * This function is expected to be called multiple times.
     * For each group individually.
     */
    public  void addDescription(int pageCount, String title, UUID id) {
        _pageGroupCount.add(pageCount);
        _pageGroupTitles.add(title);
        _pageGroupIds.add(id);
    }

    /*number of groups in *.notebook*/
    public int getPageGroupCount() {
        return _pageGroupCount.size();
    }

    /*the number of page in group where provided groupIndex*/
    public int getPageCountInGroup(int groupIndex) {
        // groupIndex runs from 0 to getPageGroupCount() - 1. Outside that range the list throws
        // IndexOutOfBoundsException.
        return _pageGroupCount.get(groupIndex).intValue();
    }

    /*title of group where provided groupIndex*/
    public String getGroupTitle(int groupIndex) {
        return this._pageGroupTitles.get(groupIndex);
    }

    /*id of group where provided groupIndex*/
    public UUID getGroupId(int groupIndex) {
        return this._pageGroupIds.get(groupIndex);
    }

}

/*
 * Turns a LobbyView.Adapter's available items into columns. refresh splits the available range
 * into runs that share a group and adjusts each run against a per-group cache. It then slices each
 * run into columns of rowCount items, records every item's column and row, and finally tells
 * ColumnListAdapter to refresh. setAdapter, setRowCount and the adapter's change notifications
 * through itemObserver all lead to a rebuild. groupCache survives rebuilds, so a group keeps its
 * column alignment while items appear or drop away at either end.
 */
package com.norletor.lobby.internal;

import android.graphics.Point;

import com.norletor.lobby.LobbyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ColumnListState {

    @Inject
    ColumnState.Factory columnFactory;

    /**
     * Set by ColumnListAdapter.injectFinished. refresh dereferences this field, so that adapter
     * must exist before the first setAdapter or setRowCount call.
     */
    ColumnListAdapter columnListAdapter;

    @Inject
    ColumnListState() {
    }

    /**
     * A run of consecutive items sharing one group value, covering firstItem up to but not
     * including firstItem + itemCount.
     */
    private class GroupRange {
        Object group;
        int firstItem;
        int itemCount;

        GroupRange(Object group, int firstItem, int itemCount) {
            this.group = group;
            this.firstItem = firstItem;
            this.itemCount = itemCount;
        }
    }

    private LobbyView.Adapter adapter;
    private final Object SIGNAL = new Object();

    /**
     * The last known extent of each group, keyed by the group object itself, so group values need
     * working equals and hashCode.
     */
    private final Map<Object, GroupRange> groupCache = new HashMap<>();
    /**
     * Maps an item index to a Point of (column index, row in column). It is cleared and rebuilt on
     * each refresh.
     */
    private final Map<Integer, Point> locations = new HashMap<>();

    private final LobbyView.AdapterDataObserver itemObserver = this::refresh;

    public void setAdapter(LobbyView.Adapter adapter) {
        // The old adapter is unregistered before the new one is registered, so at most one adapter
        // at a time feeds this observer.
        synchronized (itemObserver) {
            if (this.adapter != null) {
                this.adapter.unregisterAdapterDataObserver(itemObserver);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(itemObserver);
            }
            itemObserver.onChanged();
        }
    }

    public void setRowCount(int rows) {
        this.rowCount = rows;
        itemObserver.onChanged();
    }


    /**
     * Rows per column. It must be positive, because divideByColumn steps by it and the adjust
     * methods take remainders by it.
     */
    private int rowCount = 4;

    private List<ColumnState> columns = new ArrayList<>();

    public List<ColumnState> getColumns() {
        return columns;
    }

    private void refresh() {
        List<ColumnState> newColumns = new ArrayList<>();
        // Items that are trimmed away or skipped below get no entry, so getLocation returns null
        // for them.
        locations.clear();
        List<GroupRange> groups = divideByGroup();
        for (GroupRange group : groups) {
            // The order matters: cacheGroup updates the cached extent that adjustIfFirst and
            // adjustIfLast then align against.
            cacheGroup(group);
            adjustIfFirst(group);
            adjustIfLast(group);
            // Trimming can leave a group with no items at all, and such a group produces no
            // columns.
            if(group.itemCount <= 0) {
                continue;
            }
            List<ColumnState> columns = divideByColumn(group);
            for (ColumnState column : columns) {
                // Each column in a group has a distinct firstItem, so indexOf (which uses value
                // equality) finds its position. Adding newColumns.size() gives its index in the
                // full list.
                cacheLocations(newColumns.size() + columns.indexOf(column), column);
            }
            newColumns.addAll(columns);
        }
        this.columns = newColumns;
        columnListAdapter.refresh();
    }

    private List<GroupRange> divideByGroup() {
        if (adapter == null){
            return Collections.emptyList();
        }
        int first = adapter.getFirstAvailableItem();
        int count = adapter.getAvailableItemCount();
        if (count == 0) {
            return Collections.emptyList();
        }
        List<GroupRange> ranges = new ArrayList<>();
        Object group = adapter.getItemGroup(first);
        int rangeFirst = first;
        // Example: first 10 and count 5 with groups A, A, B, B, B give the ranges (A, 10, 2) and
        // (B, 12, 3). The final range is closed after the loop.
        for (int i = 1; i < count; i++) {
            Object nextGroup = adapter.getItemGroup(first + i);
            // Objects.equals also treats two null groups as equal.
            if (!Objects.equals(group, nextGroup)) {
                ranges.add(new GroupRange(group, rangeFirst, first + i - rangeFirst));
                group = nextGroup;
                rangeFirst = first + i;
            }
        }
        ranges.add(new GroupRange(group, rangeFirst, first + count - rangeFirst));
        return ranges;
    }

    private void cacheGroup(GroupRange group) {
        GroupRange range = new GroupRange(group.group, group.firstItem, group.itemCount);
        int availableFirst = adapter.getFirstAvailableItem();
        int availableCount = adapter.getAvailableItemCount();
        int adapterCount = adapter.getItemCount();
        // The copy is stored first and then changed in place below, so the cache ends up holding
        // the adjusted extent. The first time a group is seen, it is stored unchanged.
        GroupRange cached = groupCache.put(range.group, range);
        if (cached == null) {
            return;
        }
        // If the group fills the whole available range, extend it to also cover the cached range
        if (range.firstItem == availableFirst && range.itemCount == availableCount) {
            // Example: cached (A, 0, 10) and available items 5 to 14 all in A give the range (5,
            // 10), which is widened to (0, 15).
            int newFirst = Math.min(cached.firstItem, range.firstItem);
            int newLast = Math.max(cached.firstItem + cached.itemCount, range.firstItem + range.itemCount);
            range.firstItem = newFirst;
            range.itemCount = newLast - newFirst;
        }
        // If the first group is shrinking, leave the last item the same
        if (availableFirst > 0 && range.firstItem == availableFirst && range.firstItem + range.itemCount < availableFirst + availableCount && range.itemCount < cached.itemCount) {
            // Example: cached count 8 and range (20, 3) give newFirst 15, so the cached range
            // becomes (15, 8), still ending at 23. A start below 0 is clamped to 0.
            int newFirst = range.firstItem + range.itemCount - cached.itemCount;
            newFirst = newFirst < 0 ? 0 : newFirst;
            range.itemCount = range.firstItem + range.itemCount - newFirst;
            range.firstItem = newFirst;
        }
        // If the last group is shrinking, leave the first item the same
        if ((adapterCount < 0 || availableFirst + availableCount < adapterCount) && range.firstItem > availableFirst && range.firstItem + range.itemCount == availableFirst + availableCount && range.itemCount < cached.itemCount) {
            // Keeps the cached first item and restores the cached length. An adapterCount below 0
            // is treated as having no known end.
            range.itemCount = cached.itemCount;
        }
    }

    private void adjustIfFirst(GroupRange group) {
        if (group.firstItem != 0 && group.firstItem == adapter.getFirstAvailableItem()) {
            GroupRange cached = groupCache.get(group.group);
            // Shifts the group's start onto the rowCount grid of the cached start, so each column
            // keeps the same items as before. cacheGroup never moves the cached start past the
            // group's start, so the remainder is never negative. Example: rowCount 4, cached first
            // 3 and group first 9 give 2, so the group becomes first 11 and loses 2 items.
            int firstAdjustment = (group.firstItem - cached.firstItem) % rowCount;
            if (firstAdjustment != 0) {
                group.firstItem += (rowCount - firstAdjustment);
                group.itemCount -= (rowCount - firstAdjustment);
            }
        }
    }

    private void adjustIfLast(GroupRange group) {
        // Applies only when the group ends where the available items end and more items exist
        // beyond them (or the total is unknown, below 0). In that case the trailing partial column
        // is cut off.
        if (group.firstItem + group.itemCount == adapter.getFirstAvailableItem() + adapter.getAvailableItemCount() && (adapter.getItemCount() < 0 || group.firstItem + group.itemCount < adapter.getItemCount())) {
            GroupRange cached = groupCache.get(group.group);
            // Example: rowCount 4, cached first 0 and group (0, 10) give 10 % 4 = 2, so the group
            // keeps 8 items in two full columns.
            int lastAdjustment = (group.firstItem + group.itemCount - cached.firstItem) % rowCount;
            if (lastAdjustment != 0) {
                group.itemCount -= lastAdjustment;
            }
        }
    }

    private List<ColumnState> divideByColumn(GroupRange group) {
        List<ColumnState> columns = new ArrayList<>();
        for (int i = 0; i < group.itemCount; i += rowCount) {
            // Example: group first 8, count 10 and rowCount 4 give columns at 8 (4 items), 12 (4
            // items) and 16 (2 items). Only the column with i == 0 is flagged as the group's first
            // column.
            columns.add(columnFactory.create(group.group, group.firstItem == adapter.getFirstAvailableItem(), i == 0,
                    group.firstItem + i, Math.min(rowCount, group.itemCount - i), rowCount, adapter));
        }
        return columns;
    }

    private void cacheLocations(int columnIndex, ColumnState column) {
        for (int i = 0; i < column.getItemCount(); i++) {
            // x is the column's position in the column list; y is the item's row in the column.
            Point point = new Point(columnIndex, i);
            locations.put(column.getFirstItem() + i, point);
        }
    }

    /**
     * Returns null for an item that was not placed in any column during the last refresh.
     */
    public Point getLocation(int item) {
        return locations.get(item);
    }
}

/*
 * Shows the columns built by ColumnListState in an outer RecyclerView, where each row holds a
 * nested vertical RecyclerView driven by a ColumnAdapter. Once injected, it registers itself with
 * ColumnListState, which calls refresh after each rebuild. refresh swaps in the new column list
 * and issues matching change notifications. All nested lists share one RecycledViewPool.
 */
package com.norletor.lobby.internal;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.board.commonui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ColumnListAdapter extends RecyclerView.Adapter<ColumnListAdapter.ViewHolder> {

    @Inject
    ColumnAdapter.Factory columnAdapterFactory;
    @Inject
    ColumnListState columnListState;

    @Inject
    ColumnListAdapter() {
    }

    @SuppressWarnings("unused")
    @Inject
    void injectFinished() {
        // ColumnListState.refresh calls back through this field, so this link must be set before
        // any refresh runs there.
        columnListState.columnListAdapter = this;
    }

    /**
     * One pool is shared by every column's nested list, so an item view that leaves one column can
     * be reused in another.
     */
    private RecyclerView.RecycledViewPool itemViewPool = new RecyclerView.RecycledViewPool();
    private List<ColumnState> columns = Collections.emptyList();

    public void refresh() {
        List<ColumnState> newColumns = columnListState.getColumns();
        // When either list is empty there is nothing to match up, so the whole data set is
        // reported changed.
        if (columns.isEmpty() || newColumns.isEmpty()) {
            columns = newColumns;
            notifyDataSetChanged();
        } else if (columns.get(columns.size() - 1).getFirstItem() + columns.get(columns.size() - 1).getItemCount() <= newColumns.get(0).getFirstItem() ||
                newColumns.get(newColumns.size() - 1).getFirstItem() + newColumns.get(newColumns.size() - 1).getItemCount() <= columns.get(0).getFirstItem()) {
            // Reached when the old and new item ranges do not overlap, meaning one list ends at or
            // before the other starts. No column carries over, so a full reset follows.
            columns = newColumns;
            notifyDataSetChanged();
        } else {
            // A positive result is the number of old columns that scrolled off the front, and a
            // negative one is the number of new columns added in front. Example with rowCount 4:
            // old columns starting at items 0, 4, 8, 12 and new ones at 8, 12, 16 give 2.
            int firstChange = getFirstColumnChange(columns, newColumns);
            int shiftedCount = columns.size() - firstChange;
            // Intermediate list sized like the old columns after the leading shift
            List<ColumnState> unchangedColumns = new ArrayList<>(newColumns);
            // Continuing that example, shiftedCount is 4 - 2 = 2, so the copy of three new columns
            // is cut to two. When more entries are needed, the last new column is repeated as
            // filler.
            if (shiftedCount < unchangedColumns.size()) {
                unchangedColumns = unchangedColumns.subList(0, shiftedCount);
            } else {
                unchangedColumns.addAll(Collections.nCopies(shiftedCount - unchangedColumns.size(),
                        unchangedColumns.get(unchangedColumns.size() - 1)));
            }
            // Each notify call has to agree with what getItemCount reports at that moment. That is
            // why columns is switched to the intermediate list before the change at the front is
            // announced.
            columns = unchangedColumns;
            if (firstChange < 0) {
                notifyItemRangeInserted(0, -firstChange);
            } else if (firstChange > 0) {
                notifyItemRangeRemoved(0, firstChange);
            }
            List<ColumnState> oldColumns = columns;
            columns = newColumns;
            // Next the difference at the tail is announced. In the example the size goes from 2 to
            // 3, which is an insert of one item at position 2. Equal sizes lead to a removal of
            // zero items.
            if (columns.size() > oldColumns.size()) {
                notifyItemRangeInserted(oldColumns.size(), columns.size() - oldColumns.size());
            } else {
                notifyItemRangeRemoved(columns.size(), oldColumns.size() - columns.size());
            }
            // Every remaining position is marked changed, because the column now at each position
            // may cover different items or show different separators.
            notifyItemRangeChanged(0, columns.size());
        }
    }

    private int getFirstColumnChange(List<ColumnState> first, List<ColumnState> second) {
        ColumnState firstColumn1 = first.get(0);
        ColumnState firstColumn2 = second.get(0);
        // If the first list starts no later, the result is the index of its first column whose end
        // passes the second list's start. Otherwise the arguments are swapped and the result
        // negated, so the sign shows which list leads.
        if (firstColumn1.getFirstItem() <= firstColumn2.getFirstItem()) {
            for (int i = 0; i < first.size(); i++) {
                ColumnState column1 = first.get(i);
                if (column1.getFirstItem() + column1.getItemCount() > firstColumn2.getFirstItem()) {
                    return i;
                }
            }
            throw new IllegalArgumentException("Columns must overlap");
        } else {
            return -getFirstColumnChange(second, first);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LobbyColumnBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.lobby_column, parent, false);
        binding.itemListView.setRecycledViewPool(itemViewPool);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ColumnState column = columns.get(position);
        holder.binding.setVm(column);
        // A new ColumnAdapter and a new vertical layout manager are created on every bind, so the
        // nested list always follows the ColumnState just bound.
        holder.binding.itemListView.setAdapter(columnAdapterFactory.create(column));
        holder.binding.itemListView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
    }


    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears the view model, adapter and layout manager, so a recycled row keeps nothing of
        // its old column until it is bound again.
        holder.binding.setVm(null);
        holder.binding.itemListView.setAdapter(null);
        holder.binding.itemListView.setLayoutManager(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LobbyColumnBinding binding;

        public ViewHolder(LobbyColumnBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


    }
}

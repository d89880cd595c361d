/*
 * Adapts one column's slice of a LobbyView.Adapter to a RecyclerView. Each row wraps the item view
 * made by that adapter inside an inflated container layout, and every lifecycle callback is
 * forwarded to the adapter with the inner view holder. The list always shows the column's full
 * rowCount rows, and rows past the column's items are bound with item -1. Instances come from
 * Factory.create, which takes the ColumnState whose adapter and item range they use.
 */
package com.norletor.lobby.internal;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.lobby.LobbyView;

import javax.inject.Inject;

public class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.ViewHolder> {

  private ColumnState column;
  private LobbyView.Adapter adapter;

  private ColumnAdapter(ColumnState column) {
    this.column = column;
    this.adapter = column.getAdapter();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The LobbyView.Adapter builds the item view first, then it is added into the container. The
    // container's root becomes the RecyclerView row, while the LobbyView.Adapter keeps working
    // with its own holder.
    LobbyView.ViewHolder itemViewHolder = adapter.onCreateViewHolder(parent, viewType);
    LobbyItemContainerBinding binding =
        LobbyItemContainerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    binding.itemContainer.addView(itemViewHolder.itemView);
    return new ViewHolder<>(binding, itemViewHolder);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    adapter.onBindViewHolder(holder.itemViewHolder, getItem(position));
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    adapter.onViewRecycled(holder.itemViewHolder);
  }

  @Override
  public boolean onFailedToRecycleView(ViewHolder holder) {
    // Throws instead of returning a value, so a row that cannot be recycled surfaces as an
    // exception rather than being kept.
    throw new IllegalStateException("Did someone call setIsRecyclable?");
  }

  @Override
  public void onViewAttachedToWindow(ViewHolder holder) {
    adapter.onViewAttachedToWindow(holder.itemViewHolder);
  }

  @Override
  public void onViewDetachedFromWindow(ViewHolder holder) {
    adapter.onViewDetachedFromWindow(holder.itemViewHolder);
  }

  @Override
  public int getItemViewType(int position) {
    return adapter.getItemViewType(getItem(position));
  }

  @Override
  public int getItemCount() {
    // Uses the row count rather than the item count, so every column has the same number of rows,
    // including a group's last, shorter column.
    return column.getRowCount();
  }

  // Positions past the column's items map to -1 (empty slot)
  private int getItem(int position) {
    // Example: firstItem 8, itemCount 2, rowCount 4 maps positions 0 to 3 onto items 8, 9, -1, -1.
    return position < column.getItemCount() ? column.getFirstItem() + position : -1;
  }

  public static class Factory {

    @Inject
    Factory() {
    }

    public ColumnAdapter create(ColumnState column) {
      return new ColumnAdapter(column);
    }

  }

  /**
   * Holder for one container row. itemViewHolder is the LobbyView.ViewHolder that every forwarded
   * callback receives.
   */
  public static class ViewHolder<VH extends LobbyView.ViewHolder>
      extends RecyclerView.ViewHolder {

    LobbyItemContainerBinding binding;
    public VH itemViewHolder;

    public ViewHolder(LobbyItemContainerBinding binding, VH viewHolder) {
      super(binding.getRoot());
      this.binding = binding;

      this.itemViewHolder = viewHolder;
    }

  }


}

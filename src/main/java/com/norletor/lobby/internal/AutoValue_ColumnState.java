/*
 * Immutable value holder behind ColumnState. The constructor rejects a null title or adapter and
 * stores all eight properties, and the getters hand them back for data binding. equals and
 * hashCode cover the same eight properties, so two states built from the same arguments compare
 * equal. That value equality is what lets list lookups such as indexOf find a column by its
 * contents.
 */
package com.norletor.lobby.internal;

import androidx.databinding.Bindable;

import com.norletor.lobby.LobbyView;

final class AutoValue_ColumnState extends ColumnState {

  private final CharSequence title;

  private final int titleVisibility;

  private final int groupSeparatorVisibility;

  private final int columnSeparatorVisibility;

  private final int firstItem;

  private final int itemCount;

  private final int rowCount;

  private final LobbyView.Adapter adapter;

  AutoValue_ColumnState(
      CharSequence title,
      int titleVisibility,
      int groupSeparatorVisibility,
      int columnSeparatorVisibility,
      int firstItem,
      int itemCount,
      int rowCount,
      LobbyView.Adapter adapter) {
    // The two reference properties are checked before anything is kept, because equals and
    // hashCode later dereference title and adapter without further null checks.
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.titleVisibility = titleVisibility;
    this.groupSeparatorVisibility = groupSeparatorVisibility;
    this.columnSeparatorVisibility = columnSeparatorVisibility;
    this.firstItem = firstItem;
    this.itemCount = itemCount;
    this.rowCount = rowCount;
    if (adapter == null) {
      throw new NullPointerException("Null adapter");
    }
    this.adapter = adapter;
  }

  @Bindable
  @Override
  public CharSequence getTitle() {
    return title;
  }

  @Bindable
  @Override
  public int getTitleVisibility() {
    return titleVisibility;
  }

  @Bindable
  @Override
  public int getGroupSeparatorVisibility() {
    return groupSeparatorVisibility;
  }

  @Bindable
  @Override
  public int getColumnSeparatorVisibility() {
    return columnSeparatorVisibility;
  }

  @Bindable
  @Override
  public int getFirstItem() {
    return firstItem;
  }

  @Bindable
  @Override
  public int getItemCount() {
    return itemCount;
  }

  @Bindable
  @Override
  public int getRowCount() {
    return rowCount;
  }

  @Bindable
  @Override
  public LobbyView.Adapter getAdapter() {
    return adapter;
  }

  @Override
  public String toString() {
    return "ColumnState{"
         + "title=" + title + ", "
         + "titleVisibility=" + titleVisibility + ", "
         + "groupSeparatorVisibility=" + groupSeparatorVisibility + ", "
         + "columnSeparatorVisibility=" + columnSeparatorVisibility + ", "
         + "firstItem=" + firstItem + ", "
         + "itemCount=" + itemCount + ", "
         + "rowCount=" + rowCount + ", "
         + "adapter=" + adapter
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ColumnState, not only this class, and reads the other side through its getters.
    // title and adapter are compared with equals, and the six ints with ==.
    if (o instanceof ColumnState) {
      ColumnState that = (ColumnState) o;
      return (this.title.equals(that.getTitle()))
           && (this.titleVisibility == that.getTitleVisibility())
           && (this.groupSeparatorVisibility == that.getGroupSeparatorVisibility())
           && (this.columnSeparatorVisibility == that.getColumnSeparatorVisibility())
           && (this.firstItem == that.getFirstItem())
           && (this.itemCount == that.getItemCount())
           && (this.rowCount == that.getRowCount())
           && (this.adapter.equals(that.getAdapter()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and XORs in
    // that property's hash (the int itself for int fields). Field order therefore affects the
    // result, and int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= titleVisibility;
    h$ *= 1000003;
    h$ ^= groupSeparatorVisibility;
    h$ *= 1000003;
    h$ ^= columnSeparatorVisibility;
    h$ *= 1000003;
    h$ ^= firstItem;
    h$ *= 1000003;
    h$ ^= itemCount;
    h$ *= 1000003;
    h$ ^= rowCount;
    h$ *= 1000003;
    h$ ^= adapter.hashCode();
    return h$;
  }

}

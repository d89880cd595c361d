/*
 * Read-only model for one column, bound into the column layout. Factory.create turns a group, two
 * position flags and an item range into a value holding the title text, three View visibility
 * codes, the range and the adapter. The Observable callbacks do nothing, so a bound view is never
 * told of changes, and a new state has to be bound instead.
 */
package com.norletor.lobby.internal;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import com.norletor.lobby.LobbyView;

import javax.inject.Inject;

public abstract class ColumnState implements Observable {

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
    }

    @Bindable
    public abstract CharSequence getTitle();

    @Bindable
    public abstract int getTitleVisibility();

    @Bindable
    public abstract int getGroupSeparatorVisibility();

    @Bindable
    public abstract int getColumnSeparatorVisibility();

    @Bindable
    public abstract int getFirstItem();

    @Bindable
    public abstract int getItemCount();

    @Bindable
    public abstract int getRowCount();

    @Bindable
    public abstract LobbyView.Adapter getAdapter();

    public static class Factory {

        @Inject
        Factory() {
        }

        ColumnState create(Object group, boolean isFirstGroup, boolean isFirstColumn, int firstItem, int itemCount, int rowCount, LobbyView.Adapter adapter) {
            // The title is the group's toString, shown only on a group's first column; INVISIBLE
            // keeps its space on the other columns. The group separator appears only on a first
            // column whose group does not start the available items. The column separator appears
            // on every column except a group's first.
            return new AutoValue_ColumnState(group.toString(), isFirstColumn ? View.VISIBLE : View.INVISIBLE, !isFirstGroup && isFirstColumn ? View.VISIBLE : View.GONE, isFirstColumn ? View.GONE : View.VISIBLE, firstItem, itemCount, rowCount, adapter);
        }

    }

}

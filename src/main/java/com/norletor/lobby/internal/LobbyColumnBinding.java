/*
 * Gives typed access to the views of the lobby_column layout, the RecyclerView itemListView and
 * the AppCompatTextView title, plus a bindable ColumnState variable. The static inflate overloads
 * create that layout, and bind wraps a view that is already inflated. Overloads without a
 * component pass DataBindingUtil.getDefaultComponent to the ones that take one. Subclasses
 * implement setVm to store the state and schedule view updates.
 */
package com.norletor.lobby.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.board.commonui.R;

public abstract class LobbyColumnBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView itemListView;
    @NonNull
    public final AppCompatTextView title;
    /**
     * Holds the current column state, which may be null. getVm reads it and subclass setVm writes
     * it.
     */
    @Bindable
    protected ColumnState mVm;

    protected LobbyColumnBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 RecyclerView itemListView, AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemListView = itemListView;
        this.title = title;
    }

    public abstract void setVm(@Nullable ColumnState vm);

    @Nullable
    public ColumnState getVm() {
        return mVm;
    }

    @NonNull
    public static LobbyColumnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LobbyColumnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates lobby_column under the optional root, adding the result to root only when
        // attachToRoot is true.
        return ViewDataBinding.<LobbyColumnBinding>inflateInternal(inflater, R.layout.lobby_column, root, attachToRoot, component);
    }

    @NonNull
    public static LobbyColumnBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LobbyColumnBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and attachToRoot false, so the returned root view has no parent
        // until the caller adds it.
        return ViewDataBinding.<LobbyColumnBinding>inflateInternal(inflater, R.layout.lobby_column, null, false, component);
    }

    public static LobbyColumnBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LobbyColumnBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only when view is the root of a lobby_column layout.
        return (LobbyColumnBinding) bind(component, view, R.layout.lobby_column);
    }
}

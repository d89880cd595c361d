/*
 * Gives typed access to the lobby_layout_hack layout's hackView and declares a bindable
 * ColumnState variable, read through getVm and written by subclass setVm. The inflate overloads
 * create the layout under an optional root or detached, and bind wraps an existing root view.
 * Overloads lacking a component pass DataBindingUtil.getDefaultComponent.
 */
package com.norletor.lobby.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.board.commonui.R;

public abstract class LobbyLayoutHackBinding extends ViewDataBinding {
    @NonNull
    public final View hackView;
    /**
     * Null until setVm stores a state, and null again whenever null is set.
     */
    @Bindable
    protected ColumnState mVm;

    protected LobbyLayoutHackBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     View hackView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hackView = hackView;
    }

    public abstract void setVm(@Nullable ColumnState vm);

    @Nullable
    public ColumnState getVm() {
        return mVm;
    }

    @NonNull
    public static LobbyLayoutHackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LobbyLayoutHackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates lobby_layout_hack under the optional root, adding it to root only when
        // attachToRoot is true.
        return ViewDataBinding.<LobbyLayoutHackBinding>inflateInternal(inflater, R.layout.lobby_layout_hack, root, attachToRoot, component);
    }

    @NonNull
    public static LobbyLayoutHackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LobbyLayoutHackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Uses a null parent and attachToRoot false, leaving the returned view unattached.
        return ViewDataBinding.<LobbyLayoutHackBinding>inflateInternal(inflater, R.layout.lobby_layout_hack, null, false, component);
    }

    public static LobbyLayoutHackBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LobbyLayoutHackBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of a lobby_layout_hack layout for the cast to hold.
        return (LobbyLayoutHackBinding) bind(component, view, R.layout.lobby_layout_hack);
    }
}

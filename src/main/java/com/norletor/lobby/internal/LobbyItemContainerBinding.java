/*
 * Gives typed access to the lobby_item_container layout's FrameLayout itemContainer and its
 * itemSeparator view, with no bindable variables. The inflate overloads create that layout either
 * under a given root or detached, and bind wraps an already inflated root view. Overloads without
 * a component pass DataBindingUtil.getDefaultComponent to the overloads that take one.
 */
package com.norletor.lobby.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.board.commonui.R;

public abstract class LobbyItemContainerBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout itemContainer;
    @NonNull
    public final View itemSeparator;

    /**
     * _localFieldCount is the number of observed-object slots the subclass reserves; the
     * implementation passes zero.
     */
    protected LobbyItemContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                        FrameLayout itemContainer, View itemSeparator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemContainer = itemContainer;
        this.itemSeparator = itemSeparator;
    }

    @NonNull
    public static LobbyItemContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LobbyItemContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates lobby_item_container under the optional root, adding it to root only when
        // attachToRoot is true.
        return ViewDataBinding.<LobbyItemContainerBinding>inflateInternal(inflater, R.layout.lobby_item_container, root, attachToRoot, component);
    }

    @NonNull
    public static LobbyItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LobbyItemContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Uses a null parent and attachToRoot false, so the caller must add the returned root view
        // to a container.
        return ViewDataBinding.<LobbyItemContainerBinding>inflateInternal(inflater, R.layout.lobby_item_container, null, false, component);
    }

    public static LobbyItemContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LobbyItemContainerBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of a lobby_item_container layout for the cast to this type to
        // hold.
        return (LobbyItemContainerBinding) bind(component, view, R.layout.lobby_item_container);
    }
}

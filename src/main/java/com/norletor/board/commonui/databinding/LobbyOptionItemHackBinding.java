/*
 * Data binding class for the lobby_option_item_hack layout, exposing its root FrameLayout as
 * parent and its AppCompatTextView as title. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and bind wraps an already inflated view.
 * The overloads without a component argument pass DataBindingUtil.getDefaultComponent(). The
 * layout declares no variables.
 */
package com.norletor.board.commonui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.board.commonui.R;

public abstract class LobbyOptionItemHackBinding extends ViewDataBinding {
  public final FrameLayout parent;

  public final AppCompatTextView title;

  protected LobbyOptionItemHackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout parent, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.parent = parent;
    this.title = title;
  }

  @NonNull
  public static LobbyOptionItemHackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Routes to the four-argument overload with the default component, so the inflated view is
    // attached to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LobbyOptionItemHackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout params for the inflated view even when attachToRoot is false.
    return ViewDataBinding.<LobbyOptionItemHackBinding>inflateInternal(inflater, R.layout.lobby_option_item_hack, root, attachToRoot, component);
  }

  @NonNull
  public static LobbyOptionItemHackBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the binding without a parent, so the caller must add binding.getRoot() to the
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LobbyOptionItemHackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false attachToRoot leave the view detached and without parent-derived layout
    // params.
    return ViewDataBinding.<LobbyOptionItemHackBinding>inflateInternal(inflater, R.layout.lobby_option_item_hack, null, false, component);
  }

  public static LobbyOptionItemHackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LobbyOptionItemHackBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this same layout; the cast relies on the binding created for
    // R.layout.lobby_option_item_hack.
    return (LobbyOptionItemHackBinding)bind(component, view, R.layout.lobby_option_item_hack);
  }
}

/*
 * Declares the binding for the lobby_view layout, exposing two FrameLayout holders, three
 * RecyclerViews for items, options and suboptions, and the LobbyState they bind to. Each inflate
 * and bind overload ends in a ViewDataBinding helper with R.layout.lobby_view, and the overloads
 * without a component argument use DataBindingUtil's default component. A concrete subclass
 * supplies setVm and performs the actual binding.
 */
package com.norletor.lobby.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.board.commonui.R;

public abstract class LobbyViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout controlHolder;

  @NonNull
  public final RecyclerView itemListView;

  @NonNull
  public final FrameLayout lobbyHeader;

  @NonNull
  public final RecyclerView optionListView;

  @NonNull
  public final RecyclerView suboptionListView;

  @Bindable
  protected LobbyState mVm;

  /**
   * _localFieldCount is the number of observables the subclass tracks; the five views arrive
   * already located from the inflated layout and stay fixed for the binding's lifetime.
   */
  protected LobbyViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout controlHolder, RecyclerView itemListView, FrameLayout lobbyHeader,
      RecyclerView optionListView, RecyclerView suboptionListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controlHolder = controlHolder;
    this.itemListView = itemListView;
    this.lobbyHeader = lobbyHeader;
    this.optionListView = optionListView;
    this.suboptionListView = suboptionListView;
  }

  public abstract void setVm(@Nullable LobbyState vm);

  @Nullable
  public LobbyState getVm() {
    return mVm;
  }

  @NonNull
  public static LobbyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience form that fills in the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LobbyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // As with LayoutInflater, root supplies layout parameters, and the view is attached only when
    // attachToRoot is true.
    return ViewDataBinding.<LobbyViewBinding>inflateInternal(inflater, R.layout.lobby_view, root, attachToRoot, component);
  }

  @NonNull
  public static LobbyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, through the overload below, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LobbyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false yield a detached view without parent layout parameters, for callers
    // that attach it themselves.
    return ViewDataBinding.<LobbyViewBinding>inflateInternal(inflater, R.layout.lobby_view, null, false, component);
  }

  public static LobbyViewBinding bind(@NonNull View view) {
    // Binds a view that already exists rather than inflating lobby_view again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LobbyViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to create; the cast relies on the view having
    // come from lobby_view.
    return (LobbyViewBinding)bind(component, view, R.layout.lobby_view);
  }
}

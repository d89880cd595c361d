/*
 * Declares the binding for the lobby_suboption_item layout, exposing its title text view and
 * holding the OptionState it shows. Every inflate and bind overload ends in a ViewDataBinding
 * helper called with R.layout.lobby_suboption_item, and the overloads that take no component pass
 * DataBindingUtil's default component. The subclass implements setVm and updates the view from the
 * state.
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

import com.norletor.board.commonui.R;

public abstract class LobbySuboptionItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView title;

  @Bindable
  protected OptionState mVm;

  protected LobbySuboptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  public abstract void setVm(@Nullable OptionState vm);

  @Nullable
  public OptionState getVm() {
    return mVm;
  }

  @NonNull
  public static LobbySuboptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, the usual choice when no custom component is set up.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LobbySuboptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root provides layout parameters, and the view is attached to it only when attachToRoot is
    // true, as with LayoutInflater.
    return ViewDataBinding.<LobbySuboptionItemBinding>inflateInternal(inflater, R.layout.lobby_suboption_item, root, attachToRoot, component);
  }

  @NonNull
  public static LobbySuboptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LobbySuboptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false inflates the view detached, without parent layout parameters.
    return ViewDataBinding.<LobbySuboptionItemBinding>inflateInternal(inflater, R.layout.lobby_suboption_item, null, false, component);
  }

  public static LobbySuboptionItemBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated instead of creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LobbySuboptionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding the library builds for the view; the cast depends on the
    // view having come from lobby_suboption_item.
    return (LobbySuboptionItemBinding)bind(component, view, R.layout.lobby_suboption_item);
  }
}

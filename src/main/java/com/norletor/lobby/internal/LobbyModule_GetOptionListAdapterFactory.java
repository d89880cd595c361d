/*
 * Produces the options OptionListAdapter by taking a state from the given provider and passing it
 * to LobbyModule.getOptionListAdapter on every get. It keeps no cache itself, so any sharing comes
 * from a wrapper around it.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LobbyModule_GetOptionListAdapterFactory implements Factory<OptionListAdapter> {
  private final LobbyModule module;

  private final Provider<OptionListState> optionListStateProvider;

  public LobbyModule_GetOptionListAdapterFactory(
      LobbyModule module, Provider<OptionListState> optionListStateProvider) {
    this.module = module;
    this.optionListStateProvider = optionListStateProvider;
  }

  @Override
  public OptionListAdapter get() {
    // If the module returns null, this throws with the message below instead of handing null to
    // the caller.
    return Preconditions.checkNotNull(
        module.getOptionListAdapter(optionListStateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OptionListAdapter> create(
      LobbyModule module, Provider<OptionListState> optionListStateProvider) {
    return new LobbyModule_GetOptionListAdapterFactory(module, optionListStateProvider);
  }

  /** Proxies {@link LobbyModule#getOptionListAdapter(OptionListState)}. */
  public static OptionListAdapter proxyGetOptionListAdapter(
      LobbyModule instance, OptionListState state) {
    // Calls the module directly with a caller-supplied state, skipping both the provider and the
    // null check.
    return instance.getOptionListAdapter(state);
  }
}

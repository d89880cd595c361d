/*
 * Supplies the OptionListAdapter for suboptions by taking an OptionListState from the injected
 * provider and handing it to LobbyModule.getSuboptionListAdapter. The create method wires a module
 * and provider into a factory, and proxyGetSuboptionListAdapter calls the module with a state the
 * caller already holds.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LobbyModule_GetSuboptionListAdapterFactory implements Factory<OptionListAdapter> {
  private final LobbyModule module;

  private final Provider<OptionListState> optionListStateProvider;

  public LobbyModule_GetSuboptionListAdapterFactory(
      LobbyModule module, Provider<OptionListState> optionListStateProvider) {
    this.module = module;
    this.optionListStateProvider = optionListStateProvider;
  }

  @Override
  public OptionListAdapter get() {
    // The provider is read on every get, and a null adapter from the module throws
    // NullPointerException rather than being returned.
    return Preconditions.checkNotNull(
        module.getSuboptionListAdapter(optionListStateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OptionListAdapter> create(
      LobbyModule module, Provider<OptionListState> optionListStateProvider) {
    return new LobbyModule_GetSuboptionListAdapterFactory(module, optionListStateProvider);
  }

  /** Proxies {@link LobbyModule#getSuboptionListAdapter(OptionListState)}. */
  public static OptionListAdapter proxyGetSuboptionListAdapter(
      LobbyModule instance, OptionListState optionListState) {
    // Passes the given state straight through with no null check on the result.
    return instance.getSuboptionListAdapter(optionListState);
  }
}

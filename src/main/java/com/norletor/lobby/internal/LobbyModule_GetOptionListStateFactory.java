/*
 * Supplies an OptionListState by taking one from the injected provider and passing it through
 * LobbyModule.getOptionListState. The create method builds a reusable factory from a module and
 * provider, while proxyGetOptionListState calls the module method directly with an already
 * obtained state.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LobbyModule_GetOptionListStateFactory implements Factory<OptionListState> {
  private final LobbyModule module;

  private final Provider<OptionListState> optionListStateProvider;

  public LobbyModule_GetOptionListStateFactory(
      LobbyModule module, Provider<OptionListState> optionListStateProvider) {
    this.module = module;
    this.optionListStateProvider = optionListStateProvider;
  }

  @Override
  public OptionListState get() {
    // Each get asks the provider again, so whether callers share one state depends on that
    // provider; a null result from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.getOptionListState(optionListStateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OptionListState> create(
      LobbyModule module, Provider<OptionListState> optionListStateProvider) {
    return new LobbyModule_GetOptionListStateFactory(module, optionListStateProvider);
  }

  /** Proxies {@link LobbyModule#getOptionListState(OptionListState)}. */
  public static OptionListState proxyGetOptionListState(
      LobbyModule instance, OptionListState optionListState) {
    // No null check here, unlike get, so a null from the module reaches the caller.
    return instance.getOptionListState(optionListState);
  }
}

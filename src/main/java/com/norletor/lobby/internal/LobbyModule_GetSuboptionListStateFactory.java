/*
 * Supplies the suboption OptionListState by taking a state from the injected provider and passing
 * it through LobbyModule.getSuboptionListState. The create method pairs a module with that
 * provider, and proxyGetSuboptionListState calls the same module method with a state supplied by
 * the caller.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LobbyModule_GetSuboptionListStateFactory implements Factory<OptionListState> {
  private final LobbyModule module;

  private final Provider<OptionListState> suboptionListStateProvider;

  public LobbyModule_GetSuboptionListStateFactory(
      LobbyModule module, Provider<OptionListState> suboptionListStateProvider) {
    this.module = module;
    this.suboptionListStateProvider = suboptionListStateProvider;
  }

  @Override
  public OptionListState get() {
    // The provider is consulted on each get, and if the module returns null this throws
    // NullPointerException with the message below instead of handing null on.
    return Preconditions.checkNotNull(
        module.getSuboptionListState(suboptionListStateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OptionListState> create(
      LobbyModule module, Provider<OptionListState> suboptionListStateProvider) {
    return new LobbyModule_GetSuboptionListStateFactory(module, suboptionListStateProvider);
  }

  /** Proxies {@link LobbyModule#getSuboptionListState(OptionListState)}. */
  public static OptionListState proxyGetSuboptionListState(
      LobbyModule instance, OptionListState optionListState) {
    // Unlike get, a null from the module is returned as is.
    return instance.getSuboptionListState(optionListState);
  }
}

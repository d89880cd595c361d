/*
 * Fills the optionFactory field of an OptionListState from a provider, asking the provider once
 * per injected instance.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OptionListState_MembersInjector implements MembersInjector<OptionListState> {
  private final Provider<OptionState.Factory> optionFactoryProvider;

  public OptionListState_MembersInjector(Provider<OptionState.Factory> optionFactoryProvider) {
    this.optionFactoryProvider = optionFactoryProvider;
  }

  public static MembersInjector<OptionListState> create(
      Provider<OptionState.Factory> optionFactoryProvider) {
    return new OptionListState_MembersInjector(optionFactoryProvider);
  }

  @Override
  public void injectMembers(OptionListState instance) {
    // A null instance fails here, before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    injectOptionFactory(instance, optionFactoryProvider);
  }

  public static void injectOptionFactory(OptionListState instance,
      Provider<OptionState.Factory> optionFactoryProvider) {
    // Whether instances share one factory depends on what the provider returns.
    instance.optionFactory = optionFactoryProvider.get();
  }
}

/*
 * Builds OptionListState instances on request: each get call constructs a new one and runs the
 * members injector on it before returning it.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OptionListState_Factory implements Factory<OptionListState> {
  private final MembersInjector<OptionListState> optionListStateMembersInjector;

  public OptionListState_Factory(MembersInjector<OptionListState> optionListStateMembersInjector) {
    this.optionListStateMembersInjector = optionListStateMembersInjector;
  }

  @Override
  public OptionListState get() {
    // Injection follows construction, so optionFactory is set by the time a caller receives the
    // instance.
    return MembersInjectors.injectMembers(optionListStateMembersInjector, new OptionListState());
  }

  public static Factory<OptionListState> create(
      MembersInjector<OptionListState> optionListStateMembersInjector) {
    return new OptionListState_Factory(optionListStateMembersInjector);
  }
}

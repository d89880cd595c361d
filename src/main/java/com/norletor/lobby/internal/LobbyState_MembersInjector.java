/*
 * Fills the three list-state fields of a LobbyState from providers, either all at once through
 * injectMembers or one field at a time through the static inject helpers. Both OptionListState
 * providers have the same type, so argument position alone decides which one feeds options and
 * which feeds suboptions; swapping them in create or the constructor would swap the two lists
 * without any error.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LobbyState_MembersInjector implements MembersInjector<LobbyState> {
  private final Provider<OptionListState> optionListStateProvider;

  private final Provider<OptionListState> suboptionListStateProvider;

  private final Provider<ColumnListState> columnListStateProvider;

  public LobbyState_MembersInjector(
      Provider<OptionListState> optionListStateProvider,
      Provider<OptionListState> suboptionListStateProvider,
      Provider<ColumnListState> columnListStateProvider) {
    this.optionListStateProvider = optionListStateProvider;
    this.suboptionListStateProvider = suboptionListStateProvider;
    this.columnListStateProvider = columnListStateProvider;
  }

  public static MembersInjector<LobbyState> create(
      Provider<OptionListState> optionListStateProvider,
      Provider<OptionListState> suboptionListStateProvider,
      Provider<ColumnListState> columnListStateProvider) {
    return new LobbyState_MembersInjector(
        optionListStateProvider, suboptionListStateProvider, columnListStateProvider);
  }

  @Override
  public void injectMembers(LobbyState instance) {
    // Rejects null before any provider is touched, so a failed call leaves no provider consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injectMembers call asks every provider once, in the order options, suboptions and
    // columns, and stores whatever it returns.
    instance.optionListState = optionListStateProvider.get();
    instance.suboptionListState = suboptionListStateProvider.get();
    instance.columnListState = columnListStateProvider.get();
  }

  /**
   * The static helpers set one field from the given provider and, unlike injectMembers, do not
   * check the instance for null first.
   */
  public static void injectOptionListState(
      LobbyState instance, Provider<OptionListState> optionListStateProvider) {
    instance.optionListState = optionListStateProvider.get();
  }

  public static void injectSuboptionListState(
      LobbyState instance, Provider<OptionListState> suboptionListStateProvider) {
    instance.suboptionListState = suboptionListStateProvider.get();
  }

  public static void injectColumnListState(
      LobbyState instance, Provider<ColumnListState> columnListStateProvider) {
    instance.columnListState = columnListStateProvider.get();
  }
}

/*
 * Dagger factory for ColumnListState. get builds an instance with the empty constructor and runs
 * the members injector to set columnFactory before returning it. create only wraps the given
 * injector.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ColumnListState_Factory implements Factory<ColumnListState> {
  private final MembersInjector<ColumnListState> columnListStateMembersInjector;

  public ColumnListState_Factory(
      MembersInjector<ColumnListState> columnListStateMembersInjector) {
    this.columnListStateMembersInjector = columnListStateMembersInjector;
  }

  @Override
  public ColumnListState get() {
    return MembersInjectors.injectMembers(
        columnListStateMembersInjector, new ColumnListState());
  }

  public static Factory<ColumnListState> create(
      MembersInjector<ColumnListState> columnListStateMembersInjector) {
    return new ColumnListState_Factory(columnListStateMembersInjector);
  }
}

/*
 * Dagger factory for ColumnListAdapter. get creates an adapter with the empty constructor and
 * passes it through the members injector. The injector fills the fields and calls injectFinished,
 * so each adapter returned is already linked to ColumnListState. create only wraps the given
 * injector.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ColumnListAdapter_Factory implements Factory<ColumnListAdapter> {
  private final MembersInjector<ColumnListAdapter> columnListAdapterMembersInjector;

  public ColumnListAdapter_Factory(
      MembersInjector<ColumnListAdapter> columnListAdapterMembersInjector) {
    this.columnListAdapterMembersInjector = columnListAdapterMembersInjector;
  }

  @Override
  public ColumnListAdapter get() {
    return MembersInjectors.injectMembers(
        columnListAdapterMembersInjector, new ColumnListAdapter());
  }

  public static Factory<ColumnListAdapter> create(
      MembersInjector<ColumnListAdapter> columnListAdapterMembersInjector) {
    return new ColumnListAdapter_Factory(columnListAdapterMembersInjector);
  }
}

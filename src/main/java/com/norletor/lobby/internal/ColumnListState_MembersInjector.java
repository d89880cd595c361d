/*
 * Sets ColumnListState's columnFactory from its provider. Unlike the list adapter's injector it
 * makes no finishing call, so the link to ColumnListAdapter is made from the adapter's side.
 * injectColumnFactory sets the same field on its own.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ColumnListState_MembersInjector
    implements MembersInjector<ColumnListState> {
  private final Provider<ColumnState.Factory> columnFactoryProvider;

  public ColumnListState_MembersInjector(Provider<ColumnState.Factory> columnFactoryProvider) {
    this.columnFactoryProvider = columnFactoryProvider;
  }

  public static MembersInjector<ColumnListState> create(
      Provider<ColumnState.Factory> columnFactoryProvider) {
    return new ColumnListState_MembersInjector(columnFactoryProvider);
  }

  @Override
  public void injectMembers(ColumnListState instance) {
    // A null target is rejected before the field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.columnFactory = columnFactoryProvider.get();
  }

  public static void injectColumnFactory(
      ColumnListState instance, Provider<ColumnState.Factory> columnFactoryProvider) {
    instance.columnFactory = columnFactoryProvider.get();
  }
}

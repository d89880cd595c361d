/*
 * Fills ColumnListAdapter's injected fields from two providers and then calls injectFinished,
 * which hands the adapter to ColumnListState. The static helpers each set one field or run the
 * finishing step on its own.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ColumnListAdapter_MembersInjector
    implements MembersInjector<ColumnListAdapter> {
  private final Provider<ColumnAdapter.Factory> columnAdapterFactoryProvider;

  private final Provider<ColumnListState> columnListStateProvider;

  public ColumnListAdapter_MembersInjector(
      Provider<ColumnAdapter.Factory> columnAdapterFactoryProvider,
      Provider<ColumnListState> columnListStateProvider) {
    this.columnAdapterFactoryProvider = columnAdapterFactoryProvider;
    this.columnListStateProvider = columnListStateProvider;
  }

  public static MembersInjector<ColumnListAdapter> create(
      Provider<ColumnAdapter.Factory> columnAdapterFactoryProvider,
      Provider<ColumnListState> columnListStateProvider) {
    return new ColumnListAdapter_MembersInjector(
        columnAdapterFactoryProvider, columnListStateProvider);
  }

  @Override
  public void injectMembers(ColumnListAdapter instance) {
    // A null target is rejected before any field write is attempted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are set before injectFinished is called, because that method reads
    // columnListState.
    instance.columnAdapterFactory = columnAdapterFactoryProvider.get();
    instance.columnListState = columnListStateProvider.get();
    instance.injectFinished();
  }

  public static void injectColumnAdapterFactory(
      ColumnListAdapter instance,
      Provider<ColumnAdapter.Factory> columnAdapterFactoryProvider) {
    instance.columnAdapterFactory = columnAdapterFactoryProvider.get();
  }

  public static void injectColumnListState(
      ColumnListAdapter instance, Provider<ColumnListState> columnListStateProvider) {
    instance.columnListState = columnListStateProvider.get();
  }

  public static void injectInjectFinished(ColumnListAdapter instance) {
    instance.injectFinished();
  }
}

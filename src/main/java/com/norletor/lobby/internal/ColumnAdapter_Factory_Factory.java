/*
 * Dagger provider for ColumnAdapter.Factory. get and newFactory each build a new factory, while
 * create always returns the one shared provider instance.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;

public final class ColumnAdapter_Factory_Factory implements Factory<ColumnAdapter.Factory> {
  private static final ColumnAdapter_Factory_Factory INSTANCE = new ColumnAdapter_Factory_Factory();

  @Override
  public ColumnAdapter.Factory get() {
    return new ColumnAdapter.Factory();
  }

  public static Factory<ColumnAdapter.Factory> create() {
    return INSTANCE;
  }

  public static ColumnAdapter.Factory newFactory() {
    return new ColumnAdapter.Factory();
  }
}

/*
 * Supplies ColumnState.Factory objects through one shared, stateless provider. Each get or
 * newFactory call builds a fresh ColumnState.Factory, while create always hands back the single
 * INSTANCE.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;

public final class ColumnState_Factory_Factory implements Factory<ColumnState.Factory> {
  private static final ColumnState_Factory_Factory INSTANCE = new ColumnState_Factory_Factory();

  @Override
  public ColumnState.Factory get() {
    return newFactory();
  }

  public static Factory<ColumnState.Factory> create() {
    return INSTANCE;
  }

  public static ColumnState.Factory newFactory() {
    return new ColumnState.Factory();
  }
}

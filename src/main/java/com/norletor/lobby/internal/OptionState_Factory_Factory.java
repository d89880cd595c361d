/*
 * Supplies OptionState.Factory objects through one shared instance of this provider; get and
 * newFactory each build a new factory.
 */
package com.norletor.lobby.internal;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OptionState_Factory_Factory implements Factory<OptionState.Factory> {
  private static final OptionState_Factory_Factory INSTANCE = new OptionState_Factory_Factory();

  @Override
  public OptionState.Factory get() {
    return new OptionState.Factory();
  }

  public static Factory<OptionState.Factory> create() {
    return INSTANCE;
  }

  public static OptionState.Factory newFactory() {
    return new OptionState.Factory();
  }
}

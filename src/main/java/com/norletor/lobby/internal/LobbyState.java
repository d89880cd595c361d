/*
 * Groups the option, suboption and column list states that the lobby view binds to, exposing each
 * through a @Bindable getter. Field injection fills all three fields after construction, and the
 * Options and Suboptions names keep the two OptionListState fields apart.
 */
package com.norletor.lobby.internal;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

public class LobbyState extends BaseObservable {

  @Inject
  @Singleton
  @Named("Options")
  OptionListState optionListState;

  @Inject
  @Singleton
  @Named("Suboptions")
  OptionListState suboptionListState;

  @Inject
  ColumnListState columnListState;

  /**
   * Leaves every field null; they are filled only when LobbyState_MembersInjector runs.
   */
  @Inject
  LobbyState() {}

  @Bindable
  public OptionListState getOptionListState() {
    return optionListState;
  }

  @Bindable
  public OptionListState getSuboptionListState() {
    return suboptionListState;
  }

  @Bindable
  public ColumnListState getColumnListState() {
    return columnListState;
  }
}

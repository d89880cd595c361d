/*
 * Builds a LobbyState by calling its empty constructor and then running the members injector on
 * the new instance.
 */
package com.norletor.lobby.internal;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class LobbyState_Factory implements Factory<LobbyState> {
  private final MembersInjector<LobbyState> lobbyStateMembersInjector;

  public LobbyState_Factory(MembersInjector<LobbyState> lobbyStateMembersInjector) {
    this.lobbyStateMembersInjector = lobbyStateMembersInjector;
  }

  @Override
  public LobbyState get() {
    // Injection runs before the instance is returned, so callers receive a state whose three list
    // fields already hold values from the providers.
    return MembersInjectors.injectMembers(
        lobbyStateMembersInjector, new LobbyState());
  }

  public static Factory<LobbyState> create(MembersInjector<LobbyState> lobbyStateMembersInjector) {
    return new LobbyState_Factory(lobbyStateMembersInjector);
  }
}

/*
 * Declares the singleton-scoped injector that fills a LobbyView's members from the bindings in
 * LobbyModule.
 */
package com.norletor.lobby.internal;

import com.norletor.lobby.LobbyView;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = LobbyModule.class)
public interface LobbyComponent {
    LobbyView inject(LobbyView view);
}

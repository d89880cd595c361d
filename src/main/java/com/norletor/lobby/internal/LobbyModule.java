/*
 * Supplies two separately named OptionListState singletons, options and suboptions, plus an
 * OptionListAdapter for each. The adapters are built with false for options and true for
 * suboptions. Both state methods return the state they receive, so each named binding keeps
 * whichever instance it was first given.
 */
package com.norletor.lobby.internal;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class LobbyModule {
    public static final String OPTIONS = "Options";
    public static final String SUBOPTIONS = "Suboptions";

    @Provides
    @Named(OPTIONS)
    @Singleton
    OptionListState getOptionListState(OptionListState state) {
        return state;
    }

    @Provides
    @Named(SUBOPTIONS)
    @Singleton
    OptionListState getSuboptionListState(OptionListState state) {
        return state;
    }

    @Provides
    @Named(OPTIONS)
    @Singleton
    OptionListAdapter getOptionListAdapter(@Named(OPTIONS) OptionListState state) {
        return new OptionListAdapter(state, false);
    }

    @Provides
    @Named(SUBOPTIONS)
    @Singleton
    OptionListAdapter getSuboptionListAdapter(@Named(SUBOPTIONS) OptionListState state) {
        return new OptionListAdapter(state, true);
    }

}

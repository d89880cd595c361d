/*
 * Wires the lobby's object graph together and injects it into a LobbyView. The Builder supplies a
 * LobbyModule, or a new one when none is given. initialize then builds the providers in dependency
 * order, each one taking providers built before it, and inject runs the LobbyView members injector
 * that is built last. Providers wrapped in DoubleCheck.provider keep their first result for the
 * life of this component: the named option and suboption states and adapters, and the column list
 * state. LobbyState, ColumnListAdapter and the unnamed OptionListState are built anew on each get.
 */
package com.norletor.lobby.internal;

import com.norletor.lobby.LobbyView;
import com.norletor.lobby.LobbyView_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Use {@link #builder()} or {@link #create()} to get an instance of {@link LobbyComponent}.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerLobbyComponent implements LobbyComponent {
    private Provider<OptionListState> optionListStateProvider;

    private Provider<OptionListState> getOptionListStateProvider;

    private Provider<OptionListState> getSuboptionListStateProvider;

    private Provider<ColumnListState> columnListStateProvider;

    private Provider<LobbyState> lobbyStateProvider;

    private Provider<OptionListAdapter> getOptionListAdapterProvider;

    private Provider<OptionListAdapter> getSuboptionListAdapterProvider;

    private Provider<ColumnListAdapter> columnListAdapterProvider;

    private MembersInjector<LobbyView> lobbyViewMembersInjector;

    private MembersInjector<ColumnListAdapter> columnListAdapterMembersInjector;

    private MembersInjector<ColumnListState> columnListStateMembersInjector;

    private MembersInjector<LobbyState> lobbyStateMembersInjector;

    private MembersInjector<OptionListState> optionListStateMembersInjector;

    private DaggerLobbyComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static LobbyComponent create() {
        return builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        // The option list state injector gets a provider of OptionState.Factory. It must exist
        // before optionListStateProvider, which applies it to every new OptionListState.
        this.optionListStateMembersInjector = OptionListState_MembersInjector.create(OptionState_Factory_Factory.create());

        // Unscoped: every get builds and injects a new OptionListState. The options and suboptions
        // providers below therefore each receive their own instance, not one shared object.
        this.optionListStateProvider = OptionListState_Factory.create(optionListStateMembersInjector);

        // Cached: the first get passes a fresh state through LobbyModule.getOptionListState, and
        // later gets return that same object. Both LobbyState and the options adapter read through
        // this provider, so they see one state.
        this.getOptionListStateProvider = DoubleCheck.provider(LobbyModule_GetOptionListStateFactory.create(builder.lobbyModule, optionListStateProvider));

        this.getSuboptionListStateProvider = DoubleCheck.provider(LobbyModule_GetSuboptionListStateFactory.create(builder.lobbyModule, optionListStateProvider));

        this.columnListStateMembersInjector = ColumnListState_MembersInjector.create(ColumnState_Factory_Factory.create());

        // Cached, so LobbyState and ColumnListAdapter, both fed from this provider, share one
        // column list state.
        this.columnListStateProvider = DoubleCheck.provider(ColumnListState_Factory.create(columnListStateMembersInjector));

        // Must follow the three state providers above, because the injector takes them as
        // arguments.
        this.lobbyStateMembersInjector = LobbyState_MembersInjector.create(getOptionListStateProvider, getSuboptionListStateProvider, columnListStateProvider);

        this.lobbyStateProvider = LobbyState_Factory.create(lobbyStateMembersInjector);

        // Each adapter provider takes its matching named state provider, so the options adapter
        // wraps the options state and the suboptions adapter wraps the suboptions state.
        this.getOptionListAdapterProvider = DoubleCheck.provider(LobbyModule_GetOptionListAdapterFactory.create(builder.lobbyModule, getOptionListStateProvider));

        this.getSuboptionListAdapterProvider = DoubleCheck.provider(LobbyModule_GetSuboptionListAdapterFactory.create(builder.lobbyModule, getSuboptionListStateProvider));

        this.columnListAdapterMembersInjector = ColumnListAdapter_MembersInjector.create(ColumnAdapter_Factory_Factory.create(), columnListStateProvider);

        this.columnListAdapterProvider = ColumnListAdapter_Factory.create(columnListAdapterMembersInjector);

        // Built last because it needs the LobbyState provider and all three adapter providers.
        this.lobbyViewMembersInjector = LobbyView_MembersInjector.create(lobbyStateProvider, getOptionListAdapterProvider, getSuboptionListAdapterProvider, (Factory) columnListAdapterProvider);
    }

    @Override
    public LobbyView inject(LobbyView view) {
        // Fills the view's injected members from the providers built in initialize, then returns
        // the same view.
        lobbyViewMembersInjector.injectMembers(view);
        return view;
    }

    public static final class Builder {
        private LobbyModule lobbyModule;

        private Builder() {
        }

        public LobbyComponent build() {
            // A missing module is replaced here, so build works even if lobbyModule was never
            // called.
            if (lobbyModule == null) {
                this.lobbyModule = new LobbyModule();
            }
            return new DaggerLobbyComponent(this);
        }

        public Builder lobbyModule(LobbyModule lobbyModule) {
            // A null module is rejected at once by Preconditions.checkNotNull, which throws before
            // it can be stored.
            this.lobbyModule = Preconditions.checkNotNull(lobbyModule);
            return this;
        }
    }
}

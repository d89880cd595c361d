/*
 * Implements Dagger's MembersInjector for LobbyView by assigning its four injectable fields from
 * providers. The constructor and create both just store the providers. injectMembers then asks
 * each provider once, in a fixed order, and writes the result straight into the package-visible
 * fields. Whether repeated calls share an instance depends on how each provider is scoped. The
 * static inject methods set one field each, with no null check on the instance.
 */
package com.norletor.lobby;

import com.norletor.lobby.internal.ColumnListAdapter;
import com.norletor.lobby.internal.LobbyState;
import com.norletor.lobby.internal.OptionListAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LobbyView_MembersInjector implements MembersInjector<LobbyView>
{
    /**
     * Two providers share the OptionListAdapter type; LobbyView tells them apart with the Options
     * and Suboptions qualifiers.
     */
    private final Provider<LobbyState> lobbyStateProvider;
    private final Provider<OptionListAdapter> optionListAdapterProvider;
    private final Provider<OptionListAdapter> suboptionListAdapterProvider;
    private final Provider<ColumnListAdapter> columnListAdapterProvider;

    public LobbyView_MembersInjector(
            Provider<LobbyState> lobbyStateProvider,
            Provider<OptionListAdapter> optionListAdapterProvider,
            Provider<OptionListAdapter> suboptionListAdapterProvider,
            Provider<ColumnListAdapter> columnListAdapterProvider)
    {
        this.lobbyStateProvider = lobbyStateProvider;
        this.optionListAdapterProvider = optionListAdapterProvider;
        this.suboptionListAdapterProvider = suboptionListAdapterProvider;
        this.columnListAdapterProvider = columnListAdapterProvider;
    }

    public static MembersInjector<LobbyView> create(
            Provider<LobbyState> lobbyStateProvider,
            Provider<OptionListAdapter> optionListAdapterProvider,
            Provider<OptionListAdapter> suboptionListAdapterProvider,
            Provider<ColumnListAdapter> columnListAdapterProvider)
    {
        return new LobbyView_MembersInjector(
                lobbyStateProvider,
                optionListAdapterProvider,
                suboptionListAdapterProvider,
                columnListAdapterProvider);
    }

    @Override
    public void injectMembers(LobbyView instance)
    {
        // Fails fast before any provider is asked, so a null instance leaves no provider called.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Direct field writes work because these fields are package-private in LobbyView and this
        // class is in the same package.
        instance.lobbyState = lobbyStateProvider.get();
        instance.optionListAdapter = optionListAdapterProvider.get();
        instance.suboptionListAdapter = suboptionListAdapterProvider.get();
        instance.columnListAdapter = columnListAdapterProvider.get();
    }

    public static void injectLobbyState(LobbyView instance, Provider<LobbyState> lobbyStateProvider)
    {
        instance.lobbyState = lobbyStateProvider.get();
    }

    public static void injectOptionListAdapter(LobbyView instance, Provider<OptionListAdapter> optionListAdapterProvider)
    {
        instance.optionListAdapter = optionListAdapterProvider.get();
    }

    public static void injectSuboptionListAdapter(LobbyView instance, Provider<OptionListAdapter> suboptionListAdapterProvider)
    {
        instance.suboptionListAdapter = suboptionListAdapterProvider.get();
    }

    public static void injectColumnListAdapter(LobbyView instance, Provider<ColumnListAdapter> columnListAdapterProvider)
    {
        instance.columnListAdapter = columnListAdapterProvider.get();
    }
}

/*
 * Static helpers that pass an option or suboption title list and its selected index straight to
 * the matching LobbyView setter; the private constructor keeps the class from being instantiated.
 */
package com.norletor.lobby;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class LobbyViewBindingAdapters
{
    private LobbyViewBindingAdapters()
    {
    }

    public static void setOptionTitlesAndSelection(LobbyView view, List<CharSequence> optionTitles, int selectedOption)
    {
        view.setOptionTitles(optionTitles, selectedOption);
    }

    public static void setSuboptionTitlesAndSelection(LobbyView view, List<CharSequence> optionTitles, int selectedOption)
    {
        view.setSuboptions(optionTitles, selectedOption);
    }
}

/*
 * Operations an adapter uses on an entry holder: placeholder, entry binding, add button and root
 * view.
 */
package com.norletor.sharedlobby.ui;

import android.view.View;

import com.norletor.sharedlobby.LobbyEntry;

public interface IEntryViewHolder  {
    void flagPlaceholder();
    void update(LobbyEntry entry);
    void placeAddButton();
    View getItemView();
}

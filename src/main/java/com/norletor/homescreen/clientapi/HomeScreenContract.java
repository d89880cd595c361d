package com.norletor.homescreen.clientapi;

import android.net.Uri;

/**
 * The board home screen's provider of shortcuts. A shortcut row holds "id", "uri", "name",
 * "mimeType", "appPackage" and "dateModified". The favourites and recent lists hold rows whose
 * "srefid" is the id of a shortcut; inserting shortcut values into a list adds that shortcut
 * (the one with the same "uri", or a new one) to the list.
 */
public final class HomeScreenContract {
    public static final String AUTHORITY = "com.norletor.homescreen.provider";

    public static final Uri CONTENT_URI_SHORTCUTS = Uri.parse("content://" + AUTHORITY + "/shortcuts");
    public static final Uri CONTENT_URI_FAVOURITES = Uri.parse("content://" + AUTHORITY + "/favourites");
    public static final Uri CONTENT_URI_RECENT = Uri.parse("content://" + AUTHORITY + "/recent");

    private HomeScreenContract() {
    }
}

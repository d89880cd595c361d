/*
 * Rebuilds the canvas for a lobby entry when the show-entry broadcast arrives, then saves it as a
 * notebook. The window is cleared before the entry's strokes and background are added, and the
 * transit flag is set from whether that extra is present. The save runs last, and its converted
 * flag is checked before the returned values, so an already converted file only shows a toast.
 */
package com.norletor.smartink;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
* This class handles SMART Ink show entry broadcast event.
*/
public class ShowLobbyEntryEventReceiver extends BroadcastReceiver {
    private static final String TAG = "ShowEntryEventReceiver";
    public final static String SMART_INK_SHOW_LOBBY_ENTRY = "com.norletor.smartink.showLobbyEntry";
    private static final String SMART_INK_LOBBY_ENTRY_ID = "lobbyEntryId";
    private static final String SMART_INK_TRANSIT_OPEN = "transitOpen";

    CanvasWindow mCanvasWindow ;

    public ShowLobbyEntryEventReceiver(CanvasWindow canvasWindow){
        mCanvasWindow = canvasWindow;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(SMART_INK_SHOW_LOBBY_ENTRY.equals(action)) {
            Log.d(TAG, "Received action " + "SMARTINK_SHOW_ENTRY");

            // A missing id reads as 0, which still rebuilds and saves but skips the toast that is
            // shown only for positive ids.
            long lobbyEntryId = intent.getLongExtra(SMART_INK_LOBBY_ENTRY_ID, 0);
            if (mCanvasWindow != null) {
                mCanvasWindow.clearWorkspace();
                mCanvasWindow.addStrokeContent(lobbyEntryId);
                mCanvasWindow.addImageBackground(lobbyEntryId);

                if (lobbyEntryId > 0) {
                    mCanvasWindow.showGotItToast();
                }

                mCanvasWindow.setTransitOpen(intent.hasExtra(SMART_INK_TRANSIT_OPEN));
                ContentValues contentValue = mCanvasWindow.saveToNotebook();

                if (mCanvasWindow.isKappFileAlreadyConverted()) {
                    mCanvasWindow.showFileAlreadyConvertedToast();
                } else if (contentValue != null) {
                    mCanvasWindow.openNotebookFile(contentValue);
                }
            }
        }
    }
}

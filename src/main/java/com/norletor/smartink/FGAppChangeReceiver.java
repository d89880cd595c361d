/*
 * Reacts to app-switch, channel clean-up and hide broadcasts while the canvas window is showing.
 * It either calls showSaveNoteWindowAppSwitch without stopping the canvas, or closes an open save
 * window, saves to the notebook when the lobby is enabled and stops showing the canvas. Register
 * it with the filter from getIntentFilter.
 */
package com.norletor.smartink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Class takes care of listening to when an app takes the foreground when the canvas window is being shown
 */
public class FGAppChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "FGAppChangeReceiver";
    private static final String CLEANUP_ACTION = "com.android.systemui.channels.view.CLEAN_UP_ACTION";
    private static final String INTENT_SWITCHAPP = "com.android.systemui.channels.SWITCHAPP";
    private static final String INPUT_APP_PACKAGE_NAME = "com.norletor.screenshare";
    private static final String ACTION_HIDE_SMARTINK = "com.norletor.intent.HIDE_SMARTINK";

    CanvasWindow mCanvasWindow;

    public FGAppChangeReceiver(CanvasWindow canvasWindow) {
        mCanvasWindow = canvasWindow;
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_SWITCHAPP);
        filter.addAction(CLEANUP_ACTION);
        filter.addAction(ACTION_HIDE_SMARTINK);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // Other actions are ignored even if delivered, and every action is ignored while the
        // canvas isn't showing.
        if ((INTENT_SWITCHAPP.equals(intentAction) || CLEANUP_ACTION.equals(intentAction) || ACTION_HIDE_SMARTINK.equals(intentAction))
                && mCanvasWindow.getIsShowing()) {
            // Null when the extra is absent, and null never equals the screen-share package.
            String packageName = intent.getStringExtra(INTENT_SWITCHAPP);
            // Keep the canvas unless viewing an entry, switching to screen share outside of
            // freeze frame, or explicitly asked to hide
            if (!mCanvasWindow.isViewingLobbyEntry()
                    && (!INPUT_APP_PACKAGE_NAME.equals(packageName) || mCanvasWindow.isFreezeFrameAcetate())
                    && !ACTION_HIDE_SMARTINK.equals(intentAction)) {
                // E.g. a switch to any app except screen share, with no lobby entry open, lands
                // here.
                Log.d(TAG, "Unhiding canvas window");
                mCanvasWindow.showSaveNoteWindowAppSwitch();
            } else {
                // Only a save window that exists and is showing is destroyed.
                if (mCanvasWindow.saveWindow != null && mCanvasWindow.saveWindow.isShowing()) {
                    mCanvasWindow.saveWindow.destroyWindow();
                }

                // Settings are read anew on every broadcast, and saving happens before
                // stopShowing.
                if (new BoardSettings(context).isLobbyEnabled()) {
                    mCanvasWindow.saveToNotebook();
                }

                Log.d(TAG, "Hiding canvas window without animation");
                mCanvasWindow.stopShowing();
            }
        }
    }
}

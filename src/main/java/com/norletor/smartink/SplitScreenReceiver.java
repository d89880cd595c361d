/*
 * Keeps the latest split-screen state from matching broadcasts in a flag that other code reads.
 */
package com.norletor.smartink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SplitScreenReceiver extends BroadcastReceiver {

    public volatile boolean isSplitScreenOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.norletor.splitscreen.STATE".equals(intent.getAction())) {
            // A broadcast without the extra turns the flag off.
            isSplitScreenOn = intent.getBooleanExtra("is_on", false);
        }
    }
}

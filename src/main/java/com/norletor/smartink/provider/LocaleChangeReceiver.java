/*
 * Rebuilds the per-app annotation list through the shared InkPackageList instance on each
 * broadcast, so app labels are read again from current resources.
 */
package com.norletor.smartink.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <p><strong>LocaleChangeReceiver</strong> receives Locale change events
 * and updated SmartInk where needed.</p>
 *
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
	
	static final String TAG = "LocaleChangeReceiver";	

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never examined, so any broadcast sent here triggers a full rescan.
        InkPackageList.getInstance(context).initializePackageListApps(context);
        Log.d(TAG, "Updating application language.");
    }
}

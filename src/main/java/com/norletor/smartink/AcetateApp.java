/*
 * Application class that, at process start, turns crash reporting on or off according to the
 * data-usage sharing setting and then initialises shared analytics data. With sharing on, crash
 * reports carry a user id and device keys; with sharing off, collection is disabled explicitly.
 * Any failure during this setup is logged, so app start continues.
 */
package com.norletor.smartink;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.kappiq.analytics.MixPanelFormatter;
import com.norletor.kappiq.analytics.MixPanelWrapper;
import com.norletor.kappiq.shareusagedata.BoardConfiguration;

public class AcetateApp extends MultiDexApplication {

    private static final String TAG = "AcetateApp";

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReporting();
        MixPanelWrapper.initializeCommonData(getApplicationContext());
    }

    private static ModuleType getModuleType(Context context) {
        SMARTPersistenceStorage persistenceStorage = SMARTPersistenceStorage.create(context);
        // Falls back to Unknown when storage can't be created, so a module type is always passed
        // on.
        return persistenceStorage != null ? persistenceStorage.getModuleType() : ModuleType.Unknown;
    }

    private void initCrashReporting() {
        try {
            if (AdvancedSettings.isShareDataUsageEnabled(this, true)) {
                Log.d(TAG, "Enabling Crashlytics");
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCrashlyticsCollectionEnabled(true);
                crashlytics.setUserId(BoardConfiguration.getHashedBuildNumber(getApplicationContext()));
                crashlytics.setCustomKey("boardConfiguration", MixPanelFormatter.formatModuleType(getModuleType(this)));
                // Build.TYPE gets a suffix, e.g. userdebug becomes userdebugBuild.
                crashlytics.setCustomKey("buildType", Build.TYPE + "Build");
                crashlytics.setCustomKey("deviceType", Build.BOARD);
                Log.d(TAG, "Crashlytics was initialized for SMARTInk");
            } else {
                Log.d(TAG, "Crashlytics was not initialized for SMARTInk - Disabling Crashlytics");
                // Crashlytics keeps this flag across launches, so collection enabled earlier is
                // switched off here.
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "initCrashReporting failed", e);
        }
    }
}

package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (the crash reports go to a remote service that cannot be had
 * here, and the real SDK needs the app's Firebase project). Only the members the code calls.
 * While collection is on, an uncaught exception is written to the log (tag "FirebaseCrashlytics")
 * as a crash report with the user id and custom keys, then handed on to the handler that was
 * there before.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics sInstance;

    private final Map<String, String> mCustomKeys = new LinkedHashMap<>();
    private String mUserId;
    private boolean mCollectionEnabled;

    private FirebaseCrashlytics() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            report(throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
    }

    private synchronized void report(Throwable throwable) {
        if (mCollectionEnabled) {
            Log.e(TAG, "Crash report: user " + mUserId + ", keys " + mCustomKeys, throwable);
        }
    }
}

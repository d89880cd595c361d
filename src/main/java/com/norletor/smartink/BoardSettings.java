/*
 * Package-private reader for two board switches: lobby availability from the advanced settings
 * provider and IQ from persistence settings.
 */
package com.norletor.smartink;

import android.content.Context;

import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.provider.AdvancedSettings;

/* package */ final class BoardSettings {

    private final Context mContext;
    private final SMARTPersistenceSettings mPersistenceSettings;

    /* package */ BoardSettings(Context context) {
        // Stores the application context so this object doesn't hold an activity; the persistence
        // settings get the context as passed.
        mContext = context.getApplicationContext();
        mPersistenceSettings = new SMARTPersistenceSettings(context);
    }

    /**
     * Calls {@link AdvancedSettings#isWhiteboardLibraryEnabled(android.content.Context, boolean)}
     */
    /* package */ boolean isLobbyEnabled() {
        return AdvancedSettings.isWhiteboardLibraryEnabled(mContext, true);
    }

    /* package */ boolean isIQEnabled() {
        return mPersistenceSettings.isIqEnabled();
    }
}

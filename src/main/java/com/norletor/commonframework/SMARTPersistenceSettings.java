package com.norletor.commonframework;

import android.content.Context;

/**
 * The board's settings kept in its persistent storage. Without the storage each setting reads as
 * its default.
 */
public class SMARTPersistenceSettings {
    private final SMARTPersistenceStorage mStorage;

    public SMARTPersistenceSettings(Context context) {
        mStorage = SMARTPersistenceStorage.create(context);
    }

    /**
     * Whether the board's iQ (its own apps and home screen) is on; on unless stored otherwise.
     */
    public boolean isIqEnabled() {
        return mStorage == null || mStorage.getBoolean(SMARTPersistenceStorage.KEY_IQ_ENABLED, true);
    }
}

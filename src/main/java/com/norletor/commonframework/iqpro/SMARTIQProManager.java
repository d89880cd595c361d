package com.norletor.commonframework.iqpro;

import android.content.Context;

import com.norletor.commonframework.SMARTPersistenceStorage;

/**
 * iQ Pro state of the board, from its persistent storage.
 */
public class SMARTIQProManager {
    private final SMARTPersistenceStorage mStorage;

    public SMARTIQProManager(Context context) {
        mStorage = SMARTPersistenceStorage.create(context);
    }

    /**
     * True when the iQ Pro launcher is the board's home screen in place of the board's own, whose
     * recent and favourite lists it then does not show. Off without the storage.
     */
    public boolean checkIQProLauncherEnabled() {
        return mStorage != null
                && mStorage.getBoolean(SMARTPersistenceStorage.KEY_IQ_PRO_LAUNCHER_ENABLED, false);
    }
}

package com.norletor.commonframework;

import android.content.Context;

public final class CommonFrameworkUtils {

    private CommonFrameworkUtils() {
    }

    /**
     * True when the board runs without iQ, so iQ features are to be offered to no one.
     */
    public static boolean isNoIqEnabled(Context context) {
        return !new SMARTPersistenceSettings(context).isIqEnabled();
    }
}

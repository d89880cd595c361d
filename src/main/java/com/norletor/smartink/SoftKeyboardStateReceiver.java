/*
 * Keeps the latest soft keyboard visibility announced by the system UI broadcast: onReceive stores
 * the boolean state extra, or false when it is absent, and ignores other actions. The getter and
 * setter are synchronized, so a reader on another thread sees the latest value.
 */
package com.norletor.smartink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoftKeyboardStateReceiver extends BroadcastReceiver {

    public static final String ACTION_SOFT_KEYBOARD = "com.android.systemui.notification" +
            ".SOFT_KEYBOARD";
    private static final String SOFT_KEYBOARD_STATE_EXTRA_IS_SHOWING = "state";

    private boolean isSoftKeyboardShowing = false;

    public synchronized boolean getIsSoftKeyboardShowing() {
        return isSoftKeyboardShowing;
    }

    private synchronized void setIsSoftKeyboardShowing(boolean isShowing) {
        isSoftKeyboardShowing = isShowing;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SoftKeyboardStateReceiver.ACTION_SOFT_KEYBOARD.equals(intent.getAction())) {
            setIsSoftKeyboardShowing(intent.getBooleanExtra(
                    SOFT_KEYBOARD_STATE_EXTRA_IS_SHOWING,
                    false));
        }
    }
}

/*
 * Groups screen locks around fast render cycles. lock cancels any pending release and locks the
 * screen through CvtRenderAcceleratorManager. unlock instead schedules the release on the main
 * thread after a delay that depends on the board. A lock that arrives within that delay cancels
 * the queued release, so back-to-back renders are not separated by an unlock.
 */
package com.renvivex.easinote.accelerator.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class CvtAccelerateLocker {
    // 锁定渲染时间，对于锁定－渲染－解锁快速切换的过程，每次渲染只锁定解锁各一次
    private final int DELAY_UNLOCK;
    private static final String TAG = "CvtAccelerateLocker";
    private static final int MSG_UNLOCK = 100;
    private final int DELAY_UNLOCK_TIME_0 = 0;
    private static final CvtAccelerateLocker sInstance = new CvtAccelerateLocker();

    /**
     * Delay in ms chosen by CvtConfigManager board checks: 551 and 811 use 50, 972 and 982 use
     * 100, and any other board uses 200.
     */
    private CvtAccelerateLocker() {
        if (CvtConfigManager.getInstance().is551Machine()) {
            DELAY_UNLOCK = 50;
        } else if (CvtConfigManager.getInstance().is811Machine()) {
            DELAY_UNLOCK = 50;
        } else if (CvtConfigManager.getInstance().is972Machine() || CvtConfigManager.getInstance().is982Machine()) {
            DELAY_UNLOCK = 100;
        } else {
            DELAY_UNLOCK = 200;
        }
    }

    public static CvtAccelerateLocker getInstance() {
        return sInstance;
    }

    public synchronized void lock() {
        Log.d(TAG, "!!!lock: ");
        sMainHandler.removeMessages(MSG_UNLOCK);
        ((CvtRenderAcceleratorManager) CvtRenderAcceleratorManager.getInstance()).lockScreen(true);
    }

    public synchronized void unlock() {
        Log.d(TAG, "!!!unlock: DELAY_UNLOCK = " + DELAY_UNLOCK);
        // With a zero delay, the screen unlocks at once on the calling thread.
        if (DELAY_UNLOCK == DELAY_UNLOCK_TIME_0) {
            ((CvtRenderAcceleratorManager) CvtRenderAcceleratorManager.getInstance()).lockScreen(false);
            return;
        }
        // Removing first leaves at most one pending release, so each unlock restarts the wait:
        // unlocks at t=0 and t=30 with a 50 ms delay release at t=80.
        sMainHandler.removeMessages(MSG_UNLOCK);
        sMainHandler.sendEmptyMessageDelayed(MSG_UNLOCK, DELAY_UNLOCK);
    }

    /**
     * Bound to the main looper, so the delayed release runs on the main thread whichever thread
     * called unlock.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UNLOCK) {
                ((CvtRenderAcceleratorManager) CvtRenderAcceleratorManager.getInstance()).lockScreen(false);
            }
        }
    };

    /**
     * Cancels a pending release without unlocking, so the screen stays locked until a later
     * unlock.
     */
    public void removeUnlockDelay() {
        sMainHandler.removeMessages(MSG_UNLOCK);
    }
}

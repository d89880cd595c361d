package com.norletor.smartink.fgchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.smartink.MixPanelUtil;
import com.norletor.smartink.provider.AllowInkProvider;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class periodically checks the foreground app to see if it should be inkable.  The check
 * runs once every timeout milliseconds.
 */
@SuppressWarnings("WeakerAccess")
public class AppDetector
{
    public static final int DEFAULT_TIMEOUT_MS = 1000;
    private final SaveDialogCallback saveDialogCallback;
    private Runnable runnable;

    public interface SaveDialogCallback
    {
        void onSignInAppInFg();
        void onCurtainAppStateChanged(boolean isCurtainOn);
    }

    private final static String TAG = "AppDetector";

    /**
     * Shared by every AppDetector and both receivers, so the freeze-frame flag and the last
     * foreground result are global to the process.
     */
    private final static AppInkStateHolder INK_APP_STATE = new AppInkStateHolder();

    private FGChecker checker;

    private ScheduledExecutorService timerService;
    private int timeout;

    private boolean curtainIsOn;

    public AppDetector(final int timeout,
                       final SaveDialogCallback saveDialogCallback)
    {
        this.timeout = timeout;
        this.saveDialogCallback = saveDialogCallback;
        checker = new FGCheckerLollipop();
    }

    public void start(final Context context)
    {
        Log.d(TAG, "Starting timer service - timeout is " + timeout);
        // The executor has one thread, and each run schedules the next one itself, so checks never
        // overlap. The next check starts timeout ms after the previous one finishes.
        timerService = new ScheduledThreadPoolExecutor(1);
        // The application context is held instead of the caller's context, because the polling
        // task outlives the call.
        runnable = createRunnable(context.getApplicationContext());
        timerService.schedule(runnable, timeout, TimeUnit.MILLISECONDS);
    }

    public void stop()
    {
        timerService.shutdownNow();
        runnable = null;
        timerService = null;
        Log.d(TAG, "Stopping timer service");
    }

    private Runnable createRunnable(final Context context)
    {
        return () -> {
            // This can be null when the foreground app cannot be determined.
            String fgApp = checker.getFGApp(context);

            AppInkStateHolder curState = INK_APP_STATE;
            String previousForegroundApp = curState.pkg;

            // only notify when the sign in app has just come to the foreground
            if ("com.norletor.smartsignin".equals(fgApp)
                    && !"com.norletor.smartsignin".equals(previousForegroundApp)) {
                saveDialogCallback.onSignInAppInFg();
            }

            // The curtain callback fires only on transitions, not on every poll.
            if ("com.norletor.smartcurtain".equals(fgApp)){
                if (!curtainIsOn){
                    curtainIsOn = true;
                    saveDialogCallback.onCurtainAppStateChanged(true);
                }
            } else {
                if (curtainIsOn){
                    curtainIsOn = false;
                    saveDialogCallback.onCurtainAppStateChanged(false);
                }
            }

            // Ink permission is looked up only when the foreground app changes or the last lookup
            // failed. shouldRetry starts true, so the first non-empty result is always looked up.
            // An empty result leaves the previous state untouched.
            if (!TextUtils.isEmpty(fgApp) && (!fgApp.equals(previousForegroundApp) || curState.shouldRetry)) {
                // The package is recorded before the lookup. A failed lookup is then retried
                // through shouldRetry, not through change detection.
                curState.pkg = fgApp;
                try {
                    curState.inkAllowed = AllowInkProvider.isInkingAllowedForPackage(context, fgApp);

                    if (curState.shouldRetry) {
                        curState.shouldRetry = false;
                    }

                } catch (Exception e){
                    // On failure, inkAllowed keeps the value from the previous app until a retry
                    // succeeds.
                    INK_APP_STATE.shouldRetry = true;
                    Log.e(TAG, "Exception checking if ink is allowed for package: " + fgApp, e);
                }

                sendMixPanelEvents(context, fgApp, previousForegroundApp);

                Log.i(TAG, "Foreground " + INK_APP_STATE);
            }

            // A new task is scheduled each time. This keeps the fixed delay after each check.
            timerService.schedule(createRunnable(context), timeout, TimeUnit.MILLISECONDS);
        };
    }

    private void sendMixPanelEvents(final Context context,
                                    final String appMovedToForeground,
                                    final String appMovedToBackground)
    {
        if (!TextUtils.isEmpty(appMovedToForeground)) {
            if ("com.norletor.homescreen".equals(appMovedToForeground)) {
                MixPanelUtil.sendHomeScreenStarted(context);
            } else {
                MixPanelUtil.sendAppStarted(context, appMovedToForeground);
            }
        }
        if (!TextUtils.isEmpty(appMovedToBackground)) {
            if ("com.norletor.homescreen".equals(appMovedToBackground)) {
                // When the home screen closes, the event names the app that replaced it rather
                // than the home screen itself.
                MixPanelUtil.sendHomeScreenClosed(context, appMovedToForeground);
            } else {
                MixPanelUtil.sendAppClosed(context, appMovedToBackground);
            }
        }
    }

    public boolean isAppAllowInk()
    {
        // While a freeze frame is up, ink is allowed whatever the foreground app is.
        return isFreezeFrameApp() || INK_APP_STATE.inkAllowed;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isFreezeFrameApp()
    {
        return INK_APP_STATE.freezeFrameIsUp;
    }

    public void setFreezeFrameCallback(final AppInkStateHolder.FreezeFrameCallback freezeFrameCallback)
    {
        INK_APP_STATE.freezeFrameCallback = freezeFrameCallback;
    }

    /**
     * This broadcast receiver listens for ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED broadcast
     * messages.  When we get a message, it adds the package to or removes it from the
     * AllowInkProvider's package list.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class AppsChangeReceiver extends BroadcastReceiver {
        /**
         * Work is posted to the looper of the thread that created this receiver.
         */
        private final Handler handler = new Handler();

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final Uri data = intent.getData();
            // Broadcasts without an action or a package URI are ignored.
            if (null == action || null == data){
                return;
            }
            // For a package: URI, the scheme-specific part is the package name.
            final String pkg = data.getSchemeSpecificPart();
            if (null == pkg) {
                return;
            }
            handler.post(() -> {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        AllowInkProvider.addPackageToPackageList(context, pkg);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        AllowInkProvider.deletePackageFromPackageList(context, pkg);
                    }
            });
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class InputFreezeFrameReceiver extends BroadcastReceiver {
        private static final String IS_FRAME_FREEZE = "isFrameFreeze";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final boolean isFrameFreeze = intent.getBooleanExtra(IS_FRAME_FREEZE, false);
            Log.d(TAG, "Freezeframe message received: " + isFrameFreeze);
            // The flag is volatile because it is written here and read from the polling thread and
            // other callers.
            INK_APP_STATE.freezeFrameIsUp = isFrameFreeze;
            if (INK_APP_STATE.freezeFrameCallback != null){
                INK_APP_STATE.freezeFrameCallback.onFreezeFrameStateChange(isFrameFreeze);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class AppInkStateHolder
    {
        String pkg = null;
        boolean inkAllowed = false;
        boolean shouldRetry = true;
        volatile boolean freezeFrameIsUp =false;
        FreezeFrameCallback freezeFrameCallback =null;

        public interface FreezeFrameCallback{
            void onFreezeFrameStateChange(final boolean isOn);
        }

        @Override
        public String toString()
        {
            return "AppInkState{" +
                    "pkg='" + pkg + '\'' +
                    ", inkAllowed=" + inkAllowed +
                    '}';
        }
    }
}

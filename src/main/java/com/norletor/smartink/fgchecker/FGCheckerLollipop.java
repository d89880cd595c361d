package com.norletor.smartink.fgchecker;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * ActivityManager.getRunningTasks is deprecated.
 */
@SuppressWarnings("deprecation")
public class FGCheckerLollipop implements FGChecker
{
    private final static String TAG = "FGCheckerLollipop";

    /**
     * Get the currently active app.
     *
     * @param context the context used to get the ActivityManager
     * @return The app's package name, or null if it cannot be determined.
     */
    @Override
    public String getFGApp(final Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, because just the foreground app is needed.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

        if (null == runningTasks || 0 == runningTasks.size()) {
            Log.e(TAG, "No running tasks.");
            return null;
        }

        ActivityManager.RunningTaskInfo topForegroundTask = runningTasks.get(0);
        if(topForegroundTask.topActivity == null) {
            Log.e(TAG, "Top activity is null.");
            return null;
        }

        String topActivity = topForegroundTask.topActivity.getPackageName();
        String baseActivity = topForegroundTask.baseActivity.getPackageName();

        // If the task was started by a package beginning with com.norletor.lumio, the base
        // package is reported. Activities from other apps inside that task then count as it.
        return baseActivity != null && baseActivity.startsWith("com.norletor.lumio") ? baseActivity : topActivity;
    }
}

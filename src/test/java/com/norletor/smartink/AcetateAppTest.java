package com.norletor.smartink;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.board.AdvancedSettingsHost;
import standin.smartink.AppHosts;

/**
 * The Application turns crash reporting on or off by the board's share-usage setting and
 * gives analytics the board's facts.
 */
@RunWith(RobolectricTestRunner.class)
public class AcetateAppTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shareUsageDecidesCrashReportingAndAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        AppHosts.install(app);
        ShadowLog.clear();
        app.onCreate();
        assertTrue(logged("AcetateApp", "Crashlytics was initialized"));
        MixPanelUtil.sendAppStarted(app, "com.android.chrome");
        assertTrue(logged("MixpanelAPI", "\"App Package\":\"com.norletor.smartink\""));

        ContentValues off = new ContentValues();
        off.put("Share data usage", "false");
        app.getContentResolver().insert(Uri.parse("content://" + AdvancedSettingsHost.AUTHORITY), off);
        ShadowLog.clear();
        app.onCreate();
        assertTrue(logged("AcetateApp", "Disabling Crashlytics"));
    }
}

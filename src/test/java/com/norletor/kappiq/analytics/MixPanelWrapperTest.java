package com.norletor.kappiq.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;

import com.norletor.kappiq.shareusagedata.BoardConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

import standin.board.AdvancedSettingsHost;

@RunWith(RobolectricTestRunner.class)
public class MixPanelWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<ShadowLog.LogItem> events() {
        return ShadowLog.getLogsForTag("MixpanelAPI");
    }

    private static JSONObject properties(ShadowLog.LogItem event, String name) throws Exception {
        String prefix = "track " + name + " ";
        assertTrue(event.msg, event.msg.startsWith(prefix));
        return new JSONObject(event.msg.substring(prefix.length()));
    }

    @Test
    public void eventsCarryTheCommonDataAndAreSentOnlyWhileUsageDataIsShared() throws Exception {
        AdvancedSettingsHost.install(app);
        String event = app.getString(android.R.string.ok);
        String property = app.getString(android.R.string.copy);

        MixPanelWrapper.initializeCommonData(app);
        MixPanelWrapper.track(app, android.R.string.ok, new Pair<>(android.R.string.copy, "com.example.app"));
        MixPanelWrapper.trackTimeEvent(app, android.R.string.cut, true);
        SystemClock.sleep(1500);
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(property, "com.example.app");
        MixPanelWrapper.trackTimeEvent(app, app.getString(android.R.string.cut), attributes, false);

        assertEquals(2, events().size());
        JSONObject sent = properties(events().get(0), event);
        assertEquals("com.example.app", sent.getString(property));
        assertEquals("Unknown", sent.getString("Board Configuration"));
        assertEquals(BoardConfiguration.getHashedBuildNumber(app), sent.getString("Build Number"));
        assertEquals(64, sent.getString("Build Number").length());
        JSONObject timed = properties(events().get(1), app.getString(android.R.string.cut));
        assertEquals(1.5, timed.getDouble("$duration"), 0.001);

        ContentValues off = new ContentValues();
        off.put("Share data usage", false);
        app.getContentResolver().insert(Uri.parse("content://" + AdvancedSettingsHost.AUTHORITY), off);
        MixPanelWrapper.track(app, android.R.string.ok, new Pair<>(android.R.string.copy, "com.example.app"));
        assertEquals(2, events().size());
    }
}

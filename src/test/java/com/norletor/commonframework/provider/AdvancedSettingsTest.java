package com.norletor.commonframework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.board.AdvancedSettingsHost;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
    private static final Uri BASE = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");

    private final Application app = RuntimeEnvironment.getApplication();

    private void store(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        app.getContentResolver().insert(BASE, values);
    }

    @Test
    public void settingsReadTheStoredTextAndElseTheDefault() {
        // No provider on the board: every setting is its default.
        assertTrue(AdvancedSettings.isShareDataUsageEnabled(app, true));
        assertFalse(AdvancedSettings.getMagicPenEnabled(app, false));

        AdvancedSettingsHost.install(app);
        assertTrue(AdvancedSettings.isWhiteboardLibraryEnabled(app, true));
        store("magic_pen_enabled", "TRUE");
        store("spotlight_enabled", "yes");
        store("Show all installed apps in apps library", "true");
        store("Share data usage", "false");

        assertTrue(AdvancedSettings.getMagicPenEnabled(app, false));
        assertFalse(AdvancedSettings.getSpotlightEnabled(app, true));
        assertTrue(AdvancedSettings.isAllAppsInLibraryShown(app, false));
        assertFalse(AdvancedSettings.isShareDataUsageEnabled(app, true));
        assertTrue(AdvancedSettings.isWhiteboardLibraryEnabled(app, true));
    }

    @Test
    public void aChangeIsNotifiedOnTheFieldUriWithItsKeyUnencoded() {
        AdvancedSettingsHost.install(app);
        List<Uri> seen = new ArrayList<>();
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                seen.add(uri);
            }
        };
        app.getContentResolver().registerContentObserver(BASE, true, observer);

        store("Enable Annotations", "false");
        store("magic_pen_enabled", "true");

        assertEquals(2, seen.size());
        assertTrue(seen.get(0).toString().contains("Enable Annotations"));
        assertEquals(AdvancedSettings.buildFieldUri("magic_pen_enabled"), seen.get(1));
        assertEquals("Enable Annotations", AdvancedSettings.buildFieldUri("Enable Annotations").getLastPathSegment());
    }
}

package com.norletor.smartink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.ISMARTInputFilterWrapper;

import com.norletor.boardtoolid.ToolType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.board.AdvancedSettingsHost;
import standin.smartink.AppRun;

/**
 * What the system and the other apps tell the app changes what its filter does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemStateTest {
    private AppTesting testing;

    @Before
    public void setUp() throws Exception {
        testing = new AppTesting().launch();
    }

    private void broadcast(Intent intent) throws Exception {
        testing.app.sendBroadcast(intent);
        testing.run.pass(100);
    }

    private String penDown() throws Exception {
        String went = testing.run.play(AppTesting.stroke(0, ToolType.Pen, 300, 300, 340, 300, 380, 300)).get(0);
        testing.run.pass(600);
        return went;
    }

    @After
    public void tearDown() {
        testing.close();
    }

    @Test
    public void appSwitchWhileShowingAsksToSaveAndHideSavesAndHides() throws Exception {
        testing.inkStroke();
        broadcast(new Intent("com.android.systemui.channels.SWITCHAPP")
                .putExtra("com.android.systemui.channels.SWITCHAPP", "com.android.gallery3d"));
        assertTrue(testing.run.window(R.id.okButton).isShown());
        assertTrue(testing.canvas().getIsShowing());

        broadcast(new Intent("com.norletor.intent.HIDE_SMARTINK"));

        assertNull(testing.run.window(R.id.okButton));
        assertFalse(testing.canvas().getIsShowing());
        assertEquals(1, AppTesting.notebooks().length);
    }

    @Test
    public void switchToScreenShareSavesAndHidesWithoutAsking() throws Exception {
        testing.inkStroke();

        broadcast(new Intent("com.android.systemui.channels.SWITCHAPP")
                .putExtra("com.android.systemui.channels.SWITCHAPP", "com.norletor.screenshare"));

        assertNull(testing.run.window(R.id.okButton));
        assertFalse(testing.canvas().getIsShowing());
        assertEquals(1, AppTesting.notebooks().length);
    }

    @Test
    public void keyboardSplitScreenPickerLockOverlayCommandBarAndSettingLetPenEventsPass() throws Exception {
        broadcast(new Intent("com.android.systemui.notification.SOFT_KEYBOARD").putExtra("state", true));
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        broadcast(new Intent("com.android.systemui.notification.SOFT_KEYBOARD").putExtra("state", false));
        broadcast(new Intent("com.norletor.splitscreen.STATE").putExtra("is_on", true));
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        broadcast(new Intent("com.norletor.splitscreen.STATE").putExtra("is_on", false));
        broadcast(new Intent("com.android.systemui.channels.view.EXPAND").putExtra("picker_height", 300f));
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        broadcast(new Intent("com.android.systemui.channels.view.COLLAPSE"));
        testing.hosts.board.lockScreen.setLocked(true);
        testing.run.pass(100);
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        testing.hosts.board.lockScreen.setLocked(false);
        testing.hosts.board.inputFilter.setOverlayVisible(true);
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        testing.hosts.board.inputFilter.setOverlayVisible(false);
        testing.hosts.board.commandBar.setState(true, 400);
        testing.run.pass(100);
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        testing.hosts.board.commandBar.setState(false, 400);
        ContentValues annotations = new ContentValues();
        annotations.put("Enable Annotations", "false");
        testing.app.getContentResolver().insert(Uri.parse("content://" + AdvancedSettingsHost.AUTHORITY), annotations);
        testing.run.pass(100);
        assertEquals(AppRun.APP_IN_FRONT, penDown());
        assertFalse(testing.canvas().getIsShowing());

        annotations.put("Enable Annotations", "true");
        testing.app.getContentResolver().update(Uri.parse("content://" + AdvancedSettingsHost.AUTHORITY), annotations, null, null);
        testing.run.pass(100);

        assertEquals(AppRun.FILTER, penDown());
        assertTrue(testing.canvas().getIsShowing());
    }

    @Test
    public void userInTheBackgroundStopsInkingAndComingBackReinstallsTheFilter() throws Exception {
        ISMARTInputFilterWrapper filter = testing.hosts.board.inputFilter.getInputFilter();
        broadcast(new Intent(Intent.ACTION_USER_BACKGROUND));
        assertEquals(AppRun.APP_IN_FRONT, penDown());

        broadcast(new Intent(Intent.ACTION_USER_FOREGROUND));
        testing.hosts.board.inputFilter.setInputFilter(null);
        testing.run.passRealTime(1000);

        assertSame(filter, testing.hosts.board.inputFilter.getInputFilter());
        assertEquals(AppRun.FILTER, penDown());
        assertTrue(testing.canvas().getIsShowing());
    }

    @Test
    public void foregroundAppInksByTheAllowListThatPackageChangesKeep() throws Exception {
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.norletor.smartnotes")));
        testing.hosts.setForegroundApp("com.norletor.smartnotes");
        testing.awaitForegroundCheck("com.norletor.smartnotes");
        assertEquals(AppRun.APP_IN_FRONT, penDown());

        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.norletor.smartnotes")));
        testing.hosts.setForegroundApp("com.android.chrome");
        testing.awaitForegroundCheck("com.android.chrome");
        testing.hosts.setForegroundApp("com.norletor.smartnotes");
        testing.awaitForegroundCheck("com.norletor.smartnotes");

        assertEquals(AppRun.FILTER, penDown());
    }

    @Test
    public void signInAppInFrontAsksToSave() throws Exception {
        testing.inkStroke();
        testing.hosts.setForegroundApp("com.norletor.smartsignin");
        testing.awaitForegroundCheck("com.norletor.smartsignin");

        assertTrue(testing.run.window(R.id.okButton).isShown());
        assertNotSame(null, testing.run.window(R.id.neutralButton));
    }
}

package com.norletor.smartink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;

import com.norletor.boardtoolid.ToolType;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.smartink.audio.AudioControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.board.UpdateServiceHost;
import standin.smartink.AppRun;

/**
 * The service started as the board starts it, pen ink on the acetate with the
 * camera click, and closing it with Back: Save, Cancel and Discard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcetateRunTest {
    private AppTesting testing;

    @Before
    public void setUp() throws Exception {
        testing = new AppTesting();
        Bitmap screen = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        testing.hosts.board.inputFilter.setScreenContent(screen);
        testing.launch();
    }

    @After
    public void tearDown() {
        testing.close();
    }

    @Test
    public void startedServiceInstallsItsFilterOnAReadyWorkspace() throws Exception {
        assertNotNull(testing.hosts.board.inputFilter.getInputFilter());
        assertEquals(3, testing.annotations());
        assertFalse(testing.run.acetateWindow().isShown());
        assertFalse(testing.canvas().getIsShowing());
        assertTrue(testing.hosts.board.commandBar.getShownButtons().contains("button_pen_tool"));
    }

    @Test
    public void serviceDestroyedBeforeItsCanvasWindowIsReadyStopsCleanly() throws Exception {
        TouchListenerService service = Robolectric.buildService(TouchListenerService.class).get();
        service.onCreate();
        service.onDestroy();
        testing.run.passRealTime(1000);

        assertNull(AppTesting.field(service, "appDetector"));
    }

    @Test
    public void penInkShowsTheAcetateOverTheCaptureWhileFingersAndThePickerStripPass() throws Exception {
        assertEquals(Arrays.asList(AppRun.APP_IN_FRONT, AppRun.APP_IN_FRONT, AppRun.APP_IN_FRONT),
                testing.run.play(AppTesting.stroke(0, ToolType.Finger, 100, 100, 140, 140, 180, 180)));
        assertEquals(Arrays.asList(AppRun.APP_IN_FRONT, AppRun.APP_IN_FRONT, AppRun.APP_IN_FRONT),
                testing.run.play(AppTesting.stroke(0, ToolType.Pen, 100, 530, 140, 530, 180, 530)));
        assertFalse(testing.canvas().getIsShowing());

        List<String> went = testing.inkStroke();

        assertEquals(Arrays.asList(AppRun.FILTER, AppRun.FILTER, AppRun.APP_IN_FRONT, AppRun.FILTER, AppRun.FILTER, AppRun.FILTER), went);
        assertTrue(testing.run.acetateWindow().isShown());
        assertEquals(4, testing.annotations());
        Bitmap page = testing.page();
        assertEquals(Color.BLUE, page.getPixel(600, 300));
        assertEquals(Color.BLACK, page.getPixel(160, 130));
    }

    private ShadowSoundPool soundPool() throws ReflectiveOperationException {
        Field field = AudioControl.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(AudioControl.getInstance(testing.app)));
    }

    @Test
    public void showingTheAcetatePlaysTheCameraClick() throws Exception {
        ShadowSoundPool soundPool = soundPool();
        int before = soundPool.getResourcePlaybacks(R.raw.camera_click).size();

        testing.inkStroke();

        assertEquals(before + 1, soundPool.getResourcePlaybacks(R.raw.camera_click).size());
    }

    @Test
    public void onABSqBoardTheClickPlaysAfterTheSilenceWakesTheAudioDevice() throws Exception {
        ShadowSoundPool soundPool = soundPool();
        int before = soundPool.getResourcePlaybacks(R.raw.camera_click).size();
        int silences = soundPool.getResourcePlaybacks(R.raw.silence_100ms).size();
        testing.hosts.board.bSq.setBSq(true);
        // The app looks the board's service up once; this run's service answers from now on.
        ReflectionHelpers.setStaticField(BoardDetector.class, "sSettingsBSqService", null);
        try {
            testing.inkStroke();
            testing.run.pass(600);
        } finally {
            ReflectionHelpers.setStaticField(BoardDetector.class, "sSettingsBSqService", null);
        }

        assertEquals(silences + 1, soundPool.getResourcePlaybacks(R.raw.silence_100ms).size());
        assertEquals(before + 1, soundPool.getResourcePlaybacks(R.raw.camera_click).size());
    }

    @Test
    public void withoutTheUpdateServicePenInkStillShowsTheAcetate() throws Exception {
        testing.close();
        ReflectionHelpers.<Map<String, Object>>getStaticField(Class.forName("android.app.SystemServiceRegistry"),
                "SYSTEM_SERVICE_FETCHERS").remove(UpdateServiceHost.SERVICE_NAME);
        testing.launch();

        testing.inkStroke();

        assertTrue(testing.canvas().getIsShowing());
    }

    @Test
    public void backThenSaveWritesTheNotebookWithARecentShortcut() throws Exception {
        testing.inkStroke();
        assertTrue(testing.run.pressBack());
        assertTrue(testing.run.window(R.id.okButton).isShown());

        assertTrue(testing.run.tap(R.id.okButton));

        assertFalse(testing.canvas().getIsShowing());
        File[] notebooks = AppTesting.notebooks();
        assertEquals(1, notebooks.length);
        try (ZipFile zip = new ZipFile(notebooks[0])) {
            assertNotNull(zip.getEntry("imsmanifest.xml"));
            assertNotNull(zip.getEntry("images/background.jpeg"));
            assertNotNull(zip.getEntry("preview.png"));
            ZipEntry page = zip.getEntry("page0.svg");
            String svg = new String(zip.getInputStream(page).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(svg, svg.contains("<polyline"));
            assertTrue(svg, svg.contains("xlink:href=\"images/background.jpeg\""));
        }
        try (Cursor recent = testing.app.getContentResolver().query(HomeScreenContract.CONTENT_URI_RECENT, null, null, null, null);
             Cursor shortcut = testing.app.getContentResolver().query(HomeScreenContract.CONTENT_URI_SHORTCUTS, null, null, null, null)) {
            assertEquals(1, recent.getCount());
            assertTrue(shortcut.moveToFirst());
            assertEquals(notebooks[0].getName(), shortcut.getString(shortcut.getColumnIndexOrThrow("name")));
            assertEquals("application/x-norletor-notebook", shortcut.getString(shortcut.getColumnIndexOrThrow("mimeType")));
        }
    }

    @Test
    public void saveTappedTwiceDuringTheFadeSavesOnce() throws Exception {
        testing.inkStroke();
        testing.run.pressBack();
        View save = testing.run.window(R.id.okButton).findViewById(R.id.okButton);

        assertTrue(save.performClick());
        save.performClick();
        testing.run.pass(1000);

        assertEquals(1, AppTesting.notebooks().length);
        try (Cursor recent = testing.app.getContentResolver().query(HomeScreenContract.CONTENT_URI_RECENT, null, null, null, null)) {
            assertEquals(1, recent.getCount());
        }
    }

    @Test
    public void cancelReturnsToTheAcetateAndDiscardClosesIt() throws Exception {
        testing.inkStroke();
        testing.run.pressBack();
        assertTrue(testing.run.tap(R.id.cancelButton));
        assertNull(testing.run.window(R.id.okButton));
        assertTrue(testing.canvas().getIsShowing());

        testing.run.pressBack();
        assertTrue(testing.run.tap(R.id.neutralButton));

        assertFalse(testing.canvas().getIsShowing());
        assertFalse(testing.run.acetateWindow().isShown());
        assertEquals(0, AppTesting.notebooks().length);
        assertEquals(3, testing.annotations());
    }
}

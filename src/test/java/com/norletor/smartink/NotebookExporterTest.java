package com.norletor.smartink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.fendevio.protocol.LinePath;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.StrokeBegin;
import com.fendevio.protocol.StrokeEnd;
import com.norletor.homescreen.clientapi.HomeScreenContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import standin.smartink.AppHosts;

/**
 * The notebook a save writes without a background: its zip layout, the page's pen strokes scaled
 * to notebook units, and the home-screen shortcut rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookExporterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(ByteArrayOutputStream out, Message message) {
        out.write(message.buffer, message.index, message.length);
    }

    private static byte[] penAndTelepointerStrokes() {
        ByteArrayOutputStream ink = new ByteArrayOutputStream();
        write(ink, new StrokeBegin().setObjectKind(StrokeBegin.ObjectKind.TELEPOINTER).setT(5).setX(900).setY(900));
        write(ink, new LinePath().setDxy(100, 100));
        write(ink, new StrokeEnd().setDt(10));
        write(ink, new StrokeBegin().setObjectKind(StrokeBegin.ObjectKind.BLUE_PEN).setT(10).setX(4800).setY(1000).setNibSize(10));
        write(ink, new LinePath().setDxy(100, 0));
        write(ink, new StrokeEnd().setDt(10));
        return ink.toByteArray();
    }

    private long count(android.net.Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void penStrokesArePolylinesInNotebookUnitsAndTheShortcutGoesToRecentAndFavourites() throws Exception {
        AppHosts hosts = AppHosts.install(app);
        File dir = new File(app.getFilesDir(), "notes");
        String directory = dir.getAbsolutePath() + "/";
        Bitmap thumbnail = Bitmap.createBitmap(620, 360, Bitmap.Config.ARGB_8888);

        ContentValues shortcut = new NotebookExporter().exportAll(new ByteArrayInputStream(penAndTelepointerStrokes()),
                app, thumbnail, null, "Lesson", directory, true, 1041);

        assertEquals("content://vnd.smart.notebookplayer.local" + directory + "Lesson.notebook", shortcut.getAsString("uri"));
        assertEquals("Lesson.notebook", shortcut.getAsString("name"));
        assertFalse(new File(dir, "Lesson.notebook.updating").exists());
        try (ZipFile zip = new ZipFile(new File(dir, "Lesson.notebook"))) {
            assertNotNull(zip.getEntry("imsmanifest.xml"));
            assertNotNull(zip.getEntry("preview.png"));
            assertNull(zip.getEntry("images/background.jpeg"));
            String svg = new String(zip.getInputStream(zip.getEntry("page0.svg")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(svg, svg.startsWith("<svg height=\"600\" width=\"1067\""));
            assertFalse(svg, svg.contains("<image"));
            Matcher polyline = Pattern.compile("points=\"([^\"]*)\"").matcher(svg);
            assertTrue(polyline.find());
            String[] points = polyline.group(1).trim().split(" ");
            assertFalse(polyline.find());
            String[] first = points[0].split(",");
            String[] last = points[points.length - 1].split(",");
            assertEquals(80.54, Double.parseDouble(first[0]), 0.01);
            assertEquals(18.73, Double.parseDouble(first[1]), 0.01);
            assertEquals(82.41, Double.parseDouble(last[0]), 0.01);
            assertEquals(18.73, Double.parseDouble(last[1]), 0.01);
        }
        assertEquals(1, count(HomeScreenContract.CONTENT_URI_RECENT));
        assertEquals(1, count(HomeScreenContract.CONTENT_URI_FAVOURITES));

        hosts.board.persistenceStorage.put("iq_pro_launcher_enabled", "true");
        new NotebookExporter().exportAll(new ByteArrayInputStream(penAndTelepointerStrokes()),
                app, thumbnail, null, "Second", directory, false, 1041);
        assertTrue(new File(dir, "Second.notebook").exists());
        assertEquals(1, count(HomeScreenContract.CONTENT_URI_RECENT));
    }
}

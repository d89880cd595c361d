package com.norletor.smartink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.fendevio.protocol.LinePath;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.StrokeBegin;
import com.fendevio.protocol.StrokeEnd;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.sharedlobby.db.CachedEntryDirs;
import com.norletor.sharedlobby.db.LobbyTestStorage;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/**
 * A lobby entry shown through the showLobbyEntry broadcast is saved as a notebook in place of
 * the entry's old acetate, and opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowLobbyEntryTest {
    private static final Uri ENTRIES = Uri.parse("content://com.norletor.enw.kapp.whiteboard/entries");

    @Before
    public void setUp() {
        LobbyTestStorage.reset();
    }

    private static void write(ByteArrayOutputStream out, Message message) {
        out.write(message.buffer, message.index, message.length);
    }

    private AppTesting testing;

    @After
    public void tearDown() {
        testing.close();
    }

    @Test
    public void entryIsSavedAsANotebookAndOpened() throws Exception {
        testing = new AppTesting().launch();
        ContentResolver resolver = testing.app.getContentResolver();
        ContentValues entry = new ContentValues();
        entry.put("ShortDesc", "Chemistry");
        Uri entryUri = resolver.insert(ENTRIES, entry);
        long id = Long.parseLong(entryUri.getLastPathSegment());
        ByteArrayOutputStream ink = new ByteArrayOutputStream();
        write(ink, new StrokeBegin().setObjectKind(StrokeBegin.ObjectKind.RED_PEN).setT(1000).setX(2000).setY(2000).setNibSize(10));
        write(ink, new LinePath().setDxy(400, 300));
        write(ink, new StrokeEnd().setDt(40));
        try (OutputStream out = resolver.openOutputStream(Uri.withAppendedPath(entryUri, "content"), "w")) {
            out.write(ink.toByteArray());
        }
        Bitmap background = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.YELLOW);
        try (OutputStream out = resolver.openOutputStream(Uri.withAppendedPath(entryUri, "files/background"), "w")) {
            background.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LobbyTestStorage.idleAll();
        File entryDir = CachedEntryDirs.getInstance().findDirForEntry(id);
        try (FileWriter acetate = new FileWriter(new File(entryDir, ".Acetate"))) {
            acetate.write("Lab/Notes\n");
        }
        ContentValues oldShortcut = new ContentValues();
        oldShortcut.put("uri", entryUri.toString());
        resolver.insert(HomeScreenContract.CONTENT_URI_FAVOURITES, oldShortcut);

        testing.app.sendBroadcast(new Intent("com.norletor.smartink.showLobbyEntry").putExtra("lobbyEntryId", id));
        testing.run.pass(500);

        File notebook = new File(entryDir.getParentFile(), "Lab-Notes.notebook");
        assertTrue(notebook.exists());
        assertFalse(new File(entryDir, ".Acetate").exists());
        try (ZipFile zip = new ZipFile(notebook)) {
            String svg = new String(zip.getInputStream(zip.getEntry("page0.svg")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(svg, svg.contains("stroke=\"#ff0000\""));
        }
        try (Cursor shortcuts = resolver.query(HomeScreenContract.CONTENT_URI_SHORTCUTS, null, "uri = ?", new String[]{entryUri.toString()}, null);
             Cursor favourites = resolver.query(HomeScreenContract.CONTENT_URI_FAVOURITES, null, null, null, null)) {
            assertEquals(0, shortcuts.getCount());
            assertEquals(1, favourites.getCount());
        }
        Intent opened = shadowOf(testing.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/x-norletor-notebook", opened.getType());
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("Lab-Notes.notebook"));
        assertTrue(testing.run.window(R.id.got_it_button).isShown());
    }
}

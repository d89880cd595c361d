package com.norletor.sharedlobby.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.sharedlobby.db.LobbyTestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The lobby provider as clients reach it, through a ContentResolver on the manifest authority.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteLobbyContentProviderTest {
    private static final Uri BASE = Uri.parse("content://com.norletor.enw.kapp.whiteboard");
    private static final Uri ENTRIES = Uri.withAppendedPath(BASE, "entries");
    private static final Uri SETTINGS = Uri.withAppendedPath(BASE, "settings");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        LobbyTestStorage.reset();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insert(String description, long modified) {
        ContentValues values = new ContentValues();
        values.put("ShortDesc", description);
        values.put("ModifiedDate", modified);
        return resolver.insert(ENTRIES, values);
    }

    private void write(Uri uri, String text) throws IOException {
        try (OutputStream out = resolver.openOutputStream(uri, "w")) {
            out.write(text.getBytes("UTF-8"));
        }
        LobbyTestStorage.idleAll();
    }

    private String read(Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private void update(Uri entry, String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        resolver.update(entry, values, null, null);
    }

    @Test
    public void entriesAreStoredListedReadAndDeletedWithTheirFiles() throws IOException {
        long now = System.currentTimeMillis();
        Uri older = insert("Older board", now - 1000);
        Uri newer = insert("Newer board", now);
        assertEquals(ENTRIES + "/1", older.toString());

        try (Cursor list = resolver.query(ENTRIES, null, null, null, null)) {
            assertEquals(2, list.getCount());
            list.moveToFirst();
            assertEquals("Newer board", list.getString(list.getColumnIndex("ShortDesc")));
            assertEquals(100, list.getInt(list.getColumnIndex("contentProgress")));
            assertNotNull(list.getString(list.getColumnIndex("GroupName")));
        }

        write(Uri.withAppendedPath(newer, "content"), "strokes");
        write(Uri.withAppendedPath(newer, "thumbnail"), "png");
        write(Uri.withAppendedPath(newer, "files/background"), "jpeg");
        assertEquals("strokes", read(Uri.withAppendedPath(newer, "content")));
        assertEquals("png", read(Uri.withAppendedPath(newer, "thumbnail")));
        assertEquals("jpeg", read(Uri.withAppendedPath(newer, "files/background")));

        try (Cursor one = resolver.query(newer, null, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals(2, one.getLong(one.getColumnIndex("_id")));
            assertFalse(one.isNull(one.getColumnIndex("ThumbnailModifiedDate")));
        }

        assertEquals(1, resolver.delete(newer, null, null));
        try (Cursor gone = resolver.query(newer, null, null, null, null)) {
            assertEquals(0, gone.getCount());
        }
        try {
            read(Uri.withAppendedPath(newer, "content"));
            fail("content of a deleted entry");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void metadataIsUpsertedReadAndDeleted() {
        Uri metadata = Uri.withAppendedPath(insert("Board", 0), "metadata");
        ContentValues values = new ContentValues();
        values.put("name", "AppSource");
        values.put("value", "com.example.first");
        assertEquals(Uri.withAppendedPath(metadata, "AppSource"), resolver.insert(metadata, values));
        values.put("value", "com.example.second");
        resolver.insert(metadata, values);

        try (Cursor cursor = resolver.query(metadata, null, "name= ?", new String[]{"AppSource"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("com.example.second", cursor.getString(0));
        }
        try (Cursor apps = resolver.query(Uri.withAppendedPath(BASE, "entries_app"), null, null,
                new String[]{"%", "AppSource"}, null)) {
            assertTrue(apps.moveToFirst());
            assertEquals("Board", apps.getString(2));
            assertEquals("com.example.second", apps.getString(3));
        }

        assertEquals(1, resolver.delete(metadata, "name = 'AppSource'", null));
        try (Cursor cursor = resolver.query(metadata, null, "name= ?", new String[]{"AppSource"}, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(resolver.query(metadata, null, "value = 'x'", null, null));
    }

    @Test
    public void autosaveKeepsEditsApartUntilCommittedOrReverted() throws IOException {
        Uri entry = insert("Board", 0);
        Uri content = Uri.withAppendedPath(entry, "content");
        write(content, "saved");

        update(entry, "autosaveAction", 1);
        write(content, "draft");
        assertEquals("draft", read(content));
        update(entry, "autosaveAction", 3);
        assertEquals("saved", read(content));

        update(entry, "autosaveAction", 1);
        try (Cursor cursor = resolver.query(entry, null, null, null, null)) {
            cursor.moveToFirst();
            assertFalse(cursor.isNull(cursor.getColumnIndex("AutosaveModifiedDate")));
        }
        write(content, "final");
        update(entry, "autosaveAction", 2);
        assertEquals("final", read(content));

        // An entry made only for an autosave goes away when the autosave is reverted.
        Uri scratch = insert("Scratch", 0);
        update(scratch, "autosaveAction", 1);
        update(scratch, "autosaveAction", 3);
        try (Cursor cursor = resolver.query(scratch, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void transferReplacesContentOnlyWhenComplete() throws IOException {
        Uri entry = insert("Board", 0);
        Uri content = Uri.withAppendedPath(entry, "content");
        Uri transfer = Uri.withAppendedPath(entry, "content.transfer");
        write(content, "old");

        update(entry, "ExpectedContentSize", 10);
        try (OutputStream out = resolver.openOutputStream(transfer, "w")) {
            out.write("12345".getBytes("UTF-8"));
            out.flush();
            try (Cursor cursor = resolver.query(entry, null, null, null, null)) {
                cursor.moveToFirst();
                assertEquals(50, cursor.getInt(cursor.getColumnIndex("contentProgress")));
            }
        }
        LobbyTestStorage.idleAll();
        assertEquals("old", read(content));

        update(entry, "ExpectedContentSize", 10);
        write(transfer, "0123456789");
        assertEquals("0123456789", read(content));
    }

    @Test
    public void retentionSettingPurgesStaleEntries() {
        long day = TimeUnit.DAYS.toMillis(1);
        insert("Stale", System.currentTimeMillis() - 10 * day);
        insert("Recent", System.currentTimeMillis() - day);

        ContentValues setting = new ContentValues();
        setting.put("name", "RetentionPolicyDays");
        setting.put("value", 5);
        resolver.insert(SETTINGS, setting);
        try (Cursor list = resolver.query(ENTRIES, null, null, null, null)) {
            assertEquals(1, list.getCount());
            list.moveToFirst();
            assertEquals("Recent", list.getString(list.getColumnIndex("ShortDesc")));
        }

        // Reading one entry reopens the store; settings must still work afterwards.
        resolver.query(Uri.withAppendedPath(ENTRIES, "2"), null, null, null, null).close();
        setting.put("value", 0);
        assertEquals(1, resolver.update(SETTINGS, setting, null, null));
        try (Cursor settings = resolver.query(SETTINGS, null, "name= ?",
                new String[]{"RetentionPolicyDays"}, null)) {
            settings.moveToFirst();
            assertEquals(0, settings.getInt(settings.getColumnIndex("value")));
        }
        try (Cursor list = resolver.query(ENTRIES, new String[]{"count(*)"}, null, null, null)) {
            list.moveToFirst();
            assertEquals(0, list.getInt(0));
        }
    }

    @Test
    public void typesAndPathsFollowTheContract() throws IOException {
        Uri entry = insert("Board", 0);
        assertEquals("vnd.smart.lobby/entryList", resolver.getType(ENTRIES));
        assertEquals("vnd.smart.lobby/filterList", resolver.getType(Uri.withAppendedPath(BASE, "filters")));
        assertEquals("vnd.smart.lobby/whiteboard", resolver.getType(Uri.withAppendedPath(entry, "content")));
        assertEquals("vnd.smart.lobby/whiteboard", resolver.getType(Uri.withAppendedPath(entry, "content.transfer")));
        assertNull(resolver.getType(SETTINGS));

        try {
            resolver.openOutputStream(Uri.withAppendedPath(entry, "files/.."), "w");
            fail("a file name that leaves the entry folder");
        } catch (FileNotFoundException expected) {
        }
        Uri spaced = entry.buildUpon().appendPath("files").appendPath("my bg.png").build();
        write(spaced, "png");
        assertEquals("png", read(spaced));

        // Append mode adds to the content.
        write(Uri.withAppendedPath(entry, "content"), "ab");
        try (OutputStream out = resolver.openOutputStream(Uri.withAppendedPath(entry, "content"), "wa")) {
            out.write("cd".getBytes("UTF-8"));
        }
        assertEquals("abcd", read(Uri.withAppendedPath(entry, "content")));
    }
}

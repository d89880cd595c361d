package com.norletor.sharedlobby.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.LobbyEntryListener;
import com.norletor.sharedlobby.R;
import com.norletor.sharedlobby.cpi.ContentProviderLobby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * SQLiteBackedLobby in-process over the store, the grouping cursors, and the files migration.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteBackedLobbyTest {
    private Context context;

    @Before
    public void setUp() {
        LobbyTestStorage.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static String text(InputStream in) throws IOException {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void lobbyCreatesEntriesThatReadAndWriteTheirFiles() throws IOException {
        List<LobbyEntry> opened = new ArrayList<>();
        SQLiteBackedLobby lobby = new SQLiteBackedLobby(context, opened::add);
        List<String> heard = new ArrayList<>();
        lobby.registerChangeListener(new LobbyEntryListener() {
            @Override
            public void entriesUpdated() {
            }

            @Override
            public void entryDeleted(long id) {
            }

            @Override
            public void entryUpdated(LobbyEntry entry, UpdatedField field) {
                heard.add(entry.getDescription());
            }
        });

        LobbyEntry entry = lobby.createEntry("Board");
        assertEquals("Board", entry.getDescription());
        assertTrue(entry.writeContent(new ByteArrayInputStream("ink".getBytes("UTF-8"))));
        assertEquals(List.of("Board"), heard);
        assertTrue(entry.writeStreamToFile(new ByteArrayInputStream("bg".getBytes("UTF-8")), "background"));
        assertFalse(entry.writeStreamToFile(new ByteArrayInputStream(new byte[1]), "../escape"));
        entry.writeMetadata("AppSource", "com.example");
        entry.setPath("math/algebra");

        LobbyEntry again = lobby.queryEntry(entry.getID());
        assertEquals("ink", text(again.getContent()));
        assertEquals("bg", text(again.getFileStream("background")));
        assertEquals("com.example", again.readMetadata("AppSource"));
        assertEquals("math/algebra", again.getPath());
        assertEquals(1, lobby.queryEntryCount());
        assertEquals("algebra", lobby.querySubDirectories("math").next());

        try (OutputStream out = again.writeContent(4)) {
            out.write("ab".getBytes("UTF-8"));
            assertEquals(50, again.getContentProgress());
            out.write("cd".getBytes("UTF-8"));
        }
        assertEquals("abcd", text(again.getContent()));

        assertTrue(again.beginAutosave());
        assertTrue(lobby.queryEntry(entry.getID()).isAutosave());
        again.revertAutosave();
        assertFalse(again.isAutosave());

        lobby.openEntry(again, null);
        assertSame(again, opened.get(0));

        lobby.setRetentionPolicyDays(7);
        assertEquals(7, lobby.getRetentionPolicyDays());
        lobby.deleteAllEntries();
        assertEquals(0, lobby.queryEntryCount());
        assertNull(lobby.queryEntry(entry.getID()));
    }

    @Test
    public void cursorsAreGroupedByMonthOrByName() {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "ShortDesc", "GroupName", "ModifiedDate"});
        Calendar march = Calendar.getInstance();
        march.set(2023, Calendar.MARCH, 15);
        rows.addRow(new Object[]{1, "apple", null, march.getTimeInMillis()});
        rows.addRow(new Object[]{2, "", "kept", march.getTimeInMillis()});
        rows.addRow(new Object[]{3, "zebra", null, march.getTimeInMillis()});

        Cursor byMonth = new DateBasedGroupingCursorWrapper(context, rows);
        int group = byMonth.getColumnIndex("GroupName");
        byMonth.moveToFirst();
        assertEquals("March 2023", byMonth.getString(group));
        assertEquals(Cursor.FIELD_TYPE_STRING, byMonth.getType(group));

        Cursor byName = new NameBasedGroupingCursorWrapper(context, byMonth);
        byName.moveToFirst();
        assertEquals("A-F", byName.getString(group));
        byName.moveToNext();
        assertEquals(context.getString(R.string.group_name_other), byName.getString(group));
        byName.moveToLast();
        assertEquals("T-Z", byName.getString(group));

        // A projection without the group column passes through.
        MatrixCursor count = new MatrixCursor(new String[]{"count(*)"});
        count.addRow(new Object[]{3});
        Cursor counted = new DateBasedGroupingCursorWrapper(context, count);
        counted.moveToFirst();
        assertEquals(3, counted.getInt(0));

        // A row without ModifiedDate keeps its stored group.
        MatrixCursor stored = new MatrixCursor(new String[]{"GroupName"});
        stored.addRow(new Object[]{"kept"});
        Cursor kept = new DateBasedGroupingCursorWrapper(context, stored);
        kept.moveToFirst();
        assertEquals("kept", kept.getString(0));
    }

    @Test
    public void filesMigrationMovesEntryFoldersAndWritesMetaFiles() throws IOException {
        ContentProviderLobby lobby = new ContentProviderLobby(context,
                Uri.parse("content://com.norletor.enw.kapp.whiteboard"));
        LobbyEntry entry = lobby.createEntry("Board");
        entry.writeMetadata("AppSource", "com.example.app");
        // An entry whose meta-file cannot be written yet is taken again on the next run.
        LobbyEntry later = lobby.createEntry("Later");
        later.writeMetadata("AppSource", "com.example.app");
        File blocked = new File(LobbySQLiteStore.getSmartFilesDir(), "files/." + later.getID() + "/meta");
        blocked.mkdirs();
        File oldDir = new File(context.getFilesDir(), Long.toString(entry.getID()));
        File laterDir = new File(context.getFilesDir(), Long.toString(later.getID()));
        for (File dir : new File[]{oldDir, laterDir}) {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "content"))) {
                out.write("old ink".getBytes("UTF-8"));
            }
        }

        WBFilesMigration.migrate(context);
        assertFalse(context.getSharedPreferences("WBFilesMigration", Context.MODE_PRIVATE)
                .getBoolean("WBFilesMigration", false));
        blocked.delete();
        WBFilesMigration.migrate(context);

        assertFalse(new File(oldDir, "content").exists());
        File newDir = new File(LobbySQLiteStore.getSmartFilesDir(), "files/." + entry.getID());
        assertTrue(new File(newDir, "content").exists());
        File meta = new File(newDir, MetaFileHelper.META_FILE_NAME);
        assertTrue(text(new java.io.FileInputStream(meta)).contains("AppSource=com.example.app"));
        assertEquals("old ink", text(entry.getContent()));
        assertTrue(context.getSharedPreferences("WBFilesMigration", Context.MODE_PRIVATE)
                .getBoolean("WBFilesMigration", false));
    }
}

package com.norletor.sharedlobby.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.norletor.sharedlobby.GroupingType;
import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.LobbyEntryListener;
import com.norletor.sharedlobby.LobbyFilter;
import com.norletor.sharedlobby.db.LobbyTestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The provider's client classes, as the app and the lobby screen use them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderLobbySourceTest {
    private static final Uri BASE = Uri.parse("content://com.norletor.enw.kapp.whiteboard");

    private Context context;
    private ContentProviderLobby lobby;
    private ContentProviderLobbySource source;

    @Before
    public void setUp() {
        LobbyTestStorage.reset();
        context = RuntimeEnvironment.getApplication();
        lobby = new ContentProviderLobby(context, BASE);
        source = new ContentProviderLobbySource(context, BASE);
    }

    private static List<String> descriptions(Iterator<LobbyEntry> entries) {
        List<String> result = new ArrayList<>();
        while (entries.hasNext()) {
            result.add(entries.next().getDescription());
        }
        return result;
    }

    private static String text(InputStream in) throws IOException {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void sourceListsFiltersAndHearsChanges() throws IOException {
        List<String> heard = new ArrayList<>();
        source.registerChangeListener(new LobbyEntryListener() {
            @Override
            public void entriesUpdated() {
                heard.add("entries");
            }

            @Override
            public void entryDeleted(long id) {
                heard.add("deleted " + id);
            }

            @Override
            public void entryUpdated(LobbyEntry entry, UpdatedField field) {
                heard.add(entry.getDescription() + " " + field);
            }
        });

        LobbyEntry first = lobby.createEntry("Math notes");
        lobby.createEntry("Physics notes");
        lobby.createEntry("History");
        // A new entry is announced once its content has arrived.
        try (OutputStream out = first.writeContent(3)) {
            out.write("abc".getBytes("UTF-8"));
        }
        LobbyTestStorage.idleAll();
        assertTrue(heard.toString(), heard.contains("entries"));

        first.setDescription("Math lesson");
        LobbyTestStorage.idleAll();
        assertTrue(heard.toString(), heard.contains("Math lesson FullEntry"));

        assertEquals(3, lobby.queryEntryCount());
        assertEquals(2, descriptions(source.queryItemList(new LobbyFilter("ShortDesc", "e"))).size());
        assertEquals(List.of("Physics notes"), descriptions(source.queryItemList(
                new LobbyFilter("ShortDesc", "Phys", LobbyFilter.MatchingBehavior.STARTS_WITH))));
        assertEquals(List.of("History"), descriptions(source.queryItemList(
                new LobbyFilter("ShortDesc", "History", LobbyFilter.MatchingBehavior.EXACT))));
        assertEquals(List.of("History", "Math lesson", "Physics notes"),
                descriptions(source.queryItemList(null, GroupingType.NAME)));

        LobbyEntry item = source.queryItem(first.getID());
        assertEquals("abc", text(item.getContent()));
        source.deleteEntry(first.getID());
        LobbyTestStorage.idleAll();
        assertTrue(heard.toString(), heard.contains("deleted " + first.getID()));
        assertNull(source.queryItem(first.getID()));
    }

    @Test
    public void entriesReadAndWriteThroughTheProvider() throws Exception {
        LobbyEntry created = lobby.createEntry("Board");
        assertTrue(created.beginAutosave());
        assertTrue(created.isAutosave());
        created.commitAutosave();
        assertFalse(created.isAutosave());
        created.writeMetadata("AppSource", "com.example");
        assertEquals("com.example", created.readMetadata("AppSource"));

        LobbyEntry entry = source.queryItem(created.getID());
        assertEquals("Board", entry.getDescription());
        assertTrue(entry.writeContent(new ByteArrayInputStream("ink".getBytes("UTF-8"))));
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        assertTrue(entry.writeThumbnail(red));
        assertTrue(entry.writeImageToFile(red, "page0.png"));
        LobbyTestStorage.idleAll();

        LobbyEntry again = source.queryItem(created.getID());
        assertEquals("ink", text(again.getContent()));
        // Written again, the content is replaced.
        assertTrue(again.writeContent(new ByteArrayInputStream("v2".getBytes("UTF-8"))));
        assertEquals("v2", text(again.getContent()));
        assertNotNull(again.getThumbnail(2, 2));
        assertNotNull(again.getImageFromFile("page0.png"));
        assertNull(again.getImageFromFile("missing.png"));
        assertTrue(again.getThumbnailTimestamp() > 0);
        assertEquals("com.example", again.readMetadata("AppSource"));
        assertEquals(100, again.getContentProgress());

        lobby.setRetentionPolicyDays(30);
        assertEquals(30, lobby.getRetentionPolicyDays());

        assertTrue(lobby.queryEntry(created.getID()).delete());
        assertNull(source.queryItem(created.getID()));
    }

    @Test
    public void subDirectoriesAreTheFirstSegmentsBelowAPath() {
        lobby.createEntry("a").setPath("math/algebra/one");
        lobby.createEntry("b").setPath("math/geometry");
        lobby.createEntry("c").setPath("history");
        List<String> dirs = new ArrayList<>();
        source.querySubDirectories("math").forEachRemaining(dirs::add);
        dirs.sort(null);
        assertEquals(List.of("algebra", "geometry"), dirs);
    }
}

package com.norletor.sharedlobby.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyContentProviderUtilsTest {
    private static final Uri BASE = Uri.parse("content://com.norletor.enw.kapp.whiteboard");

    @Test
    public void entryUrisAreFoundBackFromTheirChildren() {
        Uri entry = LobbyContentProviderUtils.entryUriFromBaseUri(BASE, 42);
        Uri thumbnail = LobbyContentProviderUtils.thumbnailURIFromEntryURI(entry);
        Uri file = LobbyContentProviderUtils.fileUriFromEntryUri(entry, "page.png");

        assertEquals(Long.valueOf(42), LobbyContentProviderUtils.findParentEntryID(BASE, entry));
        assertEquals(Long.valueOf(42), LobbyContentProviderUtils.findParentEntryID(BASE, file));
        assertEquals(entry, LobbyContentProviderUtils.findParentEntryUri(BASE, thumbnail));
        assertTrue(LobbyContentProviderUtils.isThumbnailURI(thumbnail));
        assertNull(LobbyContentProviderUtils.findParentEntryID(BASE,
                LobbyContentProviderUtils.settingsUriFromBaseUri(BASE)));
        assertNull(LobbyContentProviderUtils.findParentEntryID(BASE,
                BASE.buildUpon().appendPath("entries").appendPath("x").build()));
    }

    @Test
    public void metadataNameIsReadFromQuotedValueOrFirstArgument() {
        assertEquals("title",
                LobbyContentProviderUtils.parseMetadataFieldName("name = 'title'", null));
        assertEquals("author", LobbyContentProviderUtils.parseMetadataFieldName(
                "name= ?", new String[]{"author"}));
        assertNull(LobbyContentProviderUtils.parseMetadataFieldName("name = ?", new String[0]));
        assertNull(LobbyContentProviderUtils.parseMetadataFieldName("value = 'x'", null));
        assertNull(LobbyContentProviderUtils.parseMetadataFieldName(null, null));
    }
}

package com.norletor.bindings.cwbdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class UuidProviderImplTest {
    @Before
    public void setUp() {
        Engine.install();
    }

    @Test
    public void idsMapBothWaysAndSurviveTheSavedState() {
        UuidProvider provider = new UuidProviderImpl();
        UUID annotation = provider.getOrCreateUuid("annotation.7");
        assertEquals(annotation, provider.getOrCreateUuid("annotation.7"));
        assertEquals("annotation.7", provider.getNotebookId(annotation));
        UUID page = UUID.randomUUID();
        String pageId = provider.getOrCreateNotebookId(page, "page.");
        assertTrue(pageId.startsWith("page."));
        assertEquals(pageId, provider.getOrCreateNotebookId(page));
        UUID group = UUID.randomUUID();
        provider.registerUuidAndNotebookId(group, "group.1");
        provider.removeByNotebookId("annotation.7");
        assertNull(provider.getUuid("annotation.7"));

        UuidProvider restored = new UuidProviderImpl(provider.saveState());
        assertEquals(page, restored.getUuid(pageId));
        assertEquals("group.1", restored.getNotebookId(group));
        assertNull(restored.getNotebookId(annotation));
        assertNotEquals(annotation, restored.getOrCreateUuid("annotation.7"));
    }
}

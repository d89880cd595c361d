package com.norletor.bindings.notebookdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.cwbdocument.RectangleParameters;
import com.norletor.bindings.cwbdocument.UuidProviderImpl;
import com.norletor.bindings.iqnotebookdocument.ReadWriteNotebookDocument;
import com.norletor.bindings.notebookdocument.common.v1.MetadataPageFactory;
import com.norletor.bindings.notebookdocument.cwb.v1.NotebookPageFactory;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class NotebookAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Engine.install();
    }

    private static UUID addPage(ReadWriteNotebookDocument document, String title) throws Exception {
        PageRecordHandle page = CwbPageRecordHandleKt.createPageRecordHandle(RecordVersion.V1);
        page.setTitle(title);
        page.setSize(new SizeD(800, 450));
        UUID pageId = page.getId();
        document.setPage(page).get();
        return pageId;
    }

    @Test
    public void opensANotebookReportsItsPagesAndLoadsOneIntoAPageFactory() throws Exception {
        String path = new File(folder.getRoot(), "two pages.notebook").getPath();
        ReadWriteNotebookDocument document = new ReadWriteNotebookDocument();
        document.open(path, "").get();
        addPage(document, "Cover");
        UUID second = addPage(document, "Sums");
        AnnotationRecordHandle box = new CwbAnnotationRecordFactory().createRectangleAnnotationRecord(RecordVersion.V1, new RectangleParameters(new SizeD(900, 100), new Pen(Color.RED, 3f), null));
        UUID boxId = box.getId();
        document.setPageAnnotation(second, box).get();
        document.saveTo(path).get();
        document.dispose();

        UuidProviderImpl ids = new UuidProviderImpl();
        NotebookAdapter adapter = new NotebookAdapter();
        File workDir = new File(folder.getRoot(), "work");
        assertTrue(adapter.open(path, workDir.getPath(), ids));
        PageGroupsDescriptor groups = adapter.getPageGroupsDescriptor();
        assertEquals(1, groups.getPageGroupCount());
        assertEquals(2, groups.getPageCountInGroup(0));
        assertEquals(second, adapter.getPageId(0, 1));

        try (NotebookPageFactory factory = (NotebookPageFactory) adapter.createPageFactory()) {
            assertTrue(adapter.loadPage(0, 1, PageLayer.All, factory));
            assertEquals(second, factory.getPageId());
            assertEquals("Sums", factory.getTitle());
            assertEquals(800, factory.getWidth());
            assertEquals(second, ids.getUuid(factory.getNotebookPageId()));
            assertEquals(900, factory.getCanvasBounds().right, 0);
            long[] foreground = factory.takeOwnershipForegroundRecords();
            assertEquals(1, foreground.length);
            assertEquals(boxId, new CwbAnnotationRecordHandle(foreground[0], RecordVersion.V1).getId());
            assertEquals(0, factory.takeOwnershipForegroundRecords().length);
            assertFalse(adapter.loadPage(0, 2, PageLayer.All, factory));
        }
        adapter.close();

        // A page of the extracted notebook read on its own, as the working directory holds it.
        try (SinglePageAdapter single = new SinglePageAdapter(); MetadataPageFactory metadata = new MetadataPageFactory()) {
            assertTrue(single.loadPage(workDir.getPath(), "", "pages/" + second + ".json", PageLayer.All, metadata, new HashMap<>()));
            assertEquals("Sums", metadata.getPageTitle());
            assertEquals(450, metadata.getPageHeight());
        }
    }

    @Test
    public void aFailedOpenMayBeRetriedButAnOpenNotebookStaysTheAdaptersOnly() throws Exception {
        String path = new File(folder.getRoot(), "later.notebook").getPath();
        String workDir = new File(folder.getRoot(), "work").getPath();
        NotebookAdapter adapter = new NotebookAdapter();
        assertThrows(IllegalStateException.class, adapter::getTitle);
        assertFalse(adapter.open(path, workDir));
        assertTrue(adapter.getLastError().contains("later.notebook"));

        ReadWriteNotebookDocument document = new ReadWriteNotebookDocument();
        document.open(path, "").get();
        document.saveTo(path).get();
        assertTrue(adapter.open(path, workDir));
        assertThrows(IllegalStateException.class, () -> adapter.open(path, workDir));
        adapter.close();
        assertThrows(IllegalStateException.class, () -> adapter.getPageGroupsDescriptor());
    }
}

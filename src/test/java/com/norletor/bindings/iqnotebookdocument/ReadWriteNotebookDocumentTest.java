package com.norletor.bindings.iqnotebookdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandleKt;
import com.norletor.bindings.cwbdocument.EllipseParameters;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.cwbdocument.SolidBrush;
import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutline;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.cwbloader.mnemosyne.PageDescription;
import com.norletor.bindings.smartgraphictypes.PointD;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class ReadWriteNotebookDocumentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Engine.install();
    }

    @Test
    public void aPageWithItsStyleAndAnnotationIsSavedAndOpenedAgain() throws Exception {
        String path = new File(folder.getRoot(), "lesson.notebook").getPath();
        ReadWriteNotebookDocument writer = new ReadWriteNotebookDocument();
        assertEquals(ErrorCode.NoError, writer.open(path, "").get());

        PageStyleRecordHandle style = CwbPageStyleRecordHandleKt.createPageStyleRecordHandle(RecordVersion.V1);
        style.setBackground(new SolidBrush(Color.YELLOW));
        UUID styleId = style.getId();
        assertEquals(ErrorCode.NoError, writer.setStyle(style).get());
        PageRecordHandle page = CwbPageRecordHandleKt.createPageRecordHandle(RecordVersion.V1);
        page.setTitle("Fractions");
        page.setSize(new SizeD(1067, 600));
        page.setStyleId(styleId);
        UUID pageId = page.getId();
        CompletableFuture<ErrorCode> pageSet = writer.setPage(page);
        assertTrue(pageSet.isDone());
        assertEquals(ErrorCode.NoError, pageSet.get());
        AnnotationRecordHandle circle = new CwbAnnotationRecordFactory().createEllipseAnnotationRecord(RecordVersion.V1, new EllipseParameters(new PointD(20, 20), new Pen(Color.BLUE, 2f)));
        UUID circleId = circle.getId();
        assertEquals(ErrorCode.NoError, writer.setPageAnnotation(pageId, circle).get());
        assertEquals(ErrorCode.PageNotFoundError, writer.setPageTitle(UUID.randomUUID(), "none").get());
        assertTrue(writer.saveTo(path).get().getResult());
        assertEquals(ErrorCode.NoError, writer.close().get());
        writer.dispose();

        ReadOnlyNotebookDocument reader = new ReadOnlyNotebookDocument();
        assertEquals(ErrorCode.NoError, reader.open(path, "").get());
        DocumentOutline outline = reader.getDocumentOutline().get().getResult();
        assertEquals(1, outline.getGroups().size());
        assertEquals(pageId, outline.getGroups().get(0).getPages().get(0).getPageId());
        assertEquals("Fractions", outline.getGroups().get(0).getPages().get(0).getTitle());

        PageDescription description = reader.getPage(pageId).get().getResult();
        assertEquals("Fractions", description.getTitle());
        assertEquals(1067, description.getPageBounds().right, 0);
        assertEquals(styleId, description.takePageRecord().getStyleId());
        List<AnnotationRecordHandle> foreground = description.takeForegroundAnnotations();
        assertEquals(1, foreground.size());
        assertEquals(circleId, foreground.get(0).getId());
        SolidBrush background = (SolidBrush) description.takePageStyleRecord().getBackground();
        assertEquals(1f, background.green(), 0);
        assertEquals(0f, background.blue(), 0);
        assertEquals(ErrorCode.PageIndexOutOfRange, reader.getPage(0, 1).get().getError());
    }

    @Test
    public void disposedDocumentsAndClosedFuturesRefuseCalls() throws Exception {
        ReadWriteNotebookDocument document = new ReadWriteNotebookDocument();
        FutureErrorCode opened = (FutureErrorCode) document.open(new File(folder.getRoot(), "new.notebook").getPath(), "");
        assertThrows(IllegalStateException.class, () -> opened.cancel(true));
        opened.close();
        assertThrows(IllegalStateException.class, opened::get);
        assertEquals(ErrorCode.DocumentOpenedError, document.open(new File(folder.getRoot(), "new.notebook").getPath(), "").get());
        document.dispose();
        assertThrows(IllegalStateException.class, () -> document.deletePage(UUID.randomUUID()));
        assertThrows(IllegalStateException.class, document::getDocumentOutline);
    }
}

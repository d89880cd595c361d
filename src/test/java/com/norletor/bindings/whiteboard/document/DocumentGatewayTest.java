package com.norletor.bindings.whiteboard.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandleKt;
import com.norletor.bindings.cwbdocument.GradientAlphaBrush;
import com.norletor.bindings.cwbdocument.GradientType;
import com.norletor.bindings.cwbdocument.ImageParameters;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.cwbdocument.RectangleParameters;
import com.norletor.bindings.cwbdocument.SolidBrush;
import com.norletor.bindings.cwbdocument.TextParameters;
import com.norletor.bindings.cwbdocument.animation.FlyDirection;
import com.norletor.bindings.cwbdocument.animation.FlyIn;
import com.norletor.bindings.cwbdocument.animation.Repeats;
import com.norletor.bindings.cwbdocument.animation.StartEvent;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.WhiteboardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class DocumentGatewayTest {
    private final List<String> changes = new ArrayList<>();
    private IWhiteboard whiteboard;
    private IDocumentGateway gateway;

    @Before
    public void setUp() throws Exception {
        Engine.install();
        whiteboard = WhiteboardFactory.createWhiteboardWithCustomMethodRunner(Runnable::run);
        gateway = whiteboard.getDocument().getDocumentGateway();
        whiteboard.getDocument().setDocumentChangedListener(new IDocumentChangedListener() {
            @Override
            public void onDocumentChanged(UUID documentId, UUID pageId, UUID annotationId, IAnnotationChangeHint changeHint, AnnotationRecordHandle newAnnotation) {
                changes.add((changeHint.isAdded() ? "added " : changeHint.isModified() ? "modified " : "removed ") + annotationId);
            }

            @Override
            public void onDocumentChanged(UUID documentId, UUID pageId, IPageMetadataChangeHint changeHint, PageRecordHandle newPage) {
                changes.add("page " + newPage.getTitle());
            }
        }).get();
    }

    @Test
    public void recordsInsertedThroughTheGatewayComeBackAndChange() throws Exception {
        PageStyleRecordHandle style = CwbPageStyleRecordHandleKt.createPageStyleRecordHandle(RecordVersion.V1);
        UUID styleId = style.getId();
        style.setBackground(new SolidBrush(Color.BLUE));
        gateway.insertPageStyleRecord(style).get();
        PageRecordHandle page = CwbPageRecordHandleKt.createPageRecordHandle(RecordVersion.V1);
        UUID pageId = page.getId();
        page.setTitle("page_1");
        page.setSize(new SizeD(1920, 1080));
        page.setStyleId(styleId);
        gateway.insertPageRecord(page, false).get();

        assertTrue(gateway.pageStyleRecordExists(styleId).get());
        assertEquals(1f, ((SolidBrush) gateway.getPageStyleRecord(styleId).get().getBackground()).blue(), 0);
        PageRecordHandle pageBack = gateway.getPageRecord(pageId).get();
        assertEquals("page_1", pageBack.getTitle());
        assertEquals(1080, pageBack.getSize().height, 0);
        assertEquals(styleId, pageBack.getStyleId());

        CwbAnnotationRecordFactory factory = new CwbAnnotationRecordFactory();
        AnnotationRecordHandle rectangle = factory.createRectangleAnnotationRecord(RecordVersion.V1, new RectangleParameters(new SizeD(200, 100), new Pen(0, 0f),
                new GradientAlphaBrush(0x80000000, 0x00ABABAB, GradientType.LinearHorizontal, 0.5f, 0f)));
        rectangle.setOpacity(0.5f);
        rectangle.translate(100, 0);
        rectangle.setFlippedHorizontally(true);
        rectangle.setAnimation(new FlyIn(500, StartEvent.PageEntered, Repeats.Count, 1, FlyDirection.Left));
        UUID rectangleId = rectangle.getId();
        gateway.insertAnnotationRecord(rectangle.clone(), pageId, false).get();
        AnnotationRecordHandle text = factory.createTextAnnotationRecord(RecordVersion.V2, new TextParameters(new SizeD(300, 50), null, new SizeD(100, 20), "a<b", 0x119F5F, "Arial", 20.0, "bold"));
        gateway.insertAnnotationRecord(text.clone(), pageId, false).get();

        AnnotationRecordHandle back = gateway.getAnnotationRecord(pageId, rectangleId).get();
        assertEquals(0.5f, back.getOpacity(), 0);
        assertTrue(back.getFlippedHorizontally());
        assertEquals(FlyDirection.Left, ((FlyIn) back.getAnimation()).flyDirection());
        assertEquals(2, gateway.getAnnotationList(pageId, new UUID[]{rectangleId, text.getId()}).get().size());

        rectangle.setOpacity(0.25f);
        gateway.updateAnnotationRecord(rectangle.clone(), pageId, false).get();
        assertEquals(0.25f, gateway.getAnnotationRecord(pageId, rectangleId).get().getOpacity(), 0);
        gateway.removeAnnotationRecord(rectangleId, pageId, false).get();
        AnnotationRecordHandle removed = gateway.getAnnotationRecord(pageId, rectangleId).get();
        assertThrows(IllegalStateException.class, removed::getOpacity);

        List<String> requested = new ArrayList<>();
        gateway.setImageLoadingListener(result -> {
            requested.add(result.getImageResouceId() + " " + result.getImageSize().x);
            result.setPixels(new PixelBuffer(4 * 4 * 4));
        }).get();
        UUID imageId = UUID.randomUUID();
        AnnotationRecordHandle image = factory.createImageAnnotationRecord(RecordVersion.V1, new ImageParameters(imageId, new SizeD(4, 4)));
        UUID imageRecordId = image.getId();
        gateway.insertAnnotationRecord(image, pageId, false).get();
        assertEquals(List.of(imageId + " 4.0"), requested);

        assertEquals(List.of("page page_1", "added " + rectangleId, "added " + text.getId(), "modified " + rectangleId, "removed " + rectangleId, "added " + imageRecordId), changes);
        assertFalse(gateway.removePageStyle(UUID.randomUUID()).get());
    }
}

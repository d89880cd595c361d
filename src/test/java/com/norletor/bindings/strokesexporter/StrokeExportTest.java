package com.norletor.bindings.strokesexporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.fendevio.protocol.LinePath;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.StrokeBegin;
import com.fendevio.protocol.StrokeEnd;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.kappprotocol.FactoryCreator;
import com.norletor.bindings.kappprotocol.ISnapshotFactory;
import com.norletor.bindings.kappprotocol.ISnapshotLoader;
import com.norletor.bindings.whiteboard.DirectAccessBitmapFactory;
import com.norletor.bindings.whiteboard.IStrokeHistory;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.StrokeHistoryFactory;
import com.norletor.bindings.whiteboard.WhiteboardFactory;
import com.norletor.bindings.whiteboard.document.IDocumentGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class StrokeExportTest {
    private IWhiteboard whiteboard;
    private IDocumentGateway gateway;
    private UUID pageId;

    @Before
    public void setUp() throws Exception {
        Engine.install();
        whiteboard = WhiteboardFactory.createWhiteboardWithCustomMethodRunner(Runnable::run);
        gateway = whiteboard.getDocument().getDocumentGateway();
        PageRecordHandle page = CwbPageRecordHandleKt.createPageRecordHandle(RecordVersion.V1);
        pageId = page.getId();
        gateway.insertPageRecord(page, false).get();
    }

    /**
     * A stroke from (x, y) through the given steps, in ink protocol units (0.1 mm).
     */
    private static void stroke(ByteArrayOutputStream out, int objectKind, int argb, int x, int y, int... steps) {
        StrokeBegin begin = new StrokeBegin().setObjectKind(objectKind).setT(1000).setX(x).setY(y).setArgb(argb);
        write(out, StrokeBegin.ObjectKind.isPen(objectKind) ? begin.setNibSize(4) : begin);
        for (int i = 0; i < steps.length; i += 2) {
            write(out, new LinePath().setDxy(steps[i], steps[i + 1]));
        }
        write(out, new StrokeEnd().setDt(50));
    }

    private static void write(ByteArrayOutputStream out, Message message) {
        out.write(message.buffer, message.index, message.length);
    }

    private static List<Message> messages(byte[] bytes) {
        List<Message> messages = new ArrayList<>();
        Message.deserialize(bytes, 0, bytes.length, messages);
        return messages;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void pageStrokesImportExportAndPreview() throws Exception {
        ByteArrayOutputStream kapp = new ByteArrayOutputStream();
        stroke(kapp, StrokeBegin.ObjectKind.RED_PEN, 0xFFFF0000, 1000, 1000, 500, 200, 1500, 200);
        byte[] padded = new byte[kapp.size() + 16];
        System.arraycopy(kapp.toByteArray(), 0, padded, 0, kapp.size());

        StrokeImporter importer = new StrokeImporter();
        long[] records = importer.getStrokeRefsFromKappStreamBytes(padded);
        importer.dispose();
        assertEquals(1, records.length);
        gateway.insertAnnotationRecord(new CwbAnnotationRecordHandle(records[0], RecordVersion.V1), pageId, false).get();

        byte[] exported = new StrokeExporter().convertAnnotListToStrokes(gateway.getAnnotationRecords(pageId).get());
        List<Message> messages = messages(exported);
        assertEquals(4, messages.size());
        StrokeBegin begin = (StrokeBegin) messages.get(0);
        assertEquals(0xFFFF0000, begin.argb());
        assertEquals(1000, begin.x(), 1);
        assertEquals(4, begin.nibSize());
        assertEquals(1500, ((LinePath) messages.get(2)).dx(), 1);
        assertTrue(messages.get(3) instanceof StrokeEnd);

        Bitmap preview = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        assertTrue(whiteboard.getPagePreview().generateCanvasImage(pageId, new RectF(0, 0, 400, 200), DirectAccessBitmapFactory.instance().createBitmap(preview)).get());
        whiteboard.getPagePreview().finishCanvasImageGeneration().get();
        assertEquals(Color.RED, preview.getPixel(130, 130));
        assertEquals(Color.WHITE, preview.getPixel(300, 20));
    }

    @Test
    public void snapshotKeyFrameLeavesOutErasedStrokes() throws Exception {
        ByteArrayOutputStream kapp = new ByteArrayOutputStream();
        stroke(kapp, StrokeBegin.ObjectKind.BLUE_PEN, 0, 1000, 1000, 400, 0);
        stroke(kapp, StrokeBegin.ObjectKind.BLACK_PEN, 0, 1000, 3000, 400, 0);
        stroke(kapp, StrokeBegin.ObjectKind.FINGER_ERASER, 0, 1200, 900, 0, 200);

        ISnapshotFactory factory = FactoryCreator.CreateSnapshotFactory();
        ISnapshotLoader loader = factory.getLoader();
        loader.beginLoading();
        loader.load(new ByteArrayInputStream(kapp.toByteArray()));
        loader.endLoading();
        IStrokeHistory history = StrokeHistoryFactory.createStrokeHistory();
        history.addStrokes(loader.enumerateStrokeTrajectory());
        byte[] encoded = readAll(factory.getCreator().encode(history.createStrokeKeyFrame().getStrokes()));
        factory.dispose();

        List<Message> messages = messages(encoded);
        assertEquals(3, messages.size());
        assertEquals(StrokeBegin.ObjectKind.BLACK_PEN, ((StrokeBegin) messages.get(0)).objectKind());
        assertEquals(3000, ((StrokeBegin) messages.get(0)).y());
    }
}

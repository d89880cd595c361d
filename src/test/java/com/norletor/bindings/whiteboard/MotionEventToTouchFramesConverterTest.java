package com.norletor.bindings.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.MotionEvent;

import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class MotionEventToTouchFramesConverterTest {
    private ToolType tool = ToolType.Pen;

    private final MotionEventToTouchFramesConverter converter = new MotionEventToTouchFramesConverter(null, new IToolSenseMetadataProvider() {
        @Override
        public void onTouchEvent(MotionEvent e) {
        }

        @Override
        public IToolSenseMetadata queryToolSenseMetadata(int pointerId, int toolType) {
            return new SMARTToolSenseMetadataProvider.ToolIDMetadata(tool, PreferredToolColorIndex.Black.getValue(), 42L);
        }
    });

    private static MotionEvent event(int action, long time, float x, float y, float major) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 3;
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.5f;
        coords.touchMajor = major;
        return MotionEvent.obtain(0, time, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void downFrameWritesTheContactAndToolStructsInNativeOrder() {
        MotionEventToTouchFramesConverter.ContactDownFrame down =
                (MotionEventToTouchFramesConverter.ContactDownFrame) converter.Convert(event(MotionEvent.ACTION_DOWN, 1234, 12.5f, 7.25f, 700)).contacts.get(0);

        ByteBuffer contact = down.contact.getByteBuffer();
        assertEquals(ByteOrder.nativeOrder(), contact.order());
        assertEquals(56, contact.capacity());
        assertEquals(3, contact.getInt(0));
        assertEquals(MotionEvent.TOOL_TYPE_STYLUS, contact.getInt(4));
        assertEquals(1234, contact.getLong(16));
        assertEquals(12.5f, contact.getFloat(24), 0);
        assertEquals(7.25f, contact.getFloat(28), 0);
        assertEquals(0.5f, contact.getFloat(32), 0);
        assertEquals("diameter clamped to the largest eraser", 600f, contact.getFloat(36), 0);

        ByteBuffer tool = down.hardwareToolMetadata.getByteBuffer();
        assertEquals(40, tool.capacity());
        assertEquals(ToolType.Pen.getValue(), tool.getInt(0));
        assertEquals(PreferredToolColorIndex.Black.getValue(), tool.getInt(4));
        assertEquals(-1, tool.getInt(8));
        assertEquals(42, down.hardwareToolMetadata.getToolSenseDarwinToolSerialNumber(0));
    }

    @Test
    public void pooledUpFrameDropsTheEraserPuckOfAnEarlierContact() {
        MotionEventToTouchFramesConverter._objectPool.clear();
        tool = ToolType.EraserPuck;
        converter.Convert(event(MotionEvent.ACTION_DOWN, 1, 0, 0, 20)).recycle();
        MotionEventToTouchFramesConverter.TouchContacts puckUp = converter.Convert(event(MotionEvent.ACTION_UP, 2, 0, 0, 20));
        MotionEventToTouchFramesConverter.ContactUpFrame upFrame = (MotionEventToTouchFramesConverter.ContactUpFrame) puckUp.contacts.get(0);
        assertEquals(ToolType.EraserPuck.getValue(), upFrame.contact.getHardwareToolType(0));
        puckUp.recycle();

        tool = ToolType.Pen;
        converter.Convert(event(MotionEvent.ACTION_DOWN, 3, 0, 0, 20)).recycle();
        MotionEventToTouchFramesConverter.TouchContacts penUp = converter.Convert(event(MotionEvent.ACTION_UP, 4, 5, 5, 20));
        assertSame(puckUp, penUp);
        assertSame(upFrame, penUp.contacts.get(0));
        assertEquals(ToolType.Unknown.getValue(), upFrame.contact.getHardwareToolType(0));
        assertEquals(5f, upFrame.contact.getX(0), 0);
    }

    @Test
    public void cancelledEraserPuckDoesNotTagALaterContact() {
        tool = ToolType.EraserPuck;
        converter.Convert(event(MotionEvent.ACTION_DOWN, 1, 0, 0, 20)).recycle();
        converter.Convert(event(MotionEvent.ACTION_CANCEL, 2, 0, 0, 20)).recycle();

        tool = ToolType.Pen;
        converter.Convert(event(MotionEvent.ACTION_DOWN, 3, 0, 0, 20)).recycle();
        MotionEventToTouchFramesConverter.TouchContacts penUp = converter.Convert(event(MotionEvent.ACTION_UP, 4, 0, 0, 20));
        assertEquals(ToolType.Unknown.getValue(), ((MotionEventToTouchFramesConverter.ContactUpFrame) penUp.contacts.get(0)).contact.getHardwareToolType(0));
    }

    @Test
    public void moveFramesCarryTheHistoryBeforeTheCurrentSample() {
        MotionEvent move = event(MotionEvent.ACTION_MOVE, 10, 1, 1, 0);
        move.addBatch(20, 2, 2, 0.5f, 0, 0);
        move.addBatch(30, 3, 3, 0.5f, 0, 0);
        MotionEventToTouchFramesConverter.TouchContacts contacts = converter.Convert(move);

        assertEquals(3, contacts.getCount());
        float[] xs = new float[3];
        for (int i = 0; i < 3; i++) {
            MotionEventToTouchFramesConverter.ContactMoveFrames frame = (MotionEventToTouchFramesConverter.ContactMoveFrames) contacts.contacts.get(i);
            assertEquals(1, frame.pointerCount);
            xs[i] = frame.contacts.getX(0);
        }
        assertEquals("[1.0, 2.0, 3.0]", java.util.Arrays.toString(xs));
        assertEquals(30, ((MotionEventToTouchFramesConverter.ContactMoveFrames) contacts.contacts.get(2)).contacts.getEventTime(0));
    }

    @Test
    public void kansasBlobFillsThePayloadAfterItsLengthByte() {
        MotionEventToTouchFramesConverter.HardwareToolMetadataByteBuffer metadata = new MotionEventToTouchFramesConverter.HardwareToolMetadataByteBuffer(1);
        byte[] blob = new byte[15];
        blob[14] = 9;
        metadata.setToolSensePayload(0, blob);
        assertEquals(9, metadata.getToolSenseKansasBlob(0)[14]);
        assertThrows(IllegalArgumentException.class, () -> metadata.setToolSensePayload(0, new byte[16]));
    }
}

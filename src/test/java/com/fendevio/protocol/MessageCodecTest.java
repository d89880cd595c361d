package com.fendevio.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendevio.core.Hex;
import com.fendevio.core.JSONObject;
import com.fendevio.protocol.settings.DisplayConfiguration;
import com.fendevio.protocol.util.MessageCollectionInputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;

/**
 * Ink messages built with their setters go out as bytes and come back, message by message,
 * with the values the .notebook export reads; their JSON forms read back in both schemas.
 */
public class MessageCodecTest {

    private static List<Message> stroke() {
        StrokeBegin begin = new StrokeBegin()
                .setObjectKind(StrokeBegin.ObjectKind.RED_PEN)
                .setNibSize(4)
                .setT(1714564800123L)
                .setX(70000)
                .setY(1234)
                .setContactNumber(3)
                .setArgb(0xFF112233);
        CurvePath curve = new CurvePath().set(100, -20, 30, 40, -50, 60);
        curve.setContactNumber(3);
        LinePath line = new LinePath().setDxy(-7, 2047);
        line.setContactNumber(3);
        StrokeEnd end = new StrokeEnd();
        end.setContactNumber(3);
        return Arrays.<Message>asList(begin, curve, line, end);
    }

    private static byte[] bytes(List<Message> messages) throws Exception {
        InputStream in = new MessageCollectionInputStream(messages);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    private static String hex(Message m) {
        return Hex.encode(m.buffer, m.index, m.length);
    }

    @Test
    public void strokeStreamDecodesBackMessageByMessage() throws Exception {
        byte[] stream = Arrays.copyOf(bytes(stroke()), 60);   // zero padding after the stroke

        List<Message> decoded = new ArrayList<>();
        int index = 0;
        while (index < stream.length) {
            if (stream[index] == 0) {
                index++;
                continue;
            }
            Message message = Message.createWithContentsOfBuffer(stream, index, stream.length - index);
            decoded.add(message);
            index += message.length;
        }

        assertEquals(4, decoded.size());
        StrokeBegin begin = (StrokeBegin) decoded.get(0);
        assertEquals(MessageType.STROKE_BEGIN, begin.type());
        assertEquals(22, begin.length);
        assertEquals(StrokeBegin.ObjectKind.RED_PEN, begin.objectKind());
        assertEquals(4, begin.nibSize());
        assertEquals(1714564800123L, begin.t());
        assertEquals(70000, begin.x());
        assertEquals(1234, begin.y());
        assertEquals(3, begin.contactNumber());
        assertEquals(0xFF112233, begin.argb());

        CurvePath curve = (CurvePath) decoded.get(1);
        assertEquals(MessageType.CURVE_PATH, curve.type());
        assertEquals(12, curve.length);
        assertEquals(Arrays.asList(100, -20, 30, 40, -50, 60, 3), Arrays.asList(curve.dx(), curve.dy(),
                curve.cpx1(), curve.cpy1(), curve.cpx2(), curve.cpy2(), curve.contactNumber()));

        LinePath line = (LinePath) decoded.get(2);
        assertEquals(MessageType.LINE_PATH, line.type());
        assertEquals(6, line.length);
        assertEquals(-7, line.dx());
        assertEquals(2047, line.dy());
        assertEquals(3, line.contactNumber());

        assertEquals(MessageType.STROKE_END, decoded.get(3).type());
        assertEquals(3, ((StrokeEnd) decoded.get(3)).contactNumber());
        for (Message m : decoded) {
            assertTrue(InkMessage.isInkMessageType(m.type()));
        }

        // A message cut short is not there yet.
        assertNull(Message.createWithContentsOfBuffer(stream, 0, 21));
        assertNull(Message.createWithContentsOfBuffer(stream, 0, 1));
    }

    @Test
    public void jsonFormsReadBackInBothSchemas() {
        Workspace workspace = new Workspace().setRect(10, 20, 3000, 4000);
        SyncBegin sync = new SyncBegin(Message.RESPONSE).setOldest(5).setNewest(9).setCompressed(true);
        sync.setConversation(new UUID(1, 2));
        sync.setTitle("Lesson");
        List<Message> messages = new ArrayList<>(stroke().subList(1, 4));
        messages.add(workspace);
        messages.add(sync);
        messages.add(new StrokeEnd(Message.REQUEST));
        for (Message m : messages) {
            String text = m.toJSON(Message.JsonSchema.WIRELESS_PROTOCOL_L0).toString(2);
            Message back = Message.createWithJsonRepresentation(new JSONObject(text), Message.JsonSchema.WIRELESS_PROTOCOL_L0);
            assertSame(m.getClass(), back.getClass());
            assertEquals(text, hex(m), hex(back));
        }
        assertEquals("Lesson", sync.title());

        JSONObject v1 = new StrokeBegin().setObjectKind(StrokeBegin.ObjectKind.GREEN_PEN).setNibSize(2).setT(77)
                .toJSON(Message.JsonSchema.WEB_SERVICE_PROTOCOL_V1);
        v1.getJSONArray("paths").put(stroke().get(1).toJSON(Message.JsonSchema.WEB_SERVICE_PROTOCOL_V1));
        v1.getJSONArray("paths").put(stroke().get(2).toJSON(Message.JsonSchema.WEB_SERVICE_PROTOCOL_V1));
        ArrayList<Message> expanded = new ArrayList<>();
        assertEquals(4, InkMessage.fromJSON(new JSONObject(v1.toString()), Message.JsonSchema.WEB_SERVICE_PROTOCOL_V1, expanded));
        StrokeBegin begin = (StrokeBegin) expanded.get(0);
        assertEquals(StrokeBegin.ObjectKind.GREEN_PEN, begin.objectKind());
        assertEquals(77, begin.t());
        CurvePath curve = (CurvePath) expanded.get(1);
        assertEquals(Arrays.asList(100, -20, 30, 40, -50, 60), Arrays.asList(curve.dx(), curve.dy(),
                curve.cpx1(), curve.cpy1(), curve.cpx2(), curve.cpy2()));
        LinePath line = (LinePath) expanded.get(2);
        assertEquals(-7, line.dx());
        assertEquals(2047, line.dy());
        assertEquals(MessageType.STROKE_END, expanded.get(3).type());
        assertEquals(0, InkMessage.fromJSON(new JSONObject("{\"type\":7}"), Message.JsonSchema.WEB_SERVICE_PROTOCOL_V1, expanded));
    }

    @Test
    public void decompressorGivesTheDeflatedMessagesBack() throws Exception {
        byte[] stream = bytes(stroke());
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(stream);
        deflater.finish();
        byte[] deflated = new byte[200];
        int n = deflater.deflate(deflated);

        MessageDecompressor decompressor = new MessageDecompressor();
        ArrayList<Message> out = new ArrayList<>();
        decompressor.push(deflated, 0, n / 2);
        decompressor.pull(out);
        decompressor.push(deflated, n / 2, n - n / 2);
        decompressor.flush(out);
        decompressor.close();

        assertEquals(4, out.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(hex(stroke().get(i)), hex(out.get(i)));
        }
    }

    @Test
    public void framingCarriesLongPayloadsAndLeavesIncompleteTails() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        SyncData sync = new SyncData();
        sync.setPayload(data, 0, 200, true);
        // A payload of 96 bytes or more takes two length bytes: 200 - 96 = 104 = 3 << 5 | 8.
        assertEquals("a08368", Hex.encode(sync.buffer, 0, 3));
        assertEquals(203, sync.length);

        ArrayDeque<Message> queue = new ArrayDeque<>(Arrays.asList(stroke().get(2), sync, stroke().get(3)));
        ArrayList<Message> sent = new ArrayList<>();
        byte[] buf = new byte[300];
        int written = Message.serialize(queue, buf, 0, 212, sent);
        assertEquals(6 + 203, written);
        assertEquals(1, queue.size());
        assertEquals(2, sent.size());

        ArrayList<Message> received = new ArrayList<>();
        assertEquals(6, Message.deserialize(buf, 0, 100, received));   // the tail waits
        assertEquals(1, received.size());
        received.clear();
        assertEquals(written + 5, Message.deserialize(buf, 0, written + 5, received));   // zero padding is consumed
        assertEquals(2, received.size());
        assertArrayEquals(Arrays.copyOf(data, 200), received.get(1).payload());
    }

    @Test
    public void headerAndFieldRules() {
        // An unknown type stays a plain message and keeps its number.
        Message unknown = Message.createWithContentsOfBuffer(new byte[]{(byte) 0xF9, (byte) 0x88, 2, 7, 8}, 0, 5);
        assertSame(Message.class, unknown.getClass());
        assertEquals(40, unknown.rawType());
        assertEquals(MessageType.UNDEFINED, unknown.type());
        assertEquals(Message.REQUEST, unknown.delivery());
        assertArrayEquals(new byte[]{7, 8}, unknown.payload());
        try {
            Message.createWithContentsOfBuffer(new byte[]{0x79, (byte) 0x88, 2}, 0, 3);
            fail("an extended type needs the opt flag");
        } catch (MessageHeaderException expected) {
        }

        // Clearing the contact number takes the curve back to its fixed 9-byte payload.
        CurvePath curve = (CurvePath) stroke().get(1);
        curve.setContactNumber(0);
        assertFalse(curve.opt());
        assertEquals(9, curve.payloadLength());
        assertEquals(-50, curve.cpx2());
        try {
            new CurvePath(Message.REQUEST).dx();
            fail("fields belong to notifications");
        } catch (IllegalStateException expected) {
        }

        // SYNC_BEGIN's optional fields: a title needs since and conversation before it; clearing
        // them all gives the fixed 17 bytes back.
        SyncBegin sync = new SyncBegin(Message.RESPONSE);
        assertEquals("", sync.title());
        assertEquals(SyncBegin.Conversation.DEFAULT_VALUE, sync.conversation());
        sync.setTitle("T");
        assertEquals(17 + 8 + 16 + 1 + 1, sync.payloadLength());
        sync.setTitle(null);
        assertEquals(17, sync.payloadLength());
        assertFalse(sync.opt());

        // The rejection of a kind is its own message.
        Message rejection = Message.createWithTypeAndDelivery(MessageType.STROKE_BEGIN.intValue(), Message.REJECTION);
        assertSame(StrokeBegin.class, rejection.getClass());
        assertEquals(Message.REJECTION, rejection.delivery());

        // A display configuration's identifier and the sizes after it take their own bytes.
        DeviceSetting setting = (DeviceSetting) Message.createWithTypeAndDelivery(MessageType.DEVICE_SETTING.intValue(), Message.RESPONSE);
        setting.setProvisionTestAdditionalPayload(new byte[DisplayConfiguration.PAYLOAD_LENGTH_BYTES_MIN], 0, DisplayConfiguration.PAYLOAD_LENGTH_BYTES_MIN);
        DisplayConfiguration display = new DisplayConfiguration(setting).setIdentifier(0x0123456789ABCDEFL).setPhysicalWidth(1650);
        assertEquals(0x0123456789ABCDEFL, display.identifier());
        assertEquals(1650, display.physicalWidth());
    }
}

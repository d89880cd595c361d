package com.norletor.smartink.kapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendevio.protocol.LinePath;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.MessageType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Framing an ink stream into messages through the reader's refilled buffer.
 */
public class InputStreamMessageReaderTest {

    @Test
    public void messagesAcrossBufferRefillsAndPaddingAreReadUntilTheEnd() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int count = 0;
        while (stream.size() < 3000) {
            Message line = new LinePath().setDxy(count % 50, -count % 40);
            stream.write(line.buffer, line.index, line.length);
            if (count % 7 == 0) {
                stream.write(new byte[3], 0, 3);
            }
            count++;
        }
        stream.write(new byte[5], 0, 5);
        InputStreamMessageReader reader = new InputStreamMessageReader(new ByteArrayInputStream(stream.toByteArray()));

        for (int i = 0; i < count; i++) {
            assertFalse(reader.isEmpty());
            Message message = reader.pull();
            assertEquals(MessageType.LINE_PATH, message.type());
            assertEquals(i % 50, ((LinePath) message).dx());
            assertEquals(-i % 40, ((LinePath) message).dy());
        }
        assertFalse(reader.isEmpty());
        assertNull(reader.pull());
        assertTrue(reader.isEmpty());
    }
}

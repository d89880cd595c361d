/*
 * Inflates a raw deflate stream into a work buffer and cuts the inflated bytes into whole
 * messages. Callers push compressed input and then pull or flush, which run the same loop, to
 * collect each message complete so far. Bytes of a partial message stay at the front of the buffer
 * for the next call. The buffer and its fill count persist between calls, and close ends the
 * inflater, so it must come last.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;

import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MessageDecompressor {
    private static final int PADDING_FACTOR = 10;
    public static final boolean USE_GZIP_COMPATIBLE_DEFLATE = true;

    private byte[] buffer;
    private int count;
    private java.util.zip.Inflater inflater;

    public MessageDecompressor() {
        this(Packet.MTU.DEFAULT_VALUE);
    }

    public MessageDecompressor(int mtu) {
        // nowrap=true means a raw deflate stream without a zlib header or checksum.
        inflater = new java.util.zip.Inflater(USE_GZIP_COMPATIBLE_DEFLATE);
        this.buffer = new byte[mtu * PADDING_FACTOR];
        this.count = 0;
        inflater.setInput(buffer, 0, 1);
    }

    public void push(byte[] buf, int pos, int len) {
        // Replaces any input not yet consumed, so pull before pushing again.
        inflater.setInput(buf, pos, len);
    }

    public void push(Message message) {
        inflater.setInput(message.buffer, message.payloadIndex(), message.payloadLength());
    }

    private void inflate(ArrayList<Message> messages) {
        boolean more = true;
        while (more) {
            if (count < buffer.length) {
                int rc = 0, size = buffer.length-count;
                try {
                    // Fills only the free tail after the count bytes already held; a zero return
                    // ends the outer loop after this parse pass.
                    rc = inflater.inflate(buffer, count, size);
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e);
                }
                if (rc > 0) {
                    count += rc;
                } else {
                    more = false;
                }
            } else {
                more = false;
            }
            int pos = 0;
            while (count > 0) {
                try {
                    Message msg = Message.createWithContentsOfBuffer(buffer, pos, count);
                    if (msg != null) {
                        // buffer is overwritten by later passes, so the clone is what gets stored.
                        msg = msg.clone();
                        messages.add(msg);
                        pos += msg.length;
                        count -= msg.length;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            // move the unparsed remainder to the start of the buffer
            if (pos > 0 && count > 0) {
                Bits.copyBytes(buffer, 0, buffer, pos, count);
            }
        }
    }

    public void pull(ArrayList<Message> messages) {
        inflate(messages);
    }

    public void flush(ArrayList<Message> messages) {
        inflate(messages);
    }

    public void close() {
        inflater.end();
        inflater = null;
    }
}

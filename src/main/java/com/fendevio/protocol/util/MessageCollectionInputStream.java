package com.fendevio.protocol.util;

import com.fendevio.protocol.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Streams the bytes of each message in turn, one byte per read call; a null collection gives an
 * empty stream.
 */
public class MessageCollectionInputStream extends InputStream {

    /**
     * Message iterator.
     */
    private final Iterator<Message> messageIterator;
    /**
     * Current message not handled yet.
     */
    private Message currentMessage = null;
    /**
     * Read index in current message.
     */
    private int index = 0;

    /**
     * Constructor.
     * 
     * @param messages
     *            messages source of the input stream.
     */
    public MessageCollectionInputStream(Collection<Message> messages) {
        if (messages != null) {
            this.messageIterator = messages.iterator();
        } else {
            this.messageIterator = null;
        }
    }

    @Override
    public int read() throws IOException {
        if (this.messageIterator == null) {
            return -1;
        }

        // If there are no current message
        if (this.currentMessage == null) {
            // If no more message
            if (!this.messageIterator.hasNext()) {
                return -1;
            }

            // Get next message
            this.currentMessage = this.messageIterator.next();
            if (this.currentMessage == null) {
                return -1;
            }
        }

        // Bytes start at the message's own index offset in buffer; this.index counts bytes already
        // returned from this message.
        int i = this.currentMessage.buffer[this.currentMessage.index + this.index];
        this.index++;
        // If end of message
        if (this.index >= this.currentMessage.length) {
            // Reset current message
            this.currentMessage = null;
            this.index = 0;
        }
        // Maps a signed byte to 0..255 so it cannot be mistaken for -1; e.g. byte -1 becomes 255,
        // byte 5 stays 5.
        i += 256;
        return i % 256;
    }
}

package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * One protocol message: the header that MessageHeader reads and writes, then the payload. The
 * bytes live in buffer[index..index+length); payload fields are read and written in place by the
 * subclasses at payloadIndex(). A type without a class of its own is a plain Message. A message
 * built from a buffer owns a copy of its bytes, so the source may be reused.
 */
public class Message implements Cloneable {

    public static final int NOTIFICATION = MessageDelivery.NOTIFICATION;
    public static final int REQUEST = MessageDelivery.REQUEST;
    public static final int RESPONSE = MessageDelivery.RESPONSE;
    public static final int REJECTION = MessageDelivery.REJECTION;

    /**
     * The two JSON forms: L0 mirrors every message with its "type" and "delivery"; the web
     * service form V1 covers ink notifications, with a kind-specific "type".
     */
    public enum JsonSchema {
        WIRELESS_PROTOCOL_L0,
        WEB_SERVICE_PROTOCOL_V1
    }

    public byte[] buffer;
    public int index;
    /**
     * Bytes of the whole message, header and payload.
     */
    public int length;

    private MessageHeader header;

    public Message(MessageType type, int delivery) {
        this(type.intValue(), delivery);
    }

    /**
     * A message of the given type id and delivery with the annotated minimum payload, zeroed.
     */
    public Message(int type, int delivery) {
        this.header = new MessageHeader(type, delivery, null, null, null);
        this.buffer = new byte[this.header.headlen + this.header.paylen];
        Bits.setBytes64(this.header.header, this.buffer, 0, this.header.headlen);
        this.index = 0;
        this.length = this.buffer.length;
    }

    /**
     * Copies the message that starts at buf[off]; len is the number of bytes available there,
     * which may run past the message. Throws MessageHeaderException when they hold less than one
     * whole message.
     */
    public Message(byte[] buf, int off, int len) {
        MessageHeader header = new MessageHeader(buf, off, len);
        int total = header.headlen + header.paylen;
        if (total > len) {
            throw new MessageHeaderException(String.format(Locale.ROOT, "Message of type %s/%s needs %d bytes but only %d are available.", MessageType.toString(header.type), MessageDelivery.toString(header.delivery), total, len));
        }
        this.header = header;
        this.buffer = Arrays.copyOfRange(buf, off, off + total);
        this.index = 0;
        this.length = total;
    }

    //region Header

    public MessageType type() {
        return MessageType.fromInt(header.type);
    }

    public int rawType() {
        return header.type;
    }

    public boolean isType(MessageType type) {
        return header.type == type.intValue();
    }

    public int delivery() {
        return header.delivery;
    }

    /**
     * True when the header carries an explicit payload length (variable or longer payloads and
     * extended types).
     */
    public boolean opt() {
        return header.opt;
    }

    public int payloadIndex() {
        return index + header.headlen;
    }

    public int payloadLength() {
        return header.paylen;
    }

    //endregion

    //region Payload

    /**
     * A copy of the payload bytes.
     */
    public byte[] payload() {
        return Arrays.copyOfRange(buffer, payloadIndex(), payloadIndex() + payloadLength());
    }

    /**
     * Replaces the payload with src[off..off+len) and rebuilds the header for the new length.
     * len Integer.MAX_VALUE takes src to its end, and a null src gives an empty payload. variable
     * forces the opt flag; otherwise the header carries a length only when the payload is longer
     * than the annotated minimum or the class declares it variable. A payload shorter than the
     * minimum throws MessageHeaderException.
     */
    public void setPayload(byte[] src, int off, int len, boolean variable) {
        int n = src == null ? 0 : (len == Integer.MAX_VALUE ? src.length - off : len);
        MessageHeader header = new MessageHeader(this.header.type, this.header.delivery, n, variable ? Boolean.TRUE : null, null);
        byte[] buffer = new byte[header.headlen + n];
        Bits.setBytes64(header.header, buffer, 0, header.headlen);
        if (n > 0) {
            System.arraycopy(src, off, buffer, header.headlen, n);
        }
        this.header = header;
        this.buffer = buffer;
        this.index = 0;
        this.length = buffer.length;
    }

    //endregion

    //region Fields

    /**
     * A named payload field, placed against the current payload: start is its payload offset,
     * and present tells whether all of it lies inside the payload. A byte field's content is
     * its bytes; a bit field's content is the bytes that hold its bits; a prefixed field starts
     * with a PayloadLengthEncoding length (contentOffset bytes) followed by contentLength bytes.
     */
    public class Field {
        public final String name;
        public boolean present;
        public int start;
        public int contentOffset;
        public int contentLength;

        private final int msbIndex;
        private final int lengthBits;
        private final boolean prefixed;

        public Field(String name, int startByte, int lengthBytes) {
            this(name, startByte, -1, 0, lengthBytes, false);
        }

        public Field(String name, int startByte, int msbIndex, int lengthBits) {
            this(name, startByte, msbIndex, lengthBits, (msbIndex + Byte.SIZE) / Byte.SIZE, false);
        }

        public Field(String name, Field after, int lengthBytes) {
            this(name, after.end(), lengthBytes);
        }

        /**
         * A bit field that shares the byte of the bit field after when its bits lie below
         * after's, and starts on the next byte otherwise.
         */
        public Field(String name, Field after, int msbIndex, int lengthBits) {
            this(name, after.msbIndex >= 0 && msbIndex <= after.msbIndex - after.lengthBits ? after.start : after.end(), msbIndex, lengthBits);
        }

        /**
         * A length-prefixed field of variable length that follows after.
         */
        public Field(String name, Field after) {
            this(name, after.end(), -1, 0, 0, true);
        }

        private Field(String name, int start, int msbIndex, int lengthBits, int contentLength, boolean prefixed) {
            this.name = name;
            this.start = start;
            this.msbIndex = msbIndex;
            this.lengthBits = lengthBits;
            this.prefixed = prefixed;
            this.contentLength = contentLength;
            int available = payloadLength() - start;
            if (prefixed) {
                this.contentOffset = 1;
                this.contentLength = 0;
                if (available > 0) {
                    try {
                        int n = PayloadLengthEncoding.decode(buffer, payloadIndex() + start, available);
                        this.contentOffset = n >= PayloadLengthEncoding.VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES ? 2 : 1;
                        this.contentLength = n;
                    } catch (MessageHeaderException e) {
                        available = -1;
                    }
                }
            }
            this.present = available > 0 && this.contentOffset + this.contentLength <= available;
        }

        int end() {
            return start + contentOffset + contentLength;
        }

        /**
         * Returns a new payload with this field's content replaced by content, growing it with
         * zeros as needed. For a prefixed field the length prefix is rewritten and the bytes after
         * the field move along.
         */
        public byte[] edit(byte[] payload, byte[] content) {
            if (!prefixed) {
                byte[] result = Arrays.copyOf(payload, Math.max(payload.length, start + content.length));
                System.arraycopy(content, 0, result, start, content.length);
                return result;
            }
            int prefixLength = content.length >= PayloadLengthEncoding.VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES ? 2 : 1;
            int oldEnd = present ? end() : Math.min(start, payload.length);
            int tail = Math.max(0, payload.length - oldEnd);
            byte[] result = new byte[start + prefixLength + content.length + tail];
            System.arraycopy(payload, 0, result, 0, Math.min(start, payload.length));
            Bits.setBytes(PayloadLengthEncoding.encode(content.length), result, start, prefixLength);
            System.arraycopy(content, 0, result, start + prefixLength, content.length);
            System.arraycopy(payload, oldEnd, result, start + prefixLength + content.length, tail);
            return result;
        }
    }

    /**
     * The fields of a message in payload order, as fields(Fields) declares them.
     */
    public static class Fields {
        private final ArrayList<Field> list = new ArrayList<Field>();

        public void put(Field field) {
            list.add(field);
        }

        public Field last() {
            return list.get(list.size() - 1);
        }

        Field get(String name) {
            for (Field field : list) {
                if (field.name.equals(name)) {
                    return field;
                }
            }
            return null;
        }
    }

    /**
     * Declares the payload fields for the current delivery, in order. None by default.
     */
    protected void fields(Fields fields) {
    }

    /**
     * The declared field of that name placed against the current payload, or null.
     */
    protected Field field(String name) {
        Fields fields = new Fields();
        fields(fields);
        return fields.get(name);
    }

    //endregion

    //region Creation and framing

    /**
     * The message that starts at buf[off], as an instance of the class its type maps to; null
     * when the len available bytes do not yet hold its whole header and payload. A malformed
     * header throws MessageHeaderException.
     */
    public static Message createWithContentsOfBuffer(byte[] buf, int off, int len) {
        if (!holdsWholeHeader(buf, off, len)) {
            return null;
        }
        MessageHeader header = new MessageHeader(buf, off, len);
        if (header.headlen + header.paylen > len) {
            return null;
        }
        return instantiate(header.clazz, buf, off, len);
    }

    /**
     * The first byte, the extended type byte when the type is 30, then one length byte, or two
     * when the first has bit 7 set.
     */
    private static boolean holdsWholeHeader(byte[] buf, int off, int len) {
        if (len < 1) {
            return false;
        }
        int head = Bits.I8(buf[off]);
        int n = Bits.getBits(head, 6, 5) == MessageType.EXTENDED_MESSAGE_TYPE ? 2 : 1;
        if (Bits.testFlag(head, 7)) {
            if (len <= n) {
                return false;
            }
            n += Bits.testFlag(Bits.I8(buf[off + n]), 7) ? 2 : 1;
        }
        return n <= len;
    }

    private static Message instantiate(Class<? extends Message> clazz, byte[] buf, int off, int len) {
        if (clazz == Message.class) {
            return new Message(buf, off, len);
        }
        try {
            return clazz.getConstructor(byte[].class, int.class, int.class).newInstance(buf, off, len);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Message class " + clazz.getName() + " has no public (byte[],int,int) constructor", e);
        }
    }

    /**
     * A new message of the class the type maps to, made by its (int delivery) constructor, or
     * else from a header with the annotated minimum payload, zeroed.
     */
    public static Message createWithTypeAndDelivery(int type, int delivery) {
        MessageHeader header = new MessageHeader(type, delivery, null, null, null);
        if (header.clazz == Message.class) {
            return new Message(type, delivery);
        }
        try {
            return header.clazz.getConstructor(int.class).newInstance(delivery);
        } catch (NoSuchMethodException e) {
            byte[] buf = new byte[header.headlen + header.paylen];
            Bits.setBytes64(header.header, buf, 0, header.headlen);
            return instantiate(header.clazz, buf, 0, buf.length);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends the messages held in buf[off..off+len) to out and returns the bytes consumed. Zero
     * bytes are NULL messages, the padding of a packet, and are consumed without being added. An
     * incomplete message at the end is left for the caller to complete.
     */
    public static int deserialize(byte[] buf, int off, int len, List<Message> out) {
        int pos = 0;
        while (pos < len) {
            if (buf[off + pos] == 0) {
                pos++;
                continue;
            }
            Message message = createWithContentsOfBuffer(buf, off + pos, len - pos);
            if (message == null) {
                break;
            }
            out.add(message);
            pos += message.length;
        }
        return pos;
    }

    /**
     * Writes queued messages, first to last, into buf[off..off+maxBytes) while each fits whole.
     * Each one written leaves the queue and is appended to completed. Returns the bytes written.
     */
    public static int serialize(Deque<Message> queue, byte[] buf, int off, int maxBytes, List<Message> completed) {
        int written = 0;
        while (!queue.isEmpty() && written + queue.peekFirst().length <= maxBytes) {
            Message message = queue.pollFirst();
            System.arraycopy(message.buffer, message.index, buf, off + written, message.length);
            written += message.length;
            completed.add(message);
        }
        return written;
    }

    @Override
    public Message clone() {
        try {
            Message clone = (Message) super.clone();
            clone.buffer = Arrays.copyOfRange(buffer, index, index + length);
            clone.index = 0;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    //endregion

    //region JSON

    /**
     * The JSON form in the given schema, or null when the message has none there. L0 starts with
     * the "type" and "delivery" numbers (their names as comments).
     */
    public JSONObject toJSON(JsonSchema schema) {
        JSONObject json = new JSONObject();
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            json.put("type", rawType(), MessageType.toString(rawType()));
            json.put("delivery", delivery(), MessageDelivery.toString(delivery()));
        }
        return toJSON(json, schema);
    }

    /**
     * Adds the payload fields to json and returns it, or returns null when the schema has no form
     * for this message. A message without fields of its own has an L0 form only.
     */
    protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
        return schema == JsonSchema.WIRELESS_PROTOCOL_L0 ? json : null;
    }

    /**
     * Reads the payload fields from json into this message and returns it, or null when the
     * schema has no form for this message.
     */
    protected Message fromJSON(JSONObject json, JsonSchema schema) {
        return schema == JsonSchema.WIRELESS_PROTOCOL_L0 ? this : null;
    }

    /**
     * The message a JSON form describes, or null when its type has no form in the schema. L0
     * reads "type" and "delivery" (NOTIFICATION when absent) as numbers or names. V1 holds only
     * notifications and names the kind in "type": 1 and 2 are strokes, 0 a snapshot, and "lin",
     * "bez", "cir" and "ell" the line, curve, circle and ellipse of a stroke's paths.
     */
    public static Message createWithJsonRepresentation(JSONObject json, JsonSchema schema) {
        int type;
        int delivery = NOTIFICATION;
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            type = MessageType.valueOf(json.get("type"));
            if (json.has("delivery")) {
                delivery = MessageDelivery.valueOf(json.get("delivery"));
            }
        } else {
            String kind = json.get("type").toString();
            switch (kind) {
                case "lin": type = MessageType.LINE_PATH.intValue(); break;
                case "bez": type = MessageType.CURVE_PATH.intValue(); break;
                case "cir": type = MessageType.CIRCLE_SHAPE.intValue(); break;
                case "ell": type = MessageType.ELLIPSE_SHAPE.intValue(); break;
                default:
                    switch (Numbers.parseInt(kind)) {
                        case 0: type = MessageType.SNAPSHOT.intValue(); break;
                        case 1:
                        case 2: type = MessageType.STROKE_BEGIN.intValue(); break;
                        default: return null;
                    }
            }
        }
        return createWithTypeAndDelivery(type, delivery).fromJSON(json, schema);
    }

    //endregion
}

/*
 * Encodes and decodes the variable-length header that precedes each message payload: an opt flag,
 * a delivery code, a type below 0x20 or an extended-type byte, and, when opt is set, a payload
 * length. Headers are either built from fields and checked against the per-delivery payload
 * annotations on the message class, or parsed from a buffer. Both paths end with the packed header
 * value and its byte count headlen. Two static caches keyed by (type << 2) | delivery keep class
 * reflection to one pass per type and delivery. Equality and hashing use only the packed header.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSON;
import com.fendevio.core.JSONObject;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Locale;

public class MessageHeader {

    /**
     * Maps (type << 2) | delivery to a template header built from the class annotations; null
     * values are stored too, so a type with no class or annotation is looked up only once.
     */
    private static HashMap<Integer,MessageHeader> cache = new HashMap<Integer,MessageHeader>();
    /**
     * Same key form, but holds only annotations that were found, so a miss is looked up again each
     * time.
     */
    private static HashMap<Integer,Annotation> cachedAnnotations = new HashMap<Integer,Annotation>();

    public final int type;
    public final int delivery;
    public final boolean opt;
    public final int paylen;
    public final boolean variable;
    public final int minpaylen;
    public final Class<? extends Message> clazz;
    /**
     * Packed header bytes with the first byte most significant; headlen gives how many bytes it
     * spans.
     */
    public final long header;
    public final int headlen;

    public MessageHeader(byte[] buf) {
        this(buf, 0, buf.length);
    }

    /**
     * Picks the fewest bytes that hold head, e.g. 0x85 and 0x1234 need 2 and 0x12345 needs 3, and
     * writes head into them so the byte-buffer constructor can parse it.
     */
    private static byte[] getHeaderBytes(long head) {
        final int len;
        if (head > 0xffffff) {
            len = 4;
        } else {
            if (head > 0xffff) {
                len = 3;
            } else {
                if (head > 0x7f) {
                    len = 2;
                } else {
                    len = 1;
                }
            }
        }
        byte[] buf = new byte[len];
        Bits.setBytes64(head, buf, 0, len);
        return buf;
    }

    /**
     * Rebuilds a header from its packed value by turning it back into bytes and parsing them.
     */
    public MessageHeader(long head) {
        this(getHeaderBytes(head));
    }

    public MessageHeader(int type, int delivery) {
        this(type, delivery, null, null, null);
    }

    public MessageHeader(MessageType type, int delivery) {
        this(type.intValue(), delivery, null, null, null);
    }

    public MessageHeader(int type, int delivery, int paylen) {
        this(type, delivery, paylen, null, null);
    }

    public MessageHeader(MessageType type, int delivery, int paylen) {
        this(type.intValue(), delivery, paylen, null, null);
    }

    /**
     * Template built from an annotation only: header and headlen stay 0 and paylen equals the
     * minimum; opt is set for a variable payload, an extended type or a minimum of 0x60 or more.
     */
    private MessageHeader(Class<? extends Message> clazz, int type, int delivery, int minpaylen, boolean variable) {
        this.clazz = clazz;
        this.type = type;
        this.delivery = delivery;
        this.minpaylen = minpaylen;
        this.variable = variable;
        this.header = 0;
        this.headlen = 0;
        this.paylen = minpaylen;
        this.opt = variable || type >= 0x20 || minpaylen >= 0x60;
    }

    /**
     * Drops the templates of all four deliveries of a type so the next lookup reads its
     * annotations again; cachedAnnotations is not touched.
     */
    static void clear(int type) {
        cache.remove((type << 2) | MessageDelivery.NOTIFICATION);
        cache.remove((type << 2) | MessageDelivery.REQUEST);
        cache.remove((type << 2) | MessageDelivery.RESPONSE);
        cache.remove((type << 2) | MessageDelivery.REJECTION);
    }

    /**
     * On a miss, builds and caches all four deliveries of the type at once; a missing annotation
     * leaves null, except for REJECTION, which falls back to a fixed empty payload.
     */
    private static MessageHeader lookup(int type, int delivery) {
        Integer key = (type << 2) | delivery;
        if (!cache.containsKey(key)) {
            MessageHeader notification = null, request = null, response = null, rejection = null;
            Class<? extends Message> clazz = MessageType.toClass(type);
            if (clazz != null) {

                NotificationPayload notificationPayload = clazz.getAnnotation(NotificationPayload.class);
                if (notificationPayload != null) {
                    notification = new MessageHeader(clazz, type, MessageDelivery.NOTIFICATION, notificationPayload.length(), notificationPayload.variable());
                }

                RequestPayload requestPayload = clazz.getAnnotation(RequestPayload.class);
                if (requestPayload != null) {
                    request = new MessageHeader(clazz, type, MessageDelivery.REQUEST, requestPayload.length(), requestPayload.variable());
                }

                ResponsePayload responsePayload = clazz.getAnnotation(ResponsePayload.class);
                if (responsePayload != null) {
                    response = new MessageHeader(clazz, type, MessageDelivery.RESPONSE, responsePayload.length(), responsePayload.variable());
                }

                RejectionPayload rejectionPayload = clazz.getAnnotation(RejectionPayload.class);
                if (rejectionPayload != null) {
                    rejection = new MessageHeader(clazz, type, MessageDelivery.REJECTION, rejectionPayload.length(), rejectionPayload.variable());
                } else {
                    rejection = new MessageHeader(clazz, type, MessageDelivery.REJECTION, 0, false);
                }

            }
            cache.put((type << 2) | MessageDelivery.NOTIFICATION, notification);
            cache.put((type << 2) | MessageDelivery.REQUEST, request);
            cache.put((type << 2) | MessageDelivery.RESPONSE, response);
            cache.put((type << 2) | MessageDelivery.REJECTION, rejection);
        }
        return cache.get(key);
    }

    /**
     * Builds a header from fields; a null paylen means the annotated minimum, and a null opt lets
     * the code choose it.
     */
    public MessageHeader(int type, int delivery, Integer paylen, Boolean opt, ClassLoader loader) {
        this.type = type;
        this.delivery = delivery;
        this.clazz = MessageType.toClass(type, loader);
        MessageHeader annotated = lookup(type, delivery);
        // Without a template, the payload is fixed-length with a minimum of 0.
        this.variable = annotated != null ? annotated.variable : false;
        this.minpaylen = annotated != null ? annotated.minpaylen : 0;
        if (paylen != null) {
            if (paylen.intValue() < this.minpaylen) {
                throw new MessageHeaderException(String.format(Locale.ROOT, "Message of type %s/%s requires minimum payload length of %d bytes according to annotations on class %s", MessageType.toString(type), MessageDelivery.toString(delivery), this.minpaylen, this.clazz.getName()));
            }
            this.paylen = paylen;
        } else {
            this.paylen = this.minpaylen;
        }
        if (opt != null) {
            // An explicit opt=false is refused whenever the length must be written out: a variable
            // payload, a length above the minimum, or an extended type.
            if ((this.variable || this.paylen > this.minpaylen || type >= 0x20) && !opt) {
                throw new MessageHeaderException(String.format(Locale.ROOT, "Message of type %s/%s with payload length %d byte(s) requires opt=true", MessageType.toString(type), MessageDelivery.toString(delivery), this.paylen));
            }
            this.opt = opt;
        } else {
            // Default opt is true when the length exceeds the minimum or the type is extended, and
            // otherwise follows variable; e.g. type 0x05 with paylen equal to a fixed minimum gets
            // opt=false and a 1-byte header.
            this.opt = this.paylen > this.minpaylen || type >= 0x20 ? true : this.variable;
        }
        // Bit 7 is the opt flag, matching testFlag(head, 7) in the parsing constructor; extended
        // types put EXTENDED_MESSAGE_TYPE in the type field.
        long head = Bits.setFlag(Bits.setBits(Bits.setBits(0, delivery, 1, 2),
                (type < 0x20) ? type : MessageType.EXTENDED_MESSAGE_TYPE, 6, 5), this.opt, 7);
        int len = 1;
        if (type >= 0x20) {
            // Extended types add a byte holding 0x80 | (type - 0x20), e.g. type 0x25 adds 0x85;
            // the parser requires bit 7 of that byte.
            head = head << 8 | (0x80 | (type - 0x20));
            len++;
        }
        if (this.opt) {
            if (this.paylen >= 0x60) {
                // Lengths of 0x60 or more take two bytes, 0x80 | ((paylen - 0x60) >> 5) and then
                // 0x60 | ((paylen - 0x60) & 0x1f); e.g. paylen 256 gives 256 - 96 = 160, so 0x85
                // 0x60. Smaller lengths take one byte holding the length itself.
                head = head << 16 | 0x80<<8 | 0x60 | ((this.paylen-0x60) >> 5)<<8 | ((this.paylen-0x60) & 0x1f);
                len += 2;
            } else {
                head = head << 8 | this.paylen;
                len++;
            }
        }
        this.header = head;
        this.headlen = len;
    }

    public MessageHeader(byte[] buf, int off, int len) {
        this(buf, off, len, null);
    }

    /**
     * Parses a header at buf[off] using at most len bytes; the annotation for the decoded type and
     * delivery supplies minpaylen and variable.
     */
    public MessageHeader(byte[] buf, int off, int len, ClassLoader loader) {
        if (len < 1) {
            throw new MessageHeaderException("Message buffer must be at least 1 byte long.");
        }
        int head = Bits.I8(buf[off]);
        this.opt = Bits.testFlag(head, 7);
        this.delivery = Bits.getBits(head, 1, 2);
        int size = 1;
        int type = Bits.getBits(head, 6, 5);
        // An extended type needs opt set and at least 3 bytes: the type byte, the extended-type
        // byte with bit 7 set, and a length byte.
        if (type == MessageType.EXTENDED_MESSAGE_TYPE) {
            if (!this.opt) {
                throw new MessageHeaderException("Message in buffer of type EXTENDED_MESSAGE_TYPE does not have opt flag set to non-zero.");
            }
            if (len < 3) {
                throw new MessageHeaderException("Message in buffer of type EXTENDED_MESSAGE_TYPE is not at least 3 bytes long.");
            }
            head = Bits.I8(buf[off+1]);
            if (!Bits.testFlag(head, 7)) {
                throw new MessageHeaderException("Message in buffer of type EXTENDED_MESSAGE_TYPE is missing its extended message type byte.");
            }
            // e.g. a second byte of 0x85 gives 0x20 + 0x05 = 0x25.
            type = 0x20 + (head & 0x7f);
            size++;
        }
        this.type = type;
        this.clazz = MessageType.toClass(type, loader);
        int paylen = 0;
        boolean variable = false;
        // Notification, request and response require opt when their annotated payload is variable,
        // because the length is only carried in the header when opt is set.
        if (this.delivery == MessageDelivery.NOTIFICATION) {
            NotificationPayload notificationPayload = (NotificationPayload) lookupAndCacheAnnotation(clazz, type, delivery);
            if (notificationPayload != null) {
                variable = notificationPayload.variable();
                if (variable && !this.opt) {
                    throw new MessageHeaderException(String.format(Locale.ROOT, "Message in buffer of type %s/%s has opt=false but class %s requires a variable-length notification payload.", MessageType.toString(type), MessageDelivery.toString(delivery), this.clazz.getName()));
                }
                paylen = notificationPayload.length();
            }
        } else if (this.delivery == MessageDelivery.REQUEST) {
            RequestPayload requestPayload = (RequestPayload) lookupAndCacheAnnotation(clazz, type, delivery);
            if (requestPayload != null) {
                variable = requestPayload.variable();
                if (variable && !this.opt) {
                    throw new MessageHeaderException(String.format(Locale.ROOT, "Message in buffer has type=%s/%s has opt=false but class %s requires a variable-length request payload.", MessageType.toString(type), MessageDelivery.toString(delivery), this.clazz.getName()));
                }
                paylen = requestPayload.length();
            }
        } else if (this.delivery == MessageDelivery.RESPONSE) {
            ResponsePayload responsePayload = (ResponsePayload) lookupAndCacheAnnotation(clazz, type, delivery);
            if (responsePayload != null) {
                variable = responsePayload.variable();
                if (variable && !this.opt) {
                    throw new MessageHeaderException(String.format(Locale.ROOT, "Message in buffer has type=%s/%s has opt=false but class %s requires a variable-length response payload.", MessageType.toString(type), MessageDelivery.toString(delivery), this.clazz.getName()));
                }
                paylen = responsePayload.length();
            }
        } else if (this.delivery == MessageDelivery.REJECTION) {
            // A rejection takes its annotated length unless that payload is variable and opt is
            // clear; then its minimum is 0.
            RejectionPayload rejectionPayload = (RejectionPayload) lookupAndCacheAnnotation(clazz, type, delivery);
            if (rejectionPayload != null) {
                variable = rejectionPayload.variable();
                if (!variable || this.opt) {
                    paylen = rejectionPayload.length();
                }
            }
        }
        this.variable = variable;
        this.minpaylen = paylen;
        // Without opt, the payload length is the annotated minimum. With opt, it is read from the
        // buffer, and headlen counts the type bytes plus one or two length bytes; e.g. an extended
        // type with paylen 0x100 gives 4.
        if (this.opt) {
            paylen = PayloadLengthEncoding.decode(buf, off, len);
            size = (paylen >= 0x60 ? 2 : 1) + (type >= 0x20 ? 2 : 1);
        }
        this.headlen = size;
        this.paylen = paylen;
        // The header value is rebuilt from the decoded fields rather than copied from buf.
        long head2 = Bits.setFlag(Bits.setBits(Bits.setBits(0, delivery, 1, 2),
                (type < 0x20) ? type : MessageType.EXTENDED_MESSAGE_TYPE, 6, 5), this.opt, 7);
        if (type >= 0x20) {
            head2 = head2 << 8 | (0x80 | (type - 0x20));
        }
        this.header = this.opt ? PayloadLengthEncoding.encode(this.paylen, head2) : head2;
    }

    /**
     * Looks up the payload annotation matching delivery on clazz; a delivery outside 0..3 yields
     * null.
     */
    private Annotation lookupAndCacheAnnotation(Class<?> clazz, int type, int delivery) {
        int key = (type << 2) | delivery;
        if (cachedAnnotations.containsKey(key)) {
            return cachedAnnotations.get(key);
        } else {
            Annotation annotation = null;
            switch (delivery) {
                case MessageDelivery.NOTIFICATION:
                    annotation = (NotificationPayload) clazz.getAnnotation(NotificationPayload.class);
                    break;
                case MessageDelivery.REQUEST:
                    annotation = (RequestPayload) clazz.getAnnotation(RequestPayload.class);
                    break;
                case MessageDelivery.RESPONSE:
                    annotation = (ResponsePayload) clazz.getAnnotation(ResponsePayload.class);
                    break;
                case MessageDelivery.REJECTION:
                    annotation = (RejectionPayload) clazz.getAnnotation(RejectionPayload.class);
                    break;
            }
            if (annotation != null) {
                cachedAnnotations.put(key, annotation);
            }
            return annotation;
        }
    }

    /**
     * Equality rests only on the encoded header value. A Number is compared by its long value, and
     * null matches a header value of 0.
     */
    @Override public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof MessageHeader) {
                return this.header == ((MessageHeader)obj).header;
            } else if (obj instanceof Number) {
                return this.header == ((Number)obj).longValue();
            } else {
                return false;
            }
        } else {
            return this.header == 0;
        }
    }

    @Override public int hashCode() {
        // The int cast keeps the low 32 bits of header, so equal headers hash equally.
        return (int)(this.header&0xffffffff);
    }

    @Override public String toString() {
        return toString(false);
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        object.put("type", this.type, MessageType.toString(this.type));
        object.put("delivery", this.delivery, MessageDelivery.toString(this.delivery));
        object.put("opt", this.opt);
        object.put("paylen", this.paylen);
        object.put("variable", this.variable);
        object.put("minpaylen", this.minpaylen);
        String format;
        // Hex width follows headlen, e.g. headlen 2 prints four digits with 0x%04x.
        switch (this.headlen) {
            case 1: format = "0x%02x"; break;
            case 2: format = "0x%04x"; break;
            case 3: format = "0x%06x"; break;
            case 4: format = "0x%08x"; break;
            default: format = "0x%x"; break;
        }
        object.put("header", this.header, java.lang.String.format(Locale.ROOT, format, this.header));
        object.put("headlen", this.headlen);
        return object;
    }

    public String toString(boolean compact) {
        return JSON.stringify(toJSON(), compact);
    }
}

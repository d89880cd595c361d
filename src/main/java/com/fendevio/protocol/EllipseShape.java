/*
 * Encodes an ellipse shape notification as a fixed 6-byte payload holding major, minor and
 * rotation as 16-bit fields, followed by an optional one-byte contact number. Every field accessor
 * first checks that the delivery is NOTIFICATION and throws otherwise. When a contact number is
 * set or cleared, the payload is rebuilt, growing from 6 to 7 bytes or shrinking back, and the opt
 * flag is toggled to match. contactNumber() reads that flag and the payload length to decide
 * whether the extra byte exists. The JSON methods render the fields, then hand the same object to
 * ShapeMessage to add its own fields.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

/**
 * Declares only the fixed length; the contact-number byte can be added later by setContactNumber.
 */
@NotificationPayload(length = EllipseShape.FIXED_PAYLOAD_LENGTH_BYTES)
public class EllipseShape extends ShapeMessage {

    public static final int FIXED_PAYLOAD_LENGTH_BYTES = 6;
    /**
     * The fixed 6 bytes plus one byte for the contact number.
     */
    public static final int VARIABLE_PAYLOAD_LENGTH_BYTES = FIXED_PAYLOAD_LENGTH_BYTES + 1;

    public EllipseShape() {
        // Delivery 0, so an instance built this way passes assertNotification.
        super(MessageType.ELLIPSE_SHAPE, 0);
    }

    public EllipseShape(int type, int delivery) {
        super(type, delivery);
    }

    public EllipseShape(int delivery) {
        super(MessageType.ELLIPSE_SHAPE, delivery);
    }

    public EllipseShape(byte[] b, int offset, int indexAfterLength) {
        super(b, offset, indexAfterLength);
    }

    // Delivery 0 is NOTIFICATION.
    private void assertNotification() {
        // Every getter and setter calls this before touching the buffer, because the field offsets
        // hold only for a notification payload.
        if (delivery() != NOTIFICATION) {
            throw new IllegalStateException("Fields of ELLIPSE_SHAPE are only accessible when delivery is NOTIFICATION.");
        }
    }

    public int major() {
        assertNotification();
        return Bits.getBytes(buffer, payloadIndex() + Major.FIELD_OFFSET_BYTES, Major.FIELD_LENGTH_BITS / 8);
    }

    public EllipseShape setMajor(int major) {
        assertNotification();
        Bits.setBytes(major, buffer, payloadIndex() + Major.FIELD_OFFSET_BYTES, Major.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public int minor() {
        assertNotification();
        return Bits.getBytes(buffer, payloadIndex() + Minor.FIELD_OFFSET_BYTES, Minor.FIELD_LENGTH_BITS / 8);
    }

    public EllipseShape setMinor(int minor) {
        assertNotification();
        Bits.setBytes(minor, buffer, payloadIndex() + Minor.FIELD_OFFSET_BYTES, Minor.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public int rotation() {
        assertNotification();
        return Bits.getBytes(buffer, payloadIndex() + Rotation.FIELD_OFFSET_BYTES, Rotation.FIELD_LENGTH_BITS / 8);
    }

    public EllipseShape setRotation(int rotation) {
        assertNotification();
        Bits.setBytes(rotation, buffer, payloadIndex() + Rotation.FIELD_OFFSET_BYTES, Rotation.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public EllipseShape set(int major, int minor, int rotation) {
        // Writes all three fields after a single delivery check, using the same offsets as the
        // individual setters.
        assertNotification();

        Bits.setBytes(major, buffer, payloadIndex() + Major.FIELD_OFFSET_BYTES, Major.FIELD_LENGTH_BITS / 8);

        Bits.setBytes(minor, buffer, payloadIndex() + Minor.FIELD_OFFSET_BYTES, Minor.FIELD_LENGTH_BITS / 8);

        Bits.setBytes(rotation, buffer, payloadIndex() + Rotation.FIELD_OFFSET_BYTES, Rotation.FIELD_LENGTH_BITS / 8);
        return this;
    }

    @Override
    public int contactNumber() {
        assertNotification();
        // Both conditions are required: the opt flag must be set and the payload must extend past
        // byte 5; otherwise the result is DEFAULT (0).
        if (opt() && payloadLength() > FIXED_PAYLOAD_LENGTH_BYTES) {
            return Bits.I8(buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES]);
        } else {
            return InkMessage.ContactNumbers.DEFAULT;
        }
    }

    @Override
    public EllipseShape setContactNumber(int contactNumber) {
        assertNotification();
        // Clearing to DEFAULT drops the extra byte rather than storing 0, so the payload returns
        // to 6 bytes with opt false.
        if (contactNumber == InkMessage.ContactNumbers.DEFAULT) {
            if (opt()) {
                byte[] copy = new byte[FIXED_PAYLOAD_LENGTH_BYTES];
                // The fixed fields are copied out before setPayload replaces the payload, so
                // major, minor and rotation are kept.
                Bits.copyBytes(copy, 0, buffer, payloadIndex(), FIXED_PAYLOAD_LENGTH_BYTES);
                setPayload(copy, 0, FIXED_PAYLOAD_LENGTH_BYTES, false);
            }
        } else {
            // Grows the payload only when the extra byte is not already present; otherwise the
            // byte is overwritten in place.
            if (!(opt() && payloadLength() > FIXED_PAYLOAD_LENGTH_BYTES)) {
                byte[] copy = new byte[VARIABLE_PAYLOAD_LENGTH_BYTES];
                // Copies at most 7 bytes; from a 6-byte payload the new seventh byte starts as 0
                // until it is written below.
                Bits.copyBytes(copy, 0, buffer, payloadIndex(), Math.min(payloadLength(), VARIABLE_PAYLOAD_LENGTH_BYTES));
                setPayload(copy, 0, VARIABLE_PAYLOAD_LENGTH_BYTES, true);
            }
            // Stores the contact number as one unsigned byte at offset 6.
            buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES] = Bits.U8(contactNumber);
        }
        return this;
    }

    @Override
    protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == NOTIFICATION) {
                // Values are stored in tenths of a millimetre; for example, a stored major of 125
                // is shown as "12.5 mm".
                json.put("major", major(), String.format(Locale.ROOT, "%1.1f mm", major() / 10.0));
                json.put("minor", minor(), String.format(Locale.ROOT, "%1.1f mm", minor() / 10.0));
                json.put("rotation", rotation(), String.format(Locale.ROOT, "%d°", rotation()));
                return super.toJSON(json, schema);
            }
        } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1 && delivery() == NOTIFICATION) {
            // The web-service form adds a type tag and a fixed dt of 0 beside the same three
            // fields.
            json.put("type", "ell");
            json.put("major", major(), String.format(Locale.ROOT, "%1.1f mm", major() / 10.0));
            json.put("minor", minor(), String.format(Locale.ROOT, "%1.1f mm", minor() / 10.0));
            json.put("rotation", rotation(), String.format(Locale.ROOT, "%d°", rotation()));
            json.put("dt", 0);
            return super.toJSON(json, schema);
        }
        // Reached for any other schema, and also for L0 when the delivery is not NOTIFICATION, so
        // no JSON is produced in those cases.
        return null;
    }

    @Override
    protected Message fromJSON(JSONObject json, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            // The fields are set only for a notification, but super.fromJSON still runs for every
            // L0 delivery.
            if (delivery() == NOTIFICATION) {
                if (json.has("major")) {
                    setMajor(Numbers.parseInt(json.get("major")));
                }
                if (json.has("minor")) {
                    setMinor(Numbers.parseInt(json.get("minor")));
                }
                if (json.has("rotation")) {
                    setRotation(Numbers.parseInt(json.get("rotation")));
                }
            }
            return super.fromJSON(json, schema);
        }
        return null;
    }

    public static class Major {

        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class Minor {

        public static final int FIELD_OFFSET_BYTES = 2;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class Rotation {

        public static final int FIELD_OFFSET_BYTES = 4;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class ContactNumber {

        /**
         * The contact-number byte sits directly after the six fixed bytes.
         */
        public static final int FIELD_OFFSET_BYTES = FIXED_PAYLOAD_LENGTH_BYTES;
    }
}

/*
 * Reads and writes the payload of a NEW_FIRMWARE_DATA message, whose layout depends on delivery: a
 * REQUEST carries four 4-byte fields (component, version, offset, length) in a 16-byte payload,
 * while a RESPONSE payload is only a fragment of firmware bytes. Each accessor first checks
 * delivery() and throws IllegalStateException when the field does not exist for that delivery,
 * then reads or writes buffer at payloadIndex() plus the field's offset. toJSON and fromJSON map
 * the same fields to and from the WIRELESS_PROTOCOL_L0 schema and return null for any other
 * schema.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Arrays;
import java.util.Locale;

@RequestPayload(length = NewFirmwareData.REQUEST_PAYLOAD_LENGTH_BYTES)
@ResponsePayload(length = NewFirmwareData.RESPONSE_PAYLOAD_LENGTH_BYTES, variable = true)
public class NewFirmwareData extends Message {
    /**
     * Response messages have no fixed fields; the firmware data fragment
     * fills the whole payload.
     */
    public static final int RESPONSE_PAYLOAD_LENGTH_BYTES = 0;
    /**
     * Sum of the four request fields, 4 bytes each at offsets 0, 4, 8 and 12, so the last one ends
     * at byte 16.
     */
    public static final int REQUEST_PAYLOAD_LENGTH_BYTES = 16;

    /**
     * Each nested holder gives a field's byte offset within the payload and its width in bits; the
     * accessors divide the width by 8, so 32 bits means 4 bytes.
     */
    public static final class Component {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static final class Version {
        public static final int FIELD_OFFSET_BYTES = 4;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static final class Offset {
        public static final int FIELD_OFFSET_BYTES = 8;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static final class Length {
        public static final int FIELD_OFFSET_BYTES = 12;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    /**
     * Data starts at payload byte 0 because a response has no fixed fields ahead of it.
     */
    public static final class Data {
        public static final int FIELD_OFFSET_BYTES = 0;
    }

    /**
     * Delivery 1 matches case 1 (REQUEST) in length(), so a new instance exposes the four request
     * fields and not data.
     */
    public NewFirmwareData() {
        // delivery REQUEST
        super(MessageType.NEW_FIRMWARE_DATA, 1);
    }

    public NewFirmwareData(int delivery) {
        super(MessageType.NEW_FIRMWARE_DATA, delivery);
    }

    public NewFirmwareData(int validationLevel, int delivery) {
        super(validationLevel, delivery);
    }

    public NewFirmwareData(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    public int component() {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                "Field version of NEW_FIRMWARE_DATA is only accessible when delivery is REQUEST.");
        }
        return Bits.getBytes(buffer, payloadIndex() + Component.FIELD_OFFSET_BYTES, Component.FIELD_LENGTH_BITS / 8);
    }

    public NewFirmwareData setComponent(int component) {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                "Field component of NEW_FIRMWARE_DATA is only accessible when delivery is REQUEST.");
        }
        Bits.setBytes(component, buffer, payloadIndex() + Component.FIELD_OFFSET_BYTES, Component.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public int version() {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                "Field version of NEW_FIRMWARE_DATA is only accessible when delivery is REQUEST.");
        }
        return Bits.getBytes(buffer, payloadIndex() + Version.FIELD_OFFSET_BYTES, Version.FIELD_LENGTH_BITS / 8);
    }

    public NewFirmwareData setVersion(int version) {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                "Field version of NEW_FIRMWARE_DATA is only accessible when delivery is REQUEST.");
        }
        Bits.setBytes(version, buffer, payloadIndex() + Version.FIELD_OFFSET_BYTES, Version.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Returned as a long via Bits.getBytes64, but only 4 bytes (32 / 8) are read from the payload.
     */
    public long offset() {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                    "Field offset of NEW_FIRMWARE_DATA are only accessible when delivery is REQUEST.");
        }

        return Bits.getBytes64(buffer, payloadIndex() + Offset.FIELD_OFFSET_BYTES, Offset.FIELD_LENGTH_BITS / 8);
    }

    public NewFirmwareData setOffset(long offset) {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                    "Field offset of NEW_FIRMWARE_DATA are only accessible when delivery is REQUEST.");
        }
        Bits.setBytes64(offset, buffer, payloadIndex() + Offset.FIELD_OFFSET_BYTES, Offset.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * In a REQUEST this is the stored field; in a RESPONSE it is derived from the payload size
     * minus the fixed part, which is 0, so a 200-byte response payload gives 200. Any other
     * delivery throws.
     */
    public long length() {
        switch (delivery()) {
            case 1: // REQUEST
                return Bits.getBytes64(buffer, payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);

            case 2: // RESPONSE
                return payloadLength() - RESPONSE_PAYLOAD_LENGTH_BYTES;

            default:
                throw new IllegalStateException(
                    "Field length of NEW_FIRMWARE_DATA is only accessible when delivery "
                        + "is REQUEST or RESPONSE.");
        }
    }

    public NewFirmwareData setLength(long length) {
        if (delivery() != REQUEST) {
            throw new IllegalStateException(
                    "Field length of NEW_FIRMWARE_DATA is only writable when delivery is REQUEST.");
        }
        Bits.setBytes64(length, buffer, payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Returns a copy of length() bytes, e.g. 200 bytes from payloadIndex() up to payloadIndex() +
     * 200, so changing the array does not change the message.
     */
    public byte[] data() {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException(
                    "Field data of NEW_FIRMWARE_DATA is only accessible when delivery is RESPONSE.");
        }
        return Arrays.copyOfRange(buffer, payloadIndex() + Data.FIELD_OFFSET_BYTES,
                payloadIndex() + Data.FIELD_OFFSET_BYTES + (int) length());
    }

    /**
     * Replaces the whole response payload instead of writing in place: a new array of
     * RESPONSE_PAYLOAD_LENGTH_BYTES + len bytes is filled from data[offset, offset + len) and
     * handed to setPayload, so the message resizes to fit, e.g. len 64 gives a 64-byte payload.
     * len must be at least 1.
     */
    public NewFirmwareData setData(byte[] data, int offset, int len) {
        if (delivery() != RESPONSE) {
            throw new IllegalStateException(
                    "Field data of NEW_FIRMWARE_DATA is only accessible when delivery is RESPONSE.");
        }

        if (len < 1) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Argument len=%d must be > 0.", len));
        }

        final int d = RESPONSE_PAYLOAD_LENGTH_BYTES + len;
        final byte[] buffer = new byte[d];
        // Carries the fixed response fields over ahead of the data; with
        // RESPONSE_PAYLOAD_LENGTH_BYTES at 0 this copies nothing.
        Bits.copyBytes(buffer, RESPONSE_PAYLOAD_LENGTH_BYTES,
            this.buffer, payloadIndex(), RESPONSE_PAYLOAD_LENGTH_BYTES);
        Bits.copyBytes(buffer, RESPONSE_PAYLOAD_LENGTH_BYTES, data, offset, len);

        setPayload(buffer, 0, buffer.length, true);
        return this;
    }

    /**
     * Under L0 a REQUEST writes all four fields; version also gets a readable note made of
     * DeviceInformation.FirmwareVersion.toString plus the value as 8 hex digits, e.g. 0x00010002.
     */
    @Override
    protected JSONObject toJSON(JSONObject jo, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == REQUEST) {
                jo.put("component", component());
                final int version = version();
                jo.put("version", version, String.format(Locale.ROOT,
                    "%s (0x%08x)", DeviceInformation.FirmwareVersion.toString(version), version));
                jo.put("offset", offset());
                jo.put("length", length());
            } else if (delivery() == RESPONSE) {
                // Data is left out when the response payload is empty.
                if ((int) length() > 0) {
                    jo.put("data", Bits.encode(data()));
                }
            }
            return jo;
        }

        return null;
    }

    /**
     * Only keys present in jo are written, so missing keys keep their current bytes; request keys
     * are ignored on a RESPONSE and data is ignored on a REQUEST.
     */
    @Override
    protected Message fromJSON(JSONObject jo, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == REQUEST) {
                if (jo.has("component")) {
                    setComponent(Numbers.parseInt(jo.get("component")));
                }
                if (jo.has("version")) {
                    setVersion(Numbers.parseInt(jo.get("version")));
                }
                if (jo.has("offset")) {
                    setOffset(Numbers.parseLong(jo.get("offset")));
                }
                if (jo.has("length")) {
                    setLength(Numbers.parseLong(jo.get("length")));
                }
            } else if (delivery() == RESPONSE) {
                if (jo.has("data")) {
                    // Bits.decode turns the text form written by toJSON back into bytes; an empty
                    // result makes setData throw, since len must be > 0.
                    byte[] buffer = Bits.decode(jo.getString("data"));
                    setData(buffer, 0, buffer.length);
                }
            }
            return this;
        }

        return null;
    }
}

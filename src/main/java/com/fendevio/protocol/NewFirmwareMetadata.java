/*
 * Reads and writes a NEW_FIRMWARE_METADATA payload: 28 bytes holding component, version and length
 * as 4-byte fields followed by a 16-byte MD5 value. Each getter and setter goes through
 * assertFields, so the fields exist only for NOTIFICATION delivery, which the no-argument
 * constructor selects by passing 0. toJSON writes all four fields under the WIRELESS_PROTOCOL_L0
 * schema, and fromJSON sets whichever keys are present.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Arrays;
import java.util.Locale;

@NotificationPayload(length = NewFirmwareMetadata.PAYLOAD_LENGTH_BYTES)
public class NewFirmwareMetadata extends Message {
    /**
     * Three 4-byte fields fill bytes 0 to 11, then the MD5 starts at offset 12 and is 16 bytes
     * long, so 12 + 16 = 28.
     */
    public static final int PAYLOAD_LENGTH_BYTES = 28;

    public static final class Component {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static final class Version {
        public static final int FIELD_OFFSET_BYTES = 4;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static final class Length {
        public static final int FIELD_OFFSET_BYTES = 8;
        public static final int FIELD_LENGTH_BITS = 32;
        public static long MAX_VALUE = 0xFFFFFFFEL;
    }

    public static final class Md5 {
        public static final int FIELD_OFFSET_BYTES = 12;
        public static final int FIELD_LENGTH_BITS = 128;
    }

    public NewFirmwareMetadata() {
        // delivery NOTIFICATION
        super(MessageType.NEW_FIRMWARE_METADATA, 0);
    }

    public NewFirmwareMetadata(int delivery) {
        super(MessageType.NEW_FIRMWARE_METADATA, delivery);
    }

    public NewFirmwareMetadata(int validationLevel, int delivery) {
        super(validationLevel, delivery);
    }

    public NewFirmwareMetadata(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    /**
     * One check shared by every getter and setter; any delivery other than NOTIFICATION throws
     * before the buffer is touched.
     */
    private void assertFields() {
        if (delivery() != NOTIFICATION) {
            throw new IllegalStateException(
                    "Fields of NEW_FIRMWARE_METADATA are only accessible when delivery is NOTIFICATION.");
        }
    }

    public int component() {
        assertFields();
        return Bits.getBytes(buffer, payloadIndex() + Component.FIELD_OFFSET_BYTES,
                Component.FIELD_LENGTH_BITS / 8);
    }

    public NewFirmwareMetadata setComponent(int component) {
        assertFields();
        Bits.setBytes(component, buffer, payloadIndex() + Component.FIELD_OFFSET_BYTES,
                Component.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public int version() {
        assertFields();
        return Bits.getBytes(buffer, payloadIndex() + Version.FIELD_OFFSET_BYTES, Version.FIELD_LENGTH_BITS / 8);
    }

    public NewFirmwareMetadata setVersion(int version) {
        assertFields();
        Bits.setBytes(version, buffer, payloadIndex() + Version.FIELD_OFFSET_BYTES, Version.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public long length() {
        assertFields();
        return Bits.getBytes64(buffer, payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
    }

    public NewFirmwareMetadata setLength(long length) {
        assertFields();
        Bits.setBytes64(length, buffer, payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Returns a 16-byte copy (128 / 8), from payloadIndex() + 12 up to payloadIndex() + 28.
     */
    public byte[] md5() {
        assertFields();
        return Arrays.copyOfRange(buffer, payloadIndex() + Md5.FIELD_OFFSET_BYTES,
            payloadIndex() + Md5.FIELD_OFFSET_BYTES
            + (Md5.FIELD_LENGTH_BITS / 8));
    }

    /**
     * Copies the first 16 bytes of md5 into the message; bytes past 16 are ignored.
     */
    public NewFirmwareMetadata setMd5(byte[] md5) {
        assertFields();
        Bits.copyBytes(buffer, payloadIndex() + Md5.FIELD_OFFSET_BYTES, md5, 0, Md5.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Under L0 a message that is not a NOTIFICATION yields jo with nothing added; any other schema
     * yields null.
     */
    @Override
    protected JSONObject toJSON(JSONObject jo, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == NOTIFICATION) {
                jo.put("component", component());
                int version = version();
                jo.put("version", version, String.format(Locale.ROOT,
                    "%s (0x%08x)", DeviceInformation.FirmwareVersion.toString(version), version));
                jo.put("length", length());
                jo.put("md5", Bits.encode(md5()));
            }
            return jo;
        }

        return null;
    }

    @Override
    protected Message fromJSON(JSONObject jo, JsonSchema schema) {
        // Returns null unless delivery is NOTIFICATION or RESPONSE.
        if (delivery() != NOTIFICATION && delivery() != RESPONSE) {
            return null;
        }

        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            // For a RESPONSE any field key returns null, because the setters would throw; a
            // RESPONSE with none of the keys returns this unchanged.
            if (delivery() != NOTIFICATION && (jo.has("component") || jo.has("version")
                    || jo.has("length") || jo.has("md5"))) {
                return null;
            }
            if (jo.has("component")) {
                setComponent(Numbers.parseInt(jo.get("component")));
            }
            if (jo.has("version")) {
                setVersion(Numbers.parseInt(jo.get("version")));
            }
            if (jo.has("length")) {
                setLength(Numbers.parseLong(jo.get("length")));
            }
            if (jo.has("md5")) {
                setMd5(Bits.decode(jo.get("md5")));
            }
        }

        // Also reached for schemas other than WIRELESS_PROTOCOL_L0, which return this without
        // changes, unlike toJSON, which returns null.
        return this;
    }
}

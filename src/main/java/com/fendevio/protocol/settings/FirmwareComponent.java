/*
 * Maps a 28-byte firmware-component setting onto the message buffer, all addressed 2 bytes past
 * msg.payloadIndex(). It holds three 4-byte integers (component, next, version) at offsets 0, 4
 * and 8, then a 16-byte MD5 at offset 12. Getters read straight from msg.buffer, and setters write
 * straight into it and return this for chaining. fromJSON and toJSON convert the same four fields,
 * for the WIRELESS_PROTOCOL_L0 schema only, with the MD5 passed through Bits.encode and
 * Bits.decode as a string.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceInformation;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

@SettingPayloadLength(length = FirmwareComponent.PAYLOAD_LENGTH_BYTES)
public class FirmwareComponent extends SettingPayload {
    /**
     * 4 + 4 + 4 + 16 bytes; the offsets below lie end to end with no gaps.
     */
    public static final int PAYLOAD_LENGTH_BYTES = 28;
    public static class Md5 {
        public static final int FIELD_OFFSET_BYTES = 12;
        public static final int FIELD_LENGTH_BYTES = 16;
    }
    public static class Version {
        public static final int FIELD_OFFSET_BYTES = 8;
        public static final int FIELD_LENGTH_BYTES = 4;
    }
    public static class Next {
        public static final int FIELD_OFFSET_BYTES = 4;
        public static final int FIELD_LENGTH_BYTES = 4;
    }
    public static class Component {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BYTES = 4;
    }

    public int component() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + Component.FIELD_OFFSET_BYTES,
            Component.FIELD_LENGTH_BYTES
        );
    }
    public FirmwareComponent setComponent(int value) {
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 + Component.FIELD_OFFSET_BYTES,
            Component.FIELD_LENGTH_BYTES
        );
        return this;
    }

    public int next() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + Next.FIELD_OFFSET_BYTES,
            Next.FIELD_LENGTH_BYTES
        );
    }
    public FirmwareComponent setNext(int value) {
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 + Next.FIELD_OFFSET_BYTES,
            Next.FIELD_LENGTH_BYTES
        );
        return this;
    }

    public int version() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + Version.FIELD_OFFSET_BYTES,
            Version.FIELD_LENGTH_BYTES
        );
    }
    public FirmwareComponent setVersion(int value) {
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 + Version.FIELD_OFFSET_BYTES,
            Version.FIELD_LENGTH_BYTES
        );
        return this;
    }

    /**
     * Returns a newly allocated 16-byte array, so changing it does not alter the message.
     */
    public byte[] md5() {
        byte[] arr = new byte[Md5.FIELD_LENGTH_BYTES];
        Bits.copyBytes(arr, 0, msg.buffer, msg.payloadIndex() + 2 + Md5.FIELD_OFFSET_BYTES,
            Md5.FIELD_LENGTH_BYTES
        );
        return arr;
    }
    public FirmwareComponent setMd5(byte[] arr) {
        // A null argument clears the 16 checksum bytes to zero instead of failing.
        if (arr == null) {
            Bits.setBytesToZero(msg.buffer, msg.payloadIndex() + 2 + Md5.FIELD_OFFSET_BYTES,
                Md5.FIELD_LENGTH_BYTES
            );
        } else {
            // The length is checked before anything is written, so a 15- or 17-byte array throws
            // and leaves the buffer as it was.
            if (arr.length != Md5.FIELD_LENGTH_BYTES) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "MD5 checksum argument length=%d bytes; expected %d bytes",
                    arr.length, Md5.FIELD_LENGTH_BYTES
                ));
            }
            Bits.copyBytes(msg.buffer, msg.payloadIndex() + 2 + Md5.FIELD_OFFSET_BYTES,
                arr, 0, arr.length
            );
        }
        return this;
    }

    public FirmwareComponent(DeviceSetting deviceSetting) {
        super(deviceSetting);
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        if (jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (json.has("component")) {
                setComponent(Numbers.parseInt(json.get("component")));
            }
            if (json.has("next")) {
                setNext(Numbers.parseInt(json.get("next")));
            }
            if (json.has("version")) {
                setVersion(Numbers.parseInt(json.get("version")));
            }
            if (json.has("md5")) {
                // The string is decoded with Bits.decode and must yield exactly 16 bytes, or
                // setMd5 throws IllegalArgumentException.
                setMd5(Bits.decode(json.getString("md5")));
            }
        }
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        if (jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            json.put("component", component());
            json.put("next", next());
            int v = version();
            // version carries the raw int plus a label: the text from
            // DeviceInformation.FirmwareVersion.toString followed by eight hex digits, so
            // 0x01020304 ends in (0x01020304).
            json.put("version", v, String.format(Locale.ROOT, "%s (0x%08x)",
                DeviceInformation.FirmwareVersion.toString(v),
                v
            ));
            json.put("md5", Bits.encode(md5()));
        }
    }
}

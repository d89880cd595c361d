/*
 * Maps a 20-byte firmware-version setting onto msg.buffer, 2 bytes past msg.payloadIndex(): a
 * 4-byte version number at offset 0 followed by a 16-byte MD5 at offset 4. JSON conversion runs
 * only for the WIRELESS_PROTOCOL_L0 schema. In both directions the number uses the JSON key
 * version rather than firmwareVersion.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceInformation;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

@SettingPayloadLength(length = FirmwareVersion.PAYLOAD_LENGTH_BYTES)
public class FirmwareVersion extends SettingPayload {
    public static final int PAYLOAD_LENGTH_BYTES = 20;
    public static class Md5 {
        public static final int FIELD_OFFSET_BYTES = 4;
        public static final int FIELD_LENGTH_BYTES = 16;
    }
    public static class FirmwareVersionField {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BYTES = 4;
    }
    public int firmwareVersion() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + FirmwareVersionField.FIELD_OFFSET_BYTES,
            FirmwareVersionField.FIELD_LENGTH_BYTES
        );
    }
    public FirmwareVersion setFirmwareVersion(int value) {
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 + FirmwareVersionField.FIELD_OFFSET_BYTES,
            FirmwareVersionField.FIELD_LENGTH_BYTES
        );
        return this;
    }
    /**
     * Copies the 16 bytes out into a new array, so callers can change it without touching the
     * message.
     */
    public byte[] md5() {
        byte[] arr = new byte[Md5.FIELD_LENGTH_BYTES];
        Bits.copyBytes(arr, 0, msg.buffer, msg.payloadIndex() + 2 + Md5.FIELD_OFFSET_BYTES,
            Md5.FIELD_LENGTH_BYTES
        );
        return arr;
    }
    public FirmwareVersion setMd5(byte[] arr) {
        // A null argument zeroes the field. A non-null one must be exactly 16 bytes, checked
        // before the copy, so a bad length throws without touching the buffer.
        if (arr == null) {
            Bits.setBytesToZero(msg.buffer, msg.payloadIndex() + 2 + Md5.FIELD_OFFSET_BYTES,
                Md5.FIELD_LENGTH_BYTES
            );
        } else {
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

    public FirmwareVersion(DeviceSetting deviceSetting) {
        super(deviceSetting);
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        if (jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (json.has("version")) {
                // Reads the key version into the firmwareVersion field; toJSON writes it back
                // under the same key, so a round trip keeps the value.
                setFirmwareVersion(Numbers.parseInt(json.get("version")));
            }
            if (json.has("md5")) {
                setMd5(Bits.decode(json.getString("md5")));
            }
        }
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        if (jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            int fw = firmwareVersion();
            // The label combines the text from DeviceInformation.FirmwareVersion.toString with the
            // raw value as eight hex digits, for example (0x0000abcd).
            json.put("version", fw,
                String.format(Locale.ROOT, "%s (0x%08x)", DeviceInformation.FirmwareVersion.toString(fw), fw)
            );
            json.put("md5", Bits.encode(md5()));
        }
    }
}

/*
 * Maps a 3-byte camera-segment setting onto the message buffer and converts it to and from JSON.
 * Every accessor reads or writes msg.buffer directly, 2 bytes past msg.payloadIndex(), so there is
 * no cached copy and setters take effect at once. Bytes 0 and 1 each pack two bit fields, which
 * the private field and setField helpers handle, while byte 2 is a whole-byte segment number. The
 * nested classes hold each field's offset, top bit index and width, and fromJSON and toJSON reach
 * them through the getters and setters, for the WIRELESS_PROTOCOL_L0 schema only.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

@SettingPayloadLength(length = CameraSegment.PAYLOAD_LENGTH_BYTES)
public class CameraSegment extends SettingPayload {
    /**
     * Sum of the fields below: byte 0 holds data type and camera number, byte 1 holds raster row
     * and subframe, and byte 2 holds the segment number.
     */
    public static final int PAYLOAD_LENGTH_BYTES = 3;
    public static class SegmentNumber {
        public static final int FIELD_OFFSET_BYTES = 2;
        public static final int FIELD_LENGTH_BITS = 8;
    }
    /**
     * Low three bits of byte 1 (2 down to 0). RasterRowNumber takes the five bits above it (7 down
     * to 3), so the two fields do not overlap.
     */
    public static class SubframeNumber {
        public static final int FIELD_OFFSET_BYTES = 1;
        public static final int FIELD_INDEX_MSB = 2;
        public static final int FIELD_LENGTH_BITS = 3;
    }
    public static class RasterRowNumber {
        public static final int FIELD_OFFSET_BYTES = 1;
        public static final int FIELD_INDEX_MSB = 7;
        public static final int FIELD_LENGTH_BITS = 5;
    }
    /**
     * Low six bits of byte 0 (5 down to 0), below the two data-type bits at 7 and 6.
     */
    public static class CameraNumber {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_INDEX_MSB = 5;
        public static final int FIELD_LENGTH_BITS = 6;
    }
    public static class CameraDataType {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_INDEX_MSB = 7;
        public static final int FIELD_LENGTH_BITS = 2;
        public static final int CAMERADATATYPE_PRE_AUTOEXPOSURE = 0x00;
        public static final int CAMERADATATYPE_POST_AUTOEXPOSURE = 0x01;
        public static String toString(int v) {
            switch (v) {
            case CAMERADATATYPE_PRE_AUTOEXPOSURE: return "CAMERADATATYPE_PRE_AUTOEXPOSURE";
            case CAMERADATATYPE_POST_AUTOEXPOSURE: return "CAMERADATATYPE_POST_AUTOEXPOSURE";
            // A value other than the two known ones is masked to the field's two bits before
            // formatting, so 2 and 6 both give UNKNOWN_CAMERA_DATA_TYPE_0x2.
            default: return String.format(Locale.ROOT, "UNKNOWN_CAMERA_DATA_TYPE_0x%01x",
                (v & 3)
            );
            }
        }
    }
    /**
     * Loads the one byte at the field's offset, then extracts the field from it with Bits.getBits
     * using the field's top bit index and width.
     */
    private int field(int offset, int index_msb, int length_bits) {
        int v = Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + offset, 1);
        return Bits.getBits(v, index_msb, length_bits);
    }
    /**
     * Does a read-modify-write of a single byte. It loads the byte, replaces only the field's bits
     * with Bits.setBits and stores the byte back, so the other field sharing that byte is kept.
     */
    private CameraSegment setField(int offset, int index_msb, int length_bits, int value) {
        int v = Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + offset, 1);
        v = Bits.setBits(v, value, index_msb, length_bits);
        Bits.setBytes(v, msg.buffer, msg.payloadIndex() + 2 + offset, 1);
        return this;
    }

    public int dataType() {
        return field(
            CameraDataType.FIELD_OFFSET_BYTES, CameraDataType.FIELD_INDEX_MSB,
            CameraDataType.FIELD_LENGTH_BITS
        );
    }
    public CameraSegment setDataType(int value) {
        return setField(
            CameraDataType.FIELD_OFFSET_BYTES, CameraDataType.FIELD_INDEX_MSB,
            CameraDataType.FIELD_LENGTH_BITS,
            value
        );
    }

    public int cameraNumber() {
        return field(
            CameraNumber.FIELD_OFFSET_BYTES, CameraNumber.FIELD_INDEX_MSB,
            CameraNumber.FIELD_LENGTH_BITS
        );
    }
    public CameraSegment setCameraNumber(int value) {
        return setField(
            CameraNumber.FIELD_OFFSET_BYTES, CameraNumber.FIELD_INDEX_MSB,
            CameraNumber.FIELD_LENGTH_BITS,
            value
        );
    }

    public int subframeNumber() {
        return field(
            SubframeNumber.FIELD_OFFSET_BYTES, SubframeNumber.FIELD_INDEX_MSB,
            SubframeNumber.FIELD_LENGTH_BITS
        );
    }
    public CameraSegment setSubframeNumber(int value) {
        return setField(
            SubframeNumber.FIELD_OFFSET_BYTES, SubframeNumber.FIELD_INDEX_MSB,
            SubframeNumber.FIELD_LENGTH_BITS,
            value
        );
    }

    public int rasterRowNumber() {
        return field(
            RasterRowNumber.FIELD_OFFSET_BYTES, RasterRowNumber.FIELD_INDEX_MSB,
            RasterRowNumber.FIELD_LENGTH_BITS
        );
    }
    public CameraSegment setRasterRowNumber(int value) {
        return setField(
            RasterRowNumber.FIELD_OFFSET_BYTES, RasterRowNumber.FIELD_INDEX_MSB,
            RasterRowNumber.FIELD_LENGTH_BITS,
            value
        );
    }

    public int segmentNumber() {
        // Byte 2 is a whole field, so it is read with Bits.getBytes over FIELD_LENGTH_BITS >>> 3 =
        // 1 byte instead of through the bit helpers.
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + SegmentNumber.FIELD_OFFSET_BYTES,
            SegmentNumber.FIELD_LENGTH_BITS >>> 3
        );
    }
    public CameraSegment setSegmentNumber(int value) {
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 + SegmentNumber.FIELD_OFFSET_BYTES,
            SegmentNumber.FIELD_LENGTH_BITS >>> 3
        );
        return this;
    }

    public CameraSegment(DeviceSetting setting) {
        super(setting);
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        // Any other schema leaves the buffer untouched. An absent key keeps its current bits, so a
        // partial object updates only the fields it names, and the order of the updates does not
        // matter because no two fields share bits.
        if (jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (json.has("dataType")) {
                setDataType(Numbers.parseInt(
                    json.get("dataType")
                ));
            }
            if (json.has("cameraNumber")) {
                setCameraNumber(Numbers.parseInt(
                    json.get("cameraNumber")
                ));
            }
            if (json.has("rasterRowNumber")) {
                setRasterRowNumber(Numbers.parseInt(
                    json.get("rasterRowNumber")
                ));
            }
            if (json.has("subframeNumber")) {
                setSubframeNumber(Numbers.parseInt(
                    json.get("subframeNumber")
                ));
            }
            if (json.has("segmentNumber")) {
                setSegmentNumber(Numbers.parseInt(
                    json.get("segmentNumber")
                ));
            }
        }
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema jsonSchema) {
        if (jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            // dataType carries its numeric value plus a readable name from
            // CameraDataType.toString; for example, 1 is also labelled
            // CAMERADATATYPE_POST_AUTOEXPOSURE.
            json.put("dataType", dataType(), CameraDataType.toString(dataType()));
            json.put("cameraNumber", cameraNumber());
            json.put("rasterRowNumber", rasterRowNumber());
            json.put("subframeNumber", subframeNumber());
            json.put("segmentNumber", segmentNumber());
        }
    }
}

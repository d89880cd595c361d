/*
 * Reads and writes a calibration results setting: a 2-byte segment number followed by up to 87
 * data bytes, located two bytes past msg.payloadIndex(). The segment number is edited in place in
 * msg.buffer. setData rebuilds the payload, carrying the segment number forward, and hands it to
 * msg.setProvisionTestAdditionalPayload. JSON mapping happens only under the WIRELESS_PROTOCOL_L0
 * schema.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

@SettingPayloadLength(length = CalibrationResults.PAYLOAD_LENGTH_BYTES)
public class CalibrationResults extends SettingPayload
{
    /**
     * 0 + 16/8 = 2 bytes, so only the segment number is required.
     */
    public static final int PAYLOAD_LENGTH_BYTES = SegmentNumber.FIELD_OFFSET_BYTES + (SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE);

    public CalibrationResults(DeviceSetting msg)
    {
        super(msg);
    }

    public int segmentNumber()
    {
        // Setting fields start two bytes into the message payload
        int fieldOffset = msg.payloadIndex() + 2 + SegmentNumber.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CalibrationResults setSegmentNumber(int segmentNumber)
    {
        int fieldOffset = msg.payloadIndex() + 2 + SegmentNumber.FIELD_OFFSET_BYTES;
        Bits.setBytes(segmentNumber, msg.buffer, fieldOffset, SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    public byte[] data()
    {
        // Data is everything after the two leading bytes and the segment number; for example, a
        // 10-byte payload gives 6 data bytes. payloadLength must be at least 4.
        int dataLength = msg.payloadLength() - (2 + Data.FIELD_OFFSET_BYTES);
        byte[] value = new byte[dataLength];
        Bits.copyBytes(value, 0, msg.buffer, msg.payloadIndex() + 2 + Data.FIELD_OFFSET_BYTES, dataLength);
        return value;
    }

    public CalibrationResults setData(byte[] newData)
    {
        // Clamped to 0–87: null yields 0, and a 100-byte array is cut to its first 87 bytes; the
        // dataLength check below keeps a null array from being read.
        int dataLength = Math.max(newData != null ? newData.length : 0, Data.FIELD_LENGTH_BYTES_MIN);
        dataLength = Math.min(dataLength, Data.FIELD_LENGTH_BYTES_MAX);
        int payloadLength = Data.FIELD_OFFSET_BYTES + dataLength;
        byte[] payload = new byte[payloadLength];
        // The segment number is copied from the live buffer into payload bytes 0–1 so it survives
        // the rebuild.
        Bits.copyBytes(payload, SegmentNumber.FIELD_OFFSET_BYTES, msg.buffer, msg.payloadIndex() + 2, Data.FIELD_OFFSET_BYTES);
        if(dataLength > 0) Bits.copyBytes(payload, Data.FIELD_OFFSET_BYTES, newData, 0, dataLength);
        msg.setProvisionTestAdditionalPayload(payload, 0, payloadLength);
        return this;
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema)
    {
        // Other schemas write nothing, and the base class toJSON is not called.
        if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            json.put("segmentNumber", segmentNumber());
            json.put("data", Bits.encode(data()));
        }
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema)
    {
        if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            if(json.has("segmentNumber")) setSegmentNumber(Numbers.parseInt(json.get("segmentNumber")));
            if(json.has("data")) setData(Bits.decode(json.getString("data")));
        }
    }

    public static class SegmentNumber
    {
        public static final int FIELD_OFFSET_BYTES = 0;

        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class Data
    {
        public static final int FIELD_OFFSET_BYTES = SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE;

        public static final int FIELD_LENGTH_BYTES_MIN = 0;
        public static final int FIELD_LENGTH_BYTES_MAX = 87;
    }
}

/*
 * Reads and writes a calibration segment setting whose only field is a 2-byte segment number. The
 * number is stored two bytes past msg.payloadIndex() and edited in place in msg.buffer. JSON
 * mapping of segmentNumber happens only under the WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

@SettingPayloadLength(length = CalibrationSegment.PAYLOAD_LENGTH_BYTES)
public class CalibrationSegment extends SettingPayload
{
    /**
     * 0 + 16/8 = 2 bytes.
     */
    public static final int PAYLOAD_LENGTH_BYTES = SegmentNumber.FIELD_OFFSET_BYTES + (SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE);

    public CalibrationSegment(DeviceSetting msg)
    {
        super(msg);
    }

    public int segmentNumber()
    {
        // Setting fields start two bytes into the message payload
        int fieldOffset = msg.payloadIndex() + 2 + SegmentNumber.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CalibrationSegment setSegmentNumber(int segmentNumber)
    {
        int fieldOffset = msg.payloadIndex() + 2 + SegmentNumber.FIELD_OFFSET_BYTES;
        Bits.setBytes(segmentNumber, msg.buffer, fieldOffset, SegmentNumber.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema)
    {
        if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            json.put("segmentNumber", segmentNumber());
        }
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema)
    {
        // Under other schemas the JSON is ignored and the base class fromJSON is not called; a
        // missing segmentNumber key leaves the stored value unchanged.
        if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            if(json.has("segmentNumber")) setSegmentNumber(Numbers.parseInt(json.get("segmentNumber")));
        }
    }

    public static class SegmentNumber
    {
        public static final int FIELD_OFFSET_BYTES = 0;

        public static final int FIELD_LENGTH_BITS = 16;
    }
}

/*
 * Reads and writes a camera data setting that extends CameraSegment with a one-byte error flag at
 * setting offset 3 and up to 87 data bytes from offset 4, located two bytes past
 * msg.payloadIndex(). The error flag is edited in place. setData rebuilds the payload, carrying
 * setting bytes 0–3 forward, and hands it to msg.setProvisionTestAdditionalPayload. This class's
 * JSON keys are handled after CameraSegment's and are not gated by schema.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

@SettingPayloadLength(length = CameraData.PAYLOAD_LENGTH_BYTES)
public class CameraData extends CameraSegment
{
    /**
     * 4 + 0 = 4, the bytes up to and including the error flag.
     */
    public static final int PAYLOAD_LENGTH_BYTES = Data.FIELD_OFFSET_BYTES + (Data.FIELD_LENGTH_BYTES_MIN);

    public CameraData(DeviceSetting msg)
    {
        super(msg);
    }

    public int errorFlag()
    {
        // Setting fields start two bytes into the message payload
        int fieldOffset = msg.payloadIndex() + 2 + ErrorFlag.FIELD_OFFSET_BYTES;
        return Bits.getBytes(msg.buffer, fieldOffset, ErrorFlag.FIELD_LENGTH_BITS / Byte.SIZE);
    }

    public CameraData setErrorFlag(int errorFlag)
    {
        int fieldOffset = msg.payloadIndex() + 2 + ErrorFlag.FIELD_OFFSET_BYTES;
        Bits.setBytes(errorFlag, msg.buffer, fieldOffset, ErrorFlag.FIELD_LENGTH_BITS / Byte.SIZE);
        return this;
    }

    public byte[] data()
    {
        // Data is the rest of the payload after the 2 leading bytes and 4 setting bytes; for
        // example, a 12-byte payload gives 6. payloadLength must be at least 6.
        int dataLength = msg.payloadLength() - (2 + Data.FIELD_OFFSET_BYTES);
        byte[] value = new byte[dataLength];
        Bits.copyBytes(value, 0, msg.buffer, msg.payloadIndex() + 2 + Data.FIELD_OFFSET_BYTES, dataLength);
        return value;
    }

    public CameraData setData(byte[] newData)
    {
        // Clamped to 0–87: null gives an empty field and skips the copy below, and longer arrays
        // are cut to 87 bytes.
        int dataLength = Math.max(newData != null ? newData.length : 0, Data.FIELD_LENGTH_BYTES_MIN);
        dataLength = Math.min(dataLength, Data.FIELD_LENGTH_BYTES_MAX);
        int payloadLength = Data.FIELD_OFFSET_BYTES + dataLength;
        byte[] payload = new byte[payloadLength];
        // Copies setting bytes 0–3, including the error flag, so only the data part changes.
        Bits.copyBytes(payload, 0, msg.buffer, msg.payloadIndex() + 2, Data.FIELD_OFFSET_BYTES);
        if(dataLength > 0) Bits.copyBytes(payload, Data.FIELD_OFFSET_BYTES, newData, 0, dataLength);
        msg.setProvisionTestAdditionalPayload(payload, 0, payloadLength);
        return this;
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema)
    {
        super.fromJSON(json, schema);
        // errorFlag is set before data because setData carries the flag already written into the
        // rebuilt payload.
        if(json.has("errorFlag")) setErrorFlag(Numbers.parseInt(json.get("errorFlag")));
        if(json.has("data")) setData(Bits.decode(json.getString("data")));
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema)
    {
        super.toJSON(json, schema);
        json.put("errorFlag", errorFlag());
        json.put("data", Bits.encode(data()));
    }

    public static class ErrorFlag
    {
        public static final int FIELD_OFFSET_BYTES = 3;

        public static final int FIELD_LENGTH_BITS = 8;
    }

    public static class Data
    {
        public static final int FIELD_OFFSET_BYTES = ErrorFlag.FIELD_OFFSET_BYTES + (ErrorFlag.FIELD_LENGTH_BITS / Byte.SIZE);

        public static final int FIELD_LENGTH_BYTES_MIN = 0;
        public static final int FIELD_LENGTH_BYTES_MAX = 87;
    }
}

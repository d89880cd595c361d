/*
 * Extends the app configuration setting with raw value bytes stored after the identifier, finding
 * where the identifier ends through a 5-bit length in header byte 1. setIdentifier records that
 * length, and both setValue and value() depend on it, so the identifier must be set before the
 * value. fromJSON keeps that order by letting the base class apply the identifier first.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.Hex;
import com.fendevio.core.JSONObject;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.nio.charset.Charset;

@SettingPayloadLength(length = AppConfigValue.PAYLOAD_LENGTH_BYTES_MIN)
public class AppConfigValue extends AppConfigSetting
{
    public static final int PAYLOAD_LENGTH_BYTES_MIN = IDLength.FIELD_OFFSET_BYTES;

    public AppConfigValue(DeviceSetting msg)
    {
        super(msg);
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema)
    {
        super.fromJSON(json, schema);
        if(json.has("value"))
        {
            String value = json.getString("value");
            // Strings starting with "0x" go through Hex.decode; other text is encoded with the
            // platform default charset by String.getBytes().
            if(value.startsWith("0x")) setValue(Hex.decode(value));
            else setValue(value.getBytes());
        }
    }

    public AppConfigValue setValue(byte[] value)
    {
        if(value == null) value = new byte[0];
        // With idLength 3 and a 4-byte value the payload is 9 bytes: the first 5 are copied from
        // the current payload and the value fills 5–8.
        int payloadLength = Identifier.FIELD_OFFSET_BYTES + idLength() + value.length;
        byte[] payload = new byte[payloadLength];
        // Keep the reserved/session bytes and the identifier that precede the value
        Bits.copyBytes(payload, 0, msg.payload(), Identifier.FIELD_OFFSET_BYTES, Math.min(Identifier.FIELD_OFFSET_BYTES + idLength(), msg.payloadLength() - Identifier.FIELD_OFFSET_BYTES));
        Bits.copyBytes(payload, Identifier.FIELD_OFFSET_BYTES + idLength(), value, 0, value.length);
        msg.setProvisionTestAdditionalPayload(payload, 0, payloadLength);
        return this;
    }

    public byte[] value()
    {
        byte[] payload = msg.payload();
        // The payload holds two bytes ahead of the setting fields
        int valueOffset = Math.min(Identifier.FIELD_OFFSET_BYTES + idLength() + 2, payload.length);
        // With idLength 3 and an 11-byte payload, the value starts at 7 and is 4 bytes long; a
        // shorter payload clamps to an empty array.
        int valueLength = payload.length - valueOffset;
        byte[] value = new byte[valueLength];
        Bits.copyBytes(value, 0, payload, valueOffset, valueLength);
        return value;
    }

    @Override
    public AppConfigValue setIdentifier(String identifier)
    {
        byte[] id = identifier.getBytes(Charset.forName("UTF-8"));
        // The base call resizes the payload to header plus identifier, which drops any stored
        // value, so the value has to be set again afterwards.
        super.setIdentifier(identifier);
        setIDLength(id.length);
        return this;
    }

    protected int idLength()
    {
        return field(IDLength.FIELD_OFFSET_BYTES, IDLength.FIELD_INDEX_MSB, IDLength.FIELD_LENGTH_BITS);
    }

    /**
     * The field is 5 bits wide, holding lengths 0 to 31.
     */
    public AppConfigValue setIDLength(int length)
    {
        return (AppConfigValue) setField(IDLength.FIELD_OFFSET_BYTES, IDLength.FIELD_INDEX_MSB, IDLength.FIELD_LENGTH_BITS, length);
    }

    @Override
    public String identifier()
    {
        byte[] payload = msg.payload();
        int identifierOffset = Math.min(Identifier.FIELD_OFFSET_BYTES + 2, payload.length);
        // Capped by idLength so value bytes are not read as text; idLength 3 on an 11-byte payload
        // reads bytes 4–6.
        int identifierLength = Math.min(idLength(), payload.length - identifierOffset);
        return new String(payload, identifierOffset, identifierLength, Charset.forName("UTF-8"));
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema)
    {
        super.toJSON(json, schema);
        json.put("value", Hex.encode(value()));
    }

    public static class IDLength
    {
        public static final int FIELD_OFFSET_BYTES = 1;
        public static final int FIELD_INDEX_MSB    = 4;

        public static final int FIELD_LENGTH_BITS = 5;
    }
}

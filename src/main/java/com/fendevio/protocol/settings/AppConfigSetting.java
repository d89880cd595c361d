/*
 * Reads and writes an app configuration setting: two header bytes holding a session-only bit, then
 * a UTF-8 identifier. The bit accessors edit one header byte of msg.buffer in place through field
 * and setField. setIdentifier instead rebuilds the setting payload and passes it to
 * msg.setProvisionTestAdditionalPayload. Readers index two bytes past msg.payloadIndex(), or into
 * msg.payload(), before the setting fields begin.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.nio.charset.Charset;

@SettingPayloadLength(length = AppConfigSetting.PAYLOAD_LENGTH_BYTES_MIN)
public class AppConfigSetting extends SettingPayload
{
    /**
     * Equals the 2-byte header size, so the minimum counts no identifier bytes.
     */
    public static final int PAYLOAD_LENGTH_BYTES_MIN = Identifier.FIELD_OFFSET_BYTES;

    public AppConfigSetting(DeviceSetting msg)
    {
        super(msg);
    }

    /**
     * Reads the single byte at payloadIndex + 2 + fieldOffset and hands it to Bits.getBits with
     * the MSB offset and bit count; the read length is fixed at 1, so a field must sit within one
     * byte.
     */
    protected int field(int fieldOffset, int fieldMsbOffset, int fieldLength)
    {
        int fieldValueOffset = msg.payloadIndex() + Identifier.FIELD_OFFSET_BYTES + fieldOffset;
        int fieldValueLength = 1;
        int fieldValue = Bits.getBytes(msg.buffer, fieldValueOffset, fieldValueLength);
        return Bits.getBits(fieldValue, fieldMsbOffset, fieldLength);
    }

    /**
     * Read-modify-write of that one byte, so the other bits in it keep their values.
     */
    protected AppConfigSetting setField(int fieldOffset, int fieldMsbOffset, int fieldLength, int newFieldValue)
    {
        int fieldValueOffset = msg.payloadIndex() + Identifier.FIELD_OFFSET_BYTES + fieldOffset;
        int fieldValueLength = 1;
        int fieldValue = Bits.getBytes(msg.buffer, fieldValueOffset, fieldValueLength);
        fieldValue = Bits.setBits(fieldValue, newFieldValue, fieldMsbOffset, fieldLength);
        Bits.setBytes(fieldValue, msg.buffer, fieldValueOffset, fieldValueLength);
        return this;
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema)
    {
        super.fromJSON(json, schema);
        // The identifier goes first: setIdentifier replaces the payload while carrying the header
        // bytes forward, and setSessionOnly then edits its bit in the result.
        if(json.has("identifier")) setIdentifier(json.getString("identifier"));
        if(json.has("sessionOnly")) setSessionOnly(json.getBoolean("sessionOnly"));
    }

    public AppConfigSetting setSessionOnly(boolean sessionOnly)
    {
        return setField(SessionOnly.FIELD_OFFSET_BYTES, SessionOnly.FIELD_MSB_OFFSET, SessionOnly.FIELD_LENGTH_BITS, (sessionOnly ? 1 : 0));
    }

    public boolean sessionOnly()
    {
        return (field(SessionOnly.FIELD_OFFSET_BYTES, SessionOnly.FIELD_MSB_OFFSET, SessionOnly.FIELD_LENGTH_BITS) != 0);
    }

    public AppConfigSetting setIdentifier(String newIdentifier)
    {
        byte[] identifier = newIdentifier.getBytes(Charset.forName("UTF-8"));
        // The new payload is header plus identifier only; for example, a 5-byte UTF-8 identifier
        // gives 7 bytes, and anything after the old identifier is dropped. The header copy below
        // takes up to 2 bytes, fewer when the current payload is under 4 bytes.
        int payloadLength = Identifier.FIELD_OFFSET_BYTES + identifier.length;
        byte[] payload = new byte[payloadLength];
        // Keep the reserved/session bytes that precede the identifier
        Bits.copyBytes(payload, 0, msg.payload(), Identifier.FIELD_OFFSET_BYTES, Math.min(Identifier.FIELD_OFFSET_BYTES, msg.payloadLength() - Identifier.FIELD_OFFSET_BYTES));
        Bits.copyBytes(payload, Identifier.FIELD_OFFSET_BYTES, identifier, 0, identifier.length);
        msg.setProvisionTestAdditionalPayload(payload, 0, payloadLength);
        return this;
    }

    public String identifier()
    {
        byte[] payload = msg.payload();
        // The payload holds two bytes ahead of the setting fields
        int identifierOffset = Math.min(Identifier.FIELD_OFFSET_BYTES + 2, payload.length);
        // The offset is clamped to the payload length, so a payload of 4 bytes or fewer yields an
        // empty string, and a 10-byte payload yields the 6 bytes from offset 4.
        int identifierLength = payload.length - identifierOffset;
        return new String(payload, identifierOffset, identifierLength, Charset.forName("UTF-8"));
    }

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema)
    {
        super.toJSON(json, schema);
        json.put("identifier", identifier());
        json.put("sessionOnly", sessionOnly());
    }

    public static class Reserved
    {
        public static final int FIELD_OFFSET_BYTES = 0;

        /**
         * These 15 reserved bits plus the 1-bit SessionOnly field fill the 2 header bytes.
         */
        public static final int FIELD_LENGTH_BITS = 15;
    }

    public static class SessionOnly
    {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_MSB_OFFSET = 7;

        public static final int FIELD_LENGTH_BITS = 1;
    }

    public static class Identifier
    {
        public static final int FIELD_OFFSET_BYTES = 2;
    }
}

/*
 * Reads and writes a 16-bit packet length that fills the whole 2-byte upgrade payload. It works in
 * place in the message buffer, using the index that UpgradePayload provides, which sits two bytes
 * past the message's payload index. The value goes to and from JSON as "length" only for the
 * WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol.upgrades;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.ProtocolUpgrade;

/**
 * The `Packet Length` Protocol Upgrade payload message structure.
 * <ul>
 *     <li>Length (2 bytes): Length of a protocol layer packet</li>
 * </ul>
 */
@UpgradePayloadLength(length = PacketLength.PAYLOAD_LENGTH_BYTES)
public class PacketLength extends UpgradePayload {
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------

    public static final int PAYLOAD_LENGTH_BYTES = 2;

    /**
     * Offset 0 with 16 bits gives 2 bytes, which is exactly PAYLOAD_LENGTH_BYTES.
     */
    public static class Length {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    /**
     * Length
     * Length of a protocol layer packet.
     */
    public int length() {
        // For a message payload index p, this reads bytes p+2 and p+3; the byte order is whatever
        // Bits.getBytes uses.
        return Bits.getBytes(payloadBuffer(), payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
    }

    /** @see #length() */
    public PacketLength setLength(int length) {
        // Only two bytes are written, so a value wider than 16 bits (above 65535) cannot be
        // represented in the field.
        Bits.setBytes(length, payloadBuffer(), payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
        return this;
    }

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public PacketLength(ProtocolUpgrade msg) {
        super(msg);
    }

    //--------------------------------------------------------------------------
    //
    //  UpgradePayload Implementation
    //
    //--------------------------------------------------------------------------

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema) {
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) json.put("length", length());
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema) {
        // The key is read without a has() check, so the field is always written from whatever
        // Numbers.parseInt returns for that entry.
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) setLength(Numbers.parseInt(json.get("length")));
    }
}

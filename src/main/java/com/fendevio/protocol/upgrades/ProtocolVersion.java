/*
 * Stores a 32-bit protocol version number in the 4-byte upgrade payload, in place in the message
 * buffer at UpgradePayload's payload index. specification() wraps the current raw number in a
 * ProtocolSpecification. toJSON writes the raw number together with the specification's string
 * form. fromJSON reads back only the raw number, and both run only for the WIRELESS_PROTOCOL_L0
 * schema.
 */
package com.fendevio.protocol.upgrades;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.ProtocolSpecification;
import com.fendevio.protocol.ProtocolUpgrade;

/**
 * The `Protocol Version` Protocol Upgrade payload message structure.
 * <ul>
 *     <li>Version (4 bytes): The version of the wireless protocol implemented by the transmitter</li>
 * </ul>
 */
@UpgradePayloadLength(length = ProtocolVersion.PAYLOAD_LENGTH_BYTES)
public class ProtocolVersion extends UpgradePayload {
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------

    public static final int PAYLOAD_LENGTH_BYTES = 4;

    /**
     * Offset 0 with 32 bits gives 4 bytes, the whole payload.
     */
    public static final class Version {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    /**
     * Version
     * The version of the wireless protocol implemented by the transmitter.
     */
    public int version() {
        // Reads 32 / 8 = 4 bytes starting at the message payload index + 2.
        return Bits.getBytes(
            payloadBuffer(),
            payloadIndex() + Version.FIELD_OFFSET_BYTES,
            Version.FIELD_LENGTH_BITS / 8);
    }

    /** @see #version() */
    public ProtocolVersion setVersion(int version) {
        Bits.setBytes(
            version,
            payloadBuffer(),
            payloadIndex() + Version.FIELD_OFFSET_BYTES,
            Version.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /** The protocol version specification. */
    public ProtocolSpecification specification() {
        // A new ProtocolSpecification is built from the buffer on every call, so it reflects any
        // earlier setVersion; nothing is cached.
        return new ProtocolSpecification(version());
    }

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public ProtocolVersion(ProtocolUpgrade msg) {
        super(msg);
    }

    //--------------------------------------------------------------------------
    //
    //  UpgradePayload Implementation
    //
    //--------------------------------------------------------------------------

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema) {
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            // Stores the raw integer together with the specification's string form as a readable
            // label.
            json.put("version", version(),
                specification().toString());
        }
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema) {
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            // The key is read without a has() check, and only the integer is parsed; the readable
            // string that toJSON wrote is not read back.
            setVersion(Numbers.parseInt(
                json.get("version")));
        }
    }
}

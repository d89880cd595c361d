/*
 * Exposes one flag bit in the one-byte payload of a protocol upgrade message. It reads and writes
 * that bit in place, using the buffer and index that UpgradePayload provides, and that index
 * already skips two bytes past the message's payload index. Setting the flag reads the byte,
 * changes one bit and writes the byte back, so the seven reserved bits keep their values. The flag
 * goes to and from JSON only for the WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol.upgrades;

import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.JSONObject;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.ProtocolUpgrade;

/**
 * The `Continue Upgrades` Protocol Upgrade payload message structure.
 * <ul>
 *     <li>Continue Upgrading (1 bit): Set to `true` to continue the upgrade process</li>
 *     <li>Reserved 1 (7 bits)</li>
 * </ul>
 */
@UpgradePayloadLength(length = ContinueUpgrades.PAYLOAD_LENGTH_BYTES)
public class ContinueUpgrades extends UpgradePayload {
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------

    public static final int PAYLOAD_LENGTH_BYTES = 1;

    /**
     * The flag is bit 7, the top bit, of payload byte 0, and the reserved bits 0 to 6 share that
     * byte.
     */
    public static class ContinueUpgrading {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 1;
        public static final int FIELD_INDEX_MSB = 7;
    }

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    /**
     * Continue Upgrading
     * Set to `true` to continue the upgrade process.
     */
    public boolean continueUpgrading() {
        // The stored byte is widened to an int with Bits.I8 before the flag at index 7 is tested.
        int flags = Bits.I8(payloadBuffer()[payloadIndex() + ContinueUpgrading.FIELD_OFFSET_BYTES]);
        return Bits.testFlag(flags, ContinueUpgrading.FIELD_INDEX_MSB);
    }

    /** @see #continueUpgrading() */
    public ContinueUpgrades setContinueUpgrading(boolean enable) {
        byte[] buffer = payloadBuffer();
        int index = payloadIndex() + ContinueUpgrading.FIELD_OFFSET_BYTES;
        // This is a read-modify-write: the current byte is read first so that setFlag changes only
        // bit 7. For example, a stored 0x05 keeps its low bits 0x05 whichever way the flag is set.
        // The result is narrowed back to a byte with Bits.U8 before it is stored.
        int flags = Bits.I8(buffer[index]);
        buffer[index] = Bits.U8(Bits.setFlag(flags, enable, ContinueUpgrading.FIELD_INDEX_MSB));
        return this;
    }

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public ContinueUpgrades(ProtocolUpgrade msg) {
        super(msg);
    }

    //--------------------------------------------------------------------------
    //
    //  UpgradePayload Implementation
    //
    //--------------------------------------------------------------------------

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema) {
        // Other schemas add nothing to json.
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) json.put("continueUpgrading", continueUpgrading());
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema) {
        // The key is read without a has() check, so the flag is always set to whatever
        // Booleans.parse returns for that entry.
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) setContinueUpgrading(Booleans.parse(json.get("continueUpgrading")));
    }
}

/*
 * Base view over the payload of a ProtocolUpgrade message. It keeps the message and exposes its
 * buffer and a payload index shifted FIELD_OFFSET_BYTES (2) past the message's own payload index.
 * Subclasses address their fields relative to that shifted index and read or write them in place.
 * toJSON and fromJSON do nothing here and are overridden per payload type. toString renders
 * whatever toJSON writes under the WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol.upgrades;

import com.fendevio.core.JSONObject;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.ProtocolUpgrade;

public class UpgradePayload {
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------

    public static final int FIELD_OFFSET_BYTES = 2;

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    ProtocolUpgrade msg;
    public ProtocolUpgrade message() {
        return msg;
    }

    protected byte[] payloadBuffer() {
        // Returns the message's own array, not a copy, so setters write straight into the message.
        return msg.buffer;
    }

    /**
     * For a message payload index of 10, a subclass field at offset 0 lands at byte 12.
     */
    protected int payloadIndex() {
        return msg.payloadIndex() + FIELD_OFFSET_BYTES;
    }

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public UpgradePayload(ProtocolUpgrade msg) {
        // Every accessor goes through msg, so the payload reads and writes whatever message it was
        // built with.
        this.msg = msg;
    }

    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    @Override
    public String toString() {
        // The schema is always WIRELESS_PROTOCOL_L0, so the output is whatever the runtime
        // subclass's toJSON writes for that schema.
        JSONObject json = new JSONObject();
        toJSON(json, Message.JsonSchema.WIRELESS_PROTOCOL_L0);
        return json.toString();
    }

    /**
     * Writes the payload of this message to the given JSON object.
     * @see #fromJSON(JSONObject, Message.JsonSchema)
     */
    public void toJSON(JSONObject json, Message.JsonSchema schema) {
        // Virtual
    }

    /**
     * Reads the payload of this message from the given JSON object.
     * @see #toJSON(JSONObject, Message.JsonSchema)
     */
    public void fromJSON(JSONObject json, Message.JsonSchema schema) {
        // Virtual
    }
}

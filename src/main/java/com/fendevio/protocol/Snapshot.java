package com.fendevio.protocol;

import com.fendevio.core.JSONObject;

/** Snapshot message.
 */
public class Snapshot extends Message
{

    /**
     * Shared instance built with delivery 0.
     */
    public final static Snapshot SNAPSHOT_MESSAGE = new Snapshot();    ///< Static instance of this Message.

    // Basic Servicing /////////////////////////////////////////////////////////////
    /** Empty constructor, using delivery 0. */

    public Snapshot() {
        super(MessageType.SNAPSHOT, 0);
    }

    public Snapshot(final int delivery) {
        super(MessageType.SNAPSHOT, delivery);
    }    ///< Constructor with the given delivery.

    // Conversion //////////////////////////////////////////////////////////////////
    public Snapshot(final byte[] msgd, final int bitOffset, final int numBytes)  { super(msgd, bitOffset, numBytes); }                                                  ///< Constructor from raw message-buffer data.

    @Override
    protected JSONObject toJSON(final JSONObject msgObj, final JsonSchema schema)
    {
        // The L0 schema adds no fields to msgObj.
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            return msgObj;
        } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1 && super.delivery() == NOTIFICATION) {
            msgObj.put("seqID", 0);
            msgObj.put("type", 0, "Snapshot");
            return msgObj;
        }
        return null; // Schema or delivery not supported.
    }

    @Override
    protected Message fromJSON(final JSONObject json, final JsonSchema schema)
    {
        // The message has no payload, so json is not read and this instance is returned for both
        // supported schemas.
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0)
        {
            return this;
        }
        if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1)
        {
            return this;
        }
        // Returning null signals a schema with no mapping.
        return null;  // Schema not supported.
    }

    public Snapshot(final int msgCode, final int byteCount) { super(msgCode, byteCount); }                                                                               ///< MessageType code, byte-length constructor.
}

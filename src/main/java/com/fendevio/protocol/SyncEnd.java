/*
 * Defines a SYNC_END message with no payload accessors of its own. For the WIRELESS_PROTOCOL_L0
 * schema both JSON conversions return j or this unchanged, and for any other schema they return
 * null.
 */
package com.fendevio.protocol;

import com.fendevio.core.JSONObject;

public class SyncEnd
	extends Message
{
    public SyncEnd() {
        super(MessageType.SYNC_END, 0);
    }

    public SyncEnd(int delivery) {
        super(MessageType.SYNC_END, delivery);
    }

    public SyncEnd(int delivery, int payloadLength) {
        super(delivery, payloadLength);
    }

    public SyncEnd(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

	@Override
	protected JSONObject toJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			return j;
		}

        return null;
    }

	@Override
	protected Message fromJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			return this;
		}

        return null;
    }
}

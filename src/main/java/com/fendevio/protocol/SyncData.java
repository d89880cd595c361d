/*
 * Carries a NOTIFICATION payload of any length and converts it to and from a single "data" string
 * in WIRELESS_PROTOCOL_L0 JSON, using the Bits encode and decode pair.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;

@NotificationPayload(variable = true)
public class SyncData
	extends Message
{
    public SyncData() {
        super(MessageType.SYNC_DATA, 0);
    }

    public SyncData(int delivery) {
        super(MessageType.SYNC_DATA, delivery);
    }

    public SyncData(int delivery, int payloadLength) {
        super(delivery, payloadLength);
    }

    public SyncData(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

	@Override
	protected JSONObject toJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (delivery() == NOTIFICATION) {
				int length = payloadLength();
				// An empty payload adds no "data" key, and fromJSON then leaves the payload as it
				// is.
				if (length > 0) {
					j.put(
						"data",
						Bits.encode(
							buffer,
							payloadIndex() + 0,
							0 + length
						)
					);
				}
			}

			return j;
		}

		return null;
    }

	@Override
	protected Message fromJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if (delivery() == NOTIFICATION) {
				if (j.has("data")) {
					byte[] payload = Bits.decode(j.get("data").toString());
					// The decoded bytes replace the whole payload, with the last argument true.
					setPayload(payload, 0, payload.length, true);
				}
			}

			return this;
		}

		return null;
	}
}

/*
 * Reads and writes the STROKE_END payload: a two-byte dt at byte 0 and, in the longer form, a
 * one-byte contact number at byte 2. Each accessor goes through assertPayload. It refuses
 * deliveries other than NOTIFICATION and REJECTION, and for setters it grows the payload to fit.
 * setContactNumber can also cut a notification back to two bytes. The JSON methods handle dt for
 * the WIRELESS_PROTOCOL_L0 schema and then pass control to the superclass.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

@NotificationPayload(length = 2)
@RejectionPayload(length = 3, variable = true)
public class StrokeEnd
	extends InkMessage
{
	public static class Dt {
		public final static int FIELD_OFFSET_BYTES = 0;
		public final static int FIELD_LENGTH_BITS = 16;
		/**
		 * (1 << 16) - 1 = 65535, the largest value the two-byte field holds.
		 */
		public final static int MAX_VALUE = (1 << FIELD_LENGTH_BITS) - 1;
	}

	public static class ContactNumber {
		/**
		 * This byte comes right after dt, so it exists only in payloads of three or more bytes.
		 */
		public final static int FIELD_OFFSET_BYTES = 2;
	}

	public static final int FIXED_PAYLOAD_LENGTH_BYTES = 2;
	public static final int VARIABLE_PAYLOAD_LENGTH_BYTES = 3;

    public StrokeEnd() {
        super(MessageType.STROKE_END, 0);
    }

    public StrokeEnd(int delivery) {
        super(MessageType.STROKE_END, delivery);
    }

    public StrokeEnd(int delivery, int payloadLength) {
        super(delivery, payloadLength);
    }

    public StrokeEnd(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

	/**
	 * Returns true if the payload already has newLength bytes. Returns false if it is shorter and
	 * autoresize is off. Otherwise it grows the payload and returns true.
	 */
	private boolean assertPayload(int newLength, boolean autoresize) {
		// delivery 0 is NOTIFICATION, 3 is REJECTION
		if ((delivery() != NOTIFICATION) &&
			(delivery() != REJECTION)) {
			throw new IllegalStateException(
                "Fields of STROKE_END are only accessible when delivery is " +
                "NOTIFICATION or REJECTION."
            );
		}

		if (payloadLength() >= newLength) {
			return true;
		}

		if (!autoresize) {
			return false;
		}

		//increase the size of the payload...
		final int resize = Math.max(
			newLength,
			(delivery() != REJECTION) ? FIXED_PAYLOAD_LENGTH_BYTES : VARIABLE_PAYLOAD_LENGTH_BYTES
		);
		// Growing an empty REJECTION for setDt gives max(2, 3) = 3 bytes, and an empty
		// NOTIFICATION gives max(2, 2) = 2. The old bytes are copied in and the rest stay zero.
		final byte payload[] = new byte[resize];
		Bits.copyBytes(
			payload, 0,
			buffer, payloadIndex(),
			Math.min(payloadLength(), resize)
		);
		// The last argument is true only when the new payload is longer than the fixed 2 bytes.
		setPayload(payload, 0, resize, resize > FIXED_PAYLOAD_LENGTH_BYTES);
		return true;
	}

    /** Payload field of NOTIFICATION and REJECTION. */
    public int dt() {
		// A payload under 2 bytes reads as 0 instead of failing.
		return
			assertPayload(FIXED_PAYLOAD_LENGTH_BYTES, false)
				? Bits.getBytes(
					buffer,
					payloadIndex() + Dt.FIELD_OFFSET_BYTES,
					Dt.FIELD_LENGTH_BITS / 8
				)
				: 0
		;
    }

    /** Payload field of NOTIFICATION and REJECTION. */
    public StrokeEnd setDt(int dt) {
		if (assertPayload(FIXED_PAYLOAD_LENGTH_BYTES, true)) {
			Bits.setBytes(
				dt,
				buffer,
				payloadIndex() + Dt.FIELD_OFFSET_BYTES,
				Dt.FIELD_LENGTH_BITS / 8
			);
		}
        return this;
    }

    /** Payload field of REJECTION. */
    @Override
	 public int contactNumber() {
		// A payload without a third byte reads as 0.
		return
			assertPayload(VARIABLE_PAYLOAD_LENGTH_BYTES, false)
				? Bits.I8(buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES])
				: 0
		;
    }

    /** Payload field of REJECTION. */
    @Override
	 public StrokeEnd setContactNumber(int contactNumber) {
		// Writing 0 never grows the payload, because a missing byte already reads as 0.
		if (assertPayload(VARIABLE_PAYLOAD_LENGTH_BYTES, contactNumber != 0)) {
			buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES] = Bits.U8(contactNumber);

			// A NOTIFICATION whose bytes from offset 2 on are all zero is cut back to the 2 dt
			// bytes, so setContactNumber(0) turns a 3-byte payload into a 2-byte one.
			if ((delivery() != REJECTION) &&
				Bits.testBytesAreZero(
					buffer,
					payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES,
					payloadLength() - ContactNumber.FIELD_OFFSET_BYTES
				)) {
				final byte payload[] = new byte[FIXED_PAYLOAD_LENGTH_BYTES];
				Bits.copyBytes(
					payload, 0,
					buffer, payloadIndex(),
					FIXED_PAYLOAD_LENGTH_BYTES
				);
				setPayload(payload, 0, FIXED_PAYLOAD_LENGTH_BYTES, false);
			}
		}

		return this;
	 }

	@Override
	protected JSONObject toJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if ((delivery() == NOTIFICATION) ||
				(delivery() == REJECTION)) {
				j.put(
					"dt",
					dt(),
					"ms"
				);
			}

			return super.toJSON(j, schema);
		}

		return null;
    }

	@Override
	protected Message fromJSON(JSONObject j, JsonSchema schema) {
		if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
			if ((delivery() == NOTIFICATION) ||
				(delivery() == REJECTION)) {
				if (j.has("dt")) {
					// setDt may grow a short payload to hold the value; a missing key leaves dt as
					// it was.
					setDt(Numbers.parseInt(j.get("dt")));
				}
			}

			return super.fromJSON(j, schema);
		}

		return null;
	}
}

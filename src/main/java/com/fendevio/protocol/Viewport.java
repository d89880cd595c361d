/*
 * Reads and writes a 23-byte viewport payload inside a message buffer owned by Message. The
 * payload holds a 64-bit timestamp, a flag byte with follow and tether bits, and four signed
 * 3-byte edges. Every accessor first calls assertPayload. Getters on a short or rejected payload
 * return 0 or false without allocating. Setters grow the payload only when storing a nonzero or
 * true value, then call compact so a request whose payload is all zero carries no payload. toJSON
 * and fromJSON map the same fields to and from JSON through these accessors.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.Dates;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

@RequestPayload(length=0, variable=true)
@ResponsePayload(length=Viewport.PAYLOAD_LENGTH_BYTES, variable=true)
@NotificationPayload(length=Viewport.PAYLOAD_LENGTH_BYTES, variable=true)
public class Viewport extends Message {

	/**
	 * Layout: an 8-byte timestamp at 0, 2 reserved bytes at 8, the flag byte at 10, then four
	 * 3-byte edges at 11, 14, 17 and 20, ending at byte 23.
	 */
	public static final int PAYLOAD_LENGTH_BYTES = 23;
	
	/**
	 * No accessor reads or writes bytes 8 and 9, so they stay zero in any payload grown by
	 * assertPayload.
	 */
	public static class Reserved {
		public static final int FIELD_OFFSET_BYTES = 8;
		public static final int FIELD_LENGTH_BITS = 16;
	}

	public static class Timestamp {
		public static final int FIELD_OFFSET_BYTES = 0;
		public static final int FIELD_LENGTH_BITS = 64;
	}

	/**
	 * Both flags share this one byte, Follow at index 7 and Tether at index 6, so each setter must
	 * change only its own bit.
	 */
	public static class Flags {
		public static final int FIELD_OFFSET_BYTES = 10;
		public static final int FIELD_LENGTH_BITS = 8;

		public static class Tether {
			public static final int FIELD_LENGTH_BITS = 1;
			public static final int FIELD_MSB_INDEX = 6;
		}

		public static class Follow {
			public static final int FIELD_LENGTH_BITS = 1;
			public static final int FIELD_MSB_INDEX = 7;
		}
	}

	public static class Left {
		public static final int FIELD_OFFSET_BYTES = 11;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	public static class Top {
		public static final int FIELD_OFFSET_BYTES = 14;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	public static class Right {
		public static final int FIELD_OFFSET_BYTES = 17;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	public static class Bottom {
		public static final int FIELD_OFFSET_BYTES = 20;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	/**
	 * Delivery 0, with no payload allocated; the payload is only created when a setter first
	 * stores a nonzero value.
	 */
	public Viewport() {
		super(MessageType.VIEWPORT, 0);
	}

	public Viewport(int delivery) {

		super(MessageType.VIEWPORT, delivery);
	}
	
	public Viewport(int seqnr, int delivery) {

		super(seqnr, delivery);
	}	


	/**
	 * Wraps an already encoded message; if its payload is shorter than 23 bytes, getters return 0
	 * or false until a setter grows it.
	 */
	public Viewport(byte[] buffer, int offset, int length) {

		super(buffer, offset, length);
	}
	
	
	// Ensures a full-size payload exists; grows a short one only when truncate is set.
	private boolean assertPayload(boolean truncate) {
		
		// A rejection never gets a payload, so on it every getter returns its default and every
		// setter does nothing.
		if (delivery() == REJECTION) {
			return false;
		}
		
		int payloadLengthBytes = payloadLength();

		// Without growth the caller gets the default, so reading a short payload, or storing zero
		// into one, allocates nothing.
		if ((payloadLengthBytes < PAYLOAD_LENGTH_BYTES) && (! truncate)) {
			return false;
		}
		
		if (payloadLengthBytes < PAYLOAD_LENGTH_BYTES) {
			
			// The new buffer is zeroed and the existing bytes are copied to its front, so fields
			// already present keep their values and the rest read as zero.
			byte[] tmp = new byte[PAYLOAD_LENGTH_BYTES];

			if (payloadLengthBytes > 0) {			
				Bits.copyBytes(tmp, 0, buffer, payloadIndex(), payloadLengthBytes);
			}
			
			setPayload(tmp, 0, PAYLOAD_LENGTH_BYTES, true);
		}
		
		return true;
	}
	
	
	// Drops an all-zero payload from delivery type 1 messages.
	private void compact() {
		
		// Only requests are shrunk; other deliveries keep a zeroed payload.
		if (delivery() != REQUEST) {
			return;
		}
		
		int payloadLengthBytes = payloadLength();

		// An empty payload, or one with any nonzero byte, is kept; for example, after setLeft(0)
		// on a request whose only nonzero field was left, all 23 bytes are zero and the payload is
		// removed.
		if ((payloadLengthBytes <= 0)
			|| (! Bits.testBytesAreZero(buffer, payloadIndex(), payloadLengthBytes))) {
			return;
		}
		
		setPayload(null, 0, 0, true);
	}

	
	public long timestamp() {

		if (! assertPayload(false)) {
			return 0;
		}

		// (64 + 7) / 8 = 8 bytes.
		return Bits.getBytes64(buffer, 
			payloadIndex() + Timestamp.FIELD_OFFSET_BYTES, 
			(Timestamp.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
	}

	
	public Viewport setTimestamp(long value) {

		// Passing value != 0 skips storing zero into a short payload, because the missing field
		// already reads as zero there.
		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setBytes64(value, buffer, 
			payloadIndex() + Timestamp.FIELD_OFFSET_BYTES, 
			(Timestamp.FIELD_LENGTH_BITS + 7) / Byte.SIZE);

		compact();

		return this;
	}


	public boolean follow() {
		
		if (! assertPayload(false)) {
			return false;
		}
		
		return Bits.testFlag(Bits.I8(buffer[payloadIndex() + Flags.FIELD_OFFSET_BYTES]), Flags.Follow.FIELD_MSB_INDEX);
	}


	public Viewport setFollow(boolean value) {
	
		if (! assertPayload(value)) {
			return this;
		}

		int i = payloadIndex() + Flags.FIELD_OFFSET_BYTES;
		// Read-modify-write of the shared flag byte keeps the Tether bit; clearing the last
		// nonzero bit of a request lets compact drop the payload.
		buffer[i] = Bits.U8(Bits.setFlag(buffer[i], value, Flags.Follow.FIELD_MSB_INDEX));

		compact();

		return this;
	}


	public boolean tether() {

		if (! assertPayload(false)) {
			return false;
		}

		return Bits.testFlag(Bits.I8(buffer[payloadIndex() + Flags.FIELD_OFFSET_BYTES]), Flags.Tether.FIELD_MSB_INDEX);
	}


	public Viewport setTether(boolean value) {

		if (! assertPayload(value)) {
			return this;
		}

		int i = payloadIndex() + Flags.FIELD_OFFSET_BYTES;
		// Same read-modify-write as setFollow, here keeping the Follow bit at index 7.
		buffer[i] = Bits.U8(Bits.setFlag(buffer[i], value, Flags.Tether.FIELD_MSB_INDEX));

		compact();

		return this;
	}


	public int left() {
		
		if (! assertPayload(false)) {
			return 0;
		}

		// (8 + 24 - 1) / 8 = 3 bytes, read through getSignedBytes so an edge may be negative.
		return Bits.getSignedBytes(buffer,
			payloadIndex() + Left.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Left.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
	}

	public Viewport setLeft(int value) {
		
		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Left.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Left.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
		
		compact();

		return this;	
	}


	public int top() {

		if (! assertPayload(false)) {
			return 0;
		}

		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Top.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Top.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
	}


	public Viewport setTop(int value) {

		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Top.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Top.FIELD_LENGTH_BITS - 1) / Byte.SIZE);

		compact();

		return this;
	}


	public int right() {

		if (! assertPayload(false)) {
			return 0;
		}

		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Right.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Right.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
	}


	public Viewport setRight(int value) {

		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Right.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Right.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
		
		compact();

		return this;
	}


	public int bottom() {

		if (! assertPayload(false)) {
			return 0;
		}

		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Bottom.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Bottom.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
	}


	public Viewport setBottom(int value) {

		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Bottom.FIELD_OFFSET_BYTES, 
			(Byte.SIZE + Bottom.FIELD_LENGTH_BITS - 1) / Byte.SIZE);
		
		compact();

		return this;
	}


	@Override
	protected JSONObject toJSON(JSONObject json, Message.JsonSchema schema) {
		
		// Other schemas are not handled here and yield null.
		if (schema != Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
			return null;
		}

		// Fields are emitted for deliveries other than rejection and request, or whenever the
		// payload is full-size, so an empty request produces an object with no viewport fields.
		if (((delivery() != REJECTION) && (delivery() != REQUEST)) || (payloadLength() >= PAYLOAD_LENGTH_BYTES)) {

			long t = timestamp();

			json.put("timestamp", t, Dates.toString(t));
			json.put("follow", follow());
			json.put("tether", tether());

			// Edges are stored in tenths of a millimetre: 125 is shown as "12.5 mm", and
			// Locale.ROOT keeps the decimal point a dot.
			json.put("left", left(), String.format(Locale.ROOT, "%1.1f mm", left() / 10.0));
			json.put("top", top(), String.format(Locale.ROOT, "%1.1f mm", top() / 10.0));
			json.put("right", right(), String.format(Locale.ROOT, "%1.1f mm", right() / 10.0));
			json.put("bottom", bottom(), String.format(Locale.ROOT, "%1.1f mm", bottom() / 10.0));
		}
		
		return json;
	}
	
	
	@Override
	protected Message fromJSON(JSONObject json, Message.JsonSchema schema) {
		
		if (schema != Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
			return null;
		}

		// Each key is optional; an absent key leaves its field unchanged, and each setter may grow
		// or compact the payload on its own.
		if ((delivery() != REJECTION)
			|| (delivery() != REQUEST)
			|| (payloadLength() > 0)) {
		
			if (json.has("timestamp")) {
				setTimestamp(Dates.parse(json.get("timestamp")));
			}

			if (json.has("follow")) {
				setFollow(Booleans.parse(json.get("follow")));
			}

			if (json.has("tether")) {
				setTether(Booleans.parse(json.get("tether")));
			}
			
			if (json.has("left")) {
				setLeft(Numbers.parseInt(json.get("left")));
			}

			if (json.has("top")) {
				setTop(Numbers.parseInt(json.get("top")));
			}

			if (json.has("right")) {
				setRight(Numbers.parseInt(json.get("right")));
			}

			if (json.has("bottom")) {
				setBottom(Numbers.parseInt(json.get("bottom")));
			}
		}
		
		return this;
	}
	
	
	/**
	 * The edges are applied one setter at a time, so on a request each call may grow the payload
	 * or compact it before the next edge is written.
	 */
	public Viewport setRect(int left, int top, int right, int bottom) {
		
		setLeft(left);
		setTop(top);
		setRight(right);
		setBottom(bottom);
		
		return this;
	}	
}

/*
 * Reads and writes a 12-byte workspace payload holding four signed 3-byte edges of a bounding
 * rectangle. Unlike Viewport, it allocates a zeroed payload at construction for every delivery
 * except request. On a request the setters grow the payload for nonzero values, and compact
 * removes it again once all bytes are zero. isUpdateRequest tells a request that carries bounds
 * from a plain one. bounds and setBounds convert between the edges and a Bounds value, and the
 * JSON methods use the shorter keys left, top, right and bottom.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Bounds;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

@RequestPayload(length=0, variable=true)
@ResponsePayload(length=0, variable=true)
@NotificationPayload(length=0, variable=true)
public class Workspace extends Message {
	
	/**
	 * Four 3-byte edges at offsets 0, 3, 6 and 9, 12 bytes in total.
	 */
	public static final int PAYLOAD_LENGTH_BYTES = 12;

	public static class Leftmost {
		public static final int FIELD_OFFSET_BYTES = 0;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	public static class Topmost {
		public static final int FIELD_OFFSET_BYTES = 3;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	public static class Rightmost {
		public static final int FIELD_OFFSET_BYTES = 6;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	public static class Bottommost {
		public static final int FIELD_OFFSET_BYTES = 9;
		public static final int FIELD_LENGTH_BITS = 24;
	}

	
	/**
	 * Uses delivery 1 and always allocates the zeroed 12-byte payload, whatever that delivery
	 * stands for.
	 */
	public Workspace() {

		super(MessageType.WORKSPACE, 1);
		
		assertPayload(true);
	}

	public Workspace(int delivery) {

		super(MessageType.WORKSPACE, delivery);
		
		// A request is left without a payload so a plain request stays empty; every other delivery
		// starts with 12 zero bytes.
		if (delivery != REQUEST) {
			assertPayload(true);
		}
	}
	
	public Workspace(int seqnr, int delivery) {

		super(seqnr, delivery);

		if (delivery != REQUEST) {
			assertPayload(true);
		}
	}

	/**
	 * Wraps an encoded message as is; a short payload is not grown until a setter stores a nonzero
	 * value.
	 */
	public Workspace(byte[] buffer, int offset, int length) {

		super(buffer, offset, length);
	}
	
	
	// Ensures a full-size payload exists; grows a short one only when truncate is set.
	private boolean assertPayload(boolean truncate) {
		
		// There is no rejection check here, so a payload may be grown for any delivery.
		int payloadLengthBytes = payloadLength();

		if ((payloadLengthBytes < PAYLOAD_LENGTH_BYTES) && (! truncate)) {
			return false;
		}
		
		if (payloadLengthBytes < PAYLOAD_LENGTH_BYTES) {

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
		
		if (delivery() != REQUEST) {
			return;
		}

		int payloadLengthBytes = payloadLength();

		if ((payloadLengthBytes <= 0)
			|| (! Bits.testBytesAreZero(buffer, payloadIndex(), payloadLengthBytes))) {
			return;
		}
		
		setPayload(null, 0, 0, true);
	}


	public int leftmost() {
		
		if (! assertPayload(false)) {
			return 0;
		}

		// (24 + 7) / 8 = 3 bytes, read as signed.
		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Leftmost.FIELD_OFFSET_BYTES, 
			(Leftmost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
	}


	public Workspace setLeftmost(int value) {
		
		// Storing zero into a short payload is skipped, since a missing edge already reads as
		// zero.
		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Leftmost.FIELD_OFFSET_BYTES, 
			(Leftmost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);

		compact();

		return this;
	}
	

	public int topmost() {
		
		if (! assertPayload(false)) {
			return 0;
		}
		
		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Topmost.FIELD_OFFSET_BYTES, 
			(Topmost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
	}


	public Workspace setTopmost(int value) {
		
		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Topmost.FIELD_OFFSET_BYTES, 
			(Topmost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
		
		compact();

		return this;
	}


	public int rightmost() {
		
		if (! assertPayload(false)) {
			return 0;
		}

		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Rightmost.FIELD_OFFSET_BYTES, 
			(Rightmost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
	}


	public Workspace setRightmost(int value) {
		
		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Rightmost.FIELD_OFFSET_BYTES, 
			(Rightmost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
		
		compact();

		return this;
	}


	public int bottommost() {
		
		if (! assertPayload(false)) {
			return 0;
		}

		return Bits.getSignedBytes(buffer, 
			payloadIndex() + Bottommost.FIELD_OFFSET_BYTES, 
			(Bottommost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
	}


	public Workspace setBottommost(int value) {
		
		if (! assertPayload(value != 0)) {
			return this;
		}

		Bits.setSignedBytes(value, buffer, 
			payloadIndex() + Bottommost.FIELD_OFFSET_BYTES, 
			(Bottommost.FIELD_LENGTH_BITS + 7) / Byte.SIZE);
		
		compact();

		return this;
	}


	@Override
	protected JSONObject toJSON(JSONObject json, Message.JsonSchema schema) {
		
		if (schema != Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
			return null;
		}

		// A request without a full-size payload emits no edges, as does a short rejection.
		if (((delivery() != REJECTION) && (delivery() != REQUEST)) || (payloadLength() >= PAYLOAD_LENGTH_BYTES)) {

			// Values are in tenths of a millimetre, so 125 reads "12.5 mm"; the key names differ
			// from the accessors, and fromJSON reads these same keys.
			json.put("left", leftmost(), String.format(Locale.ROOT, "%1.1f mm", leftmost() / 10.0));
			json.put("top", topmost(), String.format(Locale.ROOT, "%1.1f mm", topmost() / 10.0));
			json.put("right", rightmost(), String.format(Locale.ROOT, "%1.1f mm", rightmost() / 10.0));
			json.put("bottom", bottommost(), String.format(Locale.ROOT, "%1.1f mm", bottommost() / 10.0));
		}
		
		return json;
	}
	
	
	@Override
	protected Message fromJSON(JSONObject json, Message.JsonSchema schema) {
		
		if (schema != Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
			return null;
		}

		// Each key is optional; an absent key leaves that edge unchanged.
		if ((delivery() != REJECTION)
			|| (delivery() != REQUEST)
			|| (payloadLength() > 0)) {
		
			if (json.has("left")) {
				setLeftmost(Numbers.parseInt(json.get("left")));
			}

			if (json.has("top")) {
				setTopmost(Numbers.parseInt(json.get("top")));
			}

			if (json.has("right")) {
				setRightmost(Numbers.parseInt(json.get("right")));
			}

			if (json.has("bottom")) {
				setBottommost(Numbers.parseInt(json.get("bottom")));
			}
		}
		
		return this;
	}
	
	
	public Workspace setRect(int leftmost, int topmost, int rightmost, int bottommost) {
		
		setLeftmost(leftmost);
		setTopmost(topmost);
		setRightmost(rightmost);
		setBottommost(bottommost);
		
		return this;
	}
	

	public boolean isUpdateRequest() {
	
		// A request carrying a payload sets new bounds; an all-zero request payload is removed by
		// compact, so it reads as a plain request.
		return ((delivery() == REQUEST) && (payloadLength() != 0));
	}


	public boolean isBoundingRectSpecified() {
	
		// Stored zeros and an absent payload both read as zero, so a rectangle with all four edges
		// at 0 cannot be told apart from no rectangle.
		return ((leftmost() != 0) 
				|| (topmost() != 0) 
				|| (rightmost() != 0) 
				|| (bottommost() != 0));
	}


	public Workspace setBounds(Bounds value) {
		
		// value is dereferenced and must not be null; min and max are mapped to the left, top,
		// right and bottom edges.
		setRect(value.minX(), value.minY(), value.maxX(), value.maxY());
		
		return this;
	}


	public Bounds bounds() {
	
		// Passes the left and top edges, then right minus left and bottom minus top; for example,
		// edges 10, 20, 110, 70 give Bounds(10, 20, 100, 50).
		return !isBoundingRectSpecified() 
			? null 
			: new Bounds(
				leftmost(), topmost(), 
				rightmost() - leftmost(), bottommost() - topmost());
	}	
}

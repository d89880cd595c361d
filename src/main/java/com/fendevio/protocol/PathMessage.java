/*
 * Base for path ink messages whose offsets travel as 24-bit points, each holding two signed 12-bit
 * values. Point packs and unpacks those values, isPathMessageType picks out LINE_PATH and
 * CURVE_PATH, and subclasses supply dx() and dy(). JSON mapping is handed to InkMessage only for
 * the WIRELESS_PROTOCOL_L0 schema or for WEB_SERVICE_PROTOCOL_V1 notifications; every other
 * combination returns null.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;

abstract public class PathMessage extends InkMessage {
	
	/*
	Each 24-bit point packs a signed 12-bit x in bits 23..12
	and a signed 12-bit y in bits 11..0.
	*/
	
	public static class Point {
		
		public static final int FIELD_LENGTH_BITS = 24;
		
		public static final int SUBFIELD_LENGTH_BITS = 12;
		public static final int X_SUBFIELD_MSB_INDEX = SUBFIELD_LENGTH_BITS*2-1;
		public static final int Y_SUBFIELD_MSB_INDEX = SUBFIELD_LENGTH_BITS - 1;
		/**
		 * Each coordinate spans -2048..2047, which is the full range a signed 12-bit field can
		 * hold.
		 */
		public static final int SUBFIELD_MAX_VALUE = (1<<(SUBFIELD_LENGTH_BITS-1))-1;
		public static final int SUBFIELD_MIN_VALUE = -(1<<(SUBFIELD_LENGTH_BITS-1));
		
		/**
		 * Example: for the point 0xFFF005, the x bits 0xFFF read back as -1 and the y bits 0x005
		 * read back as 5.
		 */
		public static int x(int dxdy) {
			return Bits.getSignedBits(dxdy, X_SUBFIELD_MSB_INDEX, SUBFIELD_LENGTH_BITS);
		}

		public static int y(int dxdy) {
			return Bits.getSignedBits(dxdy, Y_SUBFIELD_MSB_INDEX, SUBFIELD_LENGTH_BITS);
		}
		
		/**
		 * Starts from zero so that bits above 23 stay clear. Pass values already within
		 * SUBFIELD_MIN_VALUE..SUBFIELD_MAX_VALUE.
		 */
		public static int set(int dx, int dy) {
			int dxdy = Bits.setBits(0, dx, X_SUBFIELD_MSB_INDEX, SUBFIELD_LENGTH_BITS);
			dxdy = Bits.setBits(dxdy, dy, Y_SUBFIELD_MSB_INDEX, SUBFIELD_LENGTH_BITS);
			return dxdy;			
		}
		
	}
	
	public static class Dxy {
		
		public static final int FIELD_OFFSET_BYTES = 0;
	}
	
	public static boolean isPathMessageType(int messageType) {
		MessageType messageTypeEnum = MessageType.fromInt(messageType);
		switch(messageTypeEnum) {
		case LINE_PATH:
		case CURVE_PATH:
			return true;
		default: return false;
		}
	}
	
	abstract public int dx();
	abstract public int dy();
	
	protected PathMessage(byte[] bufferToCopy, int offset, int length) {
		super(bufferToCopy,offset,length);
	}
	
	protected PathMessage(int messageType, int delivery) {
		super(messageType,delivery);
	}
	
	protected PathMessage(MessageType type, int delivery) {
		super(type,delivery);
	}

	@Override
	protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
		if(schema == JsonSchema.WIRELESS_PROTOCOL_L0)
			return super.toJSON(json, schema);
		if(schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1 && delivery() == MessageDelivery.NOTIFICATION)
			return super.toJSON(json, schema);
		return null;
	}

	@Override
	protected Message fromJSON(JSONObject json, JsonSchema schema) {
		if(schema == JsonSchema.WIRELESS_PROTOCOL_L0)
			return super.fromJSON(json, schema);
		if(schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1 && delivery() == MessageDelivery.NOTIFICATION)
			return super.fromJSON(json, schema);
		return null;
	}

	
	
}

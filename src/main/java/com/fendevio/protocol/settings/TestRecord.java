/*
 * Reads and writes a 10-byte test record payload in a DeviceSetting buffer: a 64-bit timestamp,
 * then a one-byte result and a one-byte count. Each field's offset is its predecessor's offset
 * plus that field's bit width divided by Byte.SIZE. The 64-bit field uses the long variants of the
 * Bits accessors. JSON mapping runs only for the WIRELESS_PROTOCOL_L0 schema and applies only the
 * keys that are present.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.Dates;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

/**
 * 0 + 64/8 + 8/8 + 8/8 = 10 bytes; PAYLOAD_LENGTH_BYTES uses the same sum.
 */
@SettingPayloadLength( length = TestRecord.Timestamp.FIELD_OFFSET_BYTES + TestRecord.Timestamp.FIELD_LENGTH_BITS / Byte.SIZE +
                                TestRecord.Result.FIELD_LENGTH_BITS / Byte.SIZE +
                                TestRecord.Count.FIELD_LENGTH_BITS / Byte.SIZE )
public class TestRecord extends SettingPayload {

    public static final int PAYLOAD_LENGTH_BYTES = Timestamp.FIELD_OFFSET_BYTES + Timestamp.FIELD_LENGTH_BITS / Byte.SIZE +
                                                   Result.FIELD_LENGTH_BITS / Byte.SIZE +
                                                   Count.FIELD_LENGTH_BITS / Byte.SIZE;

    // Timestamp field.

    public static class Timestamp {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS  = 64;
    }

    /**
     * The int-returning getBytes used for the other fields cannot hold eight bytes, so the long
     * variant reads the timestamp.
     */
    public long timestamp() {
        // Get the desired bytes from the raw bytes.
        return Bits.getBytes64( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Timestamp.FIELD_OFFSET_BYTES, Timestamp.FIELD_LENGTH_BITS / Byte.SIZE );
    }

    public TestRecord setTimestamp( long value ) {
        // Set the bytes to the value passed in.
        Bits.setBytes64( value, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Timestamp.FIELD_OFFSET_BYTES, Timestamp.FIELD_LENGTH_BITS / Byte.SIZE );
        // Return self.
        return this;
    }

    // Result field.

    public static class Result {
        /**
         * Byte 8, right after the eight timestamp bytes.
         */
        public static final int FIELD_OFFSET_BYTES = Timestamp.FIELD_OFFSET_BYTES + Timestamp.FIELD_LENGTH_BITS / Byte.SIZE;
        public static final int FIELD_LENGTH_BITS  = 8;
    }

    public int result() {
        // Get the desired bytes from the raw bytes.
        return Bits.getBytes( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Result.FIELD_OFFSET_BYTES, Result.FIELD_LENGTH_BITS / Byte.SIZE );
    }

    public TestRecord setResult( int value ) {
        // Set the bytes to the value passed in.
        Bits.setBytes( value, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Result.FIELD_OFFSET_BYTES, Result.FIELD_LENGTH_BITS / Byte.SIZE );
        // Return self.
        return this;
    }

    // Count field.

    public static class Count {
        /**
         * Byte 9, the last byte of the payload.
         */
        public static final int FIELD_OFFSET_BYTES = Result.FIELD_OFFSET_BYTES + Result.FIELD_LENGTH_BITS / Byte.SIZE;
        public static final int FIELD_LENGTH_BITS  = 8;
    }

    public int count() {
        // Get the desired bytes from the raw bytes.
        return Bits.getBytes( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Count.FIELD_OFFSET_BYTES, Count.FIELD_LENGTH_BITS / Byte.SIZE );
    }

    public TestRecord setCount( int value ) {
        // Set the bytes to the value passed in.
        Bits.setBytes( value, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Count.FIELD_OFFSET_BYTES, Count.FIELD_LENGTH_BITS / Byte.SIZE );
        // Return self.
        return this;
    }

    // Constructor.

    public TestRecord( DeviceSetting msg ) {
        super( msg );
    }

    // Get/set JSON.

    @Override
    public void toJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        if (jsonSchema != Message.JsonSchema.WIRELESS_PROTOCOL_L0)
            return;

        // The timestamp goes out as the raw number plus a readable string from Dates.toString.
        obj.put( "timestamp", timestamp(), Dates.toString(timestamp()) );
        obj.put( "result",    result() );
        obj.put( "count",     count() );
    }

    @Override
    public void fromJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        if (jsonSchema != Message.JsonSchema.WIRELESS_PROTOCOL_L0)
            return;

        if (obj.has("timestamp")) {
            // Parsed as a long to keep the full 64-bit range, whereas the one-byte fields use int
            // parsing.
            setTimestamp( Numbers.parseLong(obj.get("timestamp")) );
        }
        if (obj.has("result")) {
            // Absent keys leave their bytes as they were, so result and count can be updated
            // independently.
            setResult( Numbers.parseInt(obj.get("result")) );
        }
        if (obj.has("count")) {
            setCount( Numbers.parseInt(obj.get("count")) );
        }
    }
}

/*
 * Reads and writes a 9-byte test result payload, an 8-byte timestamp followed by a 1-byte result
 * code, directly in the buffer of the message held by the base class. Every accessor finds its
 * field the same way: the message's payload index, plus 2, plus the field's offset. The getters
 * and setters work on the buffer in place, so a setter's change is seen by later getters and by
 * toJSON. JSON conversion only happens for the WIRELESS_PROTOCOL_L0 schema, and fromJSON writes
 * only the keys that are present.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.Dates;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

/**
 * The `Test Result` Network Setting payload message structure.
 * <ul>
 *     <li>Timestamp (8 bytes)</li>
 *     <li>Result (1 byte)</li>
 * </ul>
 */
@SettingPayloadLength(length = TestResult.PAYLOAD_LENGTH_BYTES)
public class TestResult extends SettingPayload {
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------

    public static final int PAYLOAD_LENGTH_BYTES = 9;

    /**
     * The timestamp starts at byte 0 and is 64 bits wide, so the accessors pass 64 / 8 = 8 bytes
     * to Bits.
     */
    public static class Timestamp {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = Long.BYTES * 8;
    }

    public static class Result {
        /**
         * The result's offset follows from the timestamp's: 0 + 8 = 8. That makes the result the
         * ninth byte, which matches PAYLOAD_LENGTH_BYTES of 9.
         */
        public static final int FIELD_OFFSET_BYTES = Timestamp.FIELD_OFFSET_BYTES + Long.BYTES;
        public static final int FIELD_LENGTH_BITS = Byte.SIZE;
    }

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    /**
     * Timestamp
     * The time of the test result.
     */
    public long timestamp() {
        // The extra 2 skips two bytes past the message's payload index before the field offset is
        // added. For a payload index p, the timestamp spans bytes p+2 through p+9.
        return Bits.getBytes64(msg.buffer, msg.payloadIndex() + 2 + Timestamp.FIELD_OFFSET_BYTES, Timestamp.FIELD_LENGTH_BITS / 8);
    }

    /** @see #timestamp() */
    public TestResult setTimestamp(long timestamp) {
        // Overwrites the same 8 bytes that timestamp() reads, then returns this so setters can be
        // chained.
        Bits.setBytes64(timestamp, msg.buffer, msg.payloadIndex() + 2 + Timestamp.FIELD_OFFSET_BYTES, Timestamp.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Result
     * The outcome code of the test.
     */
    public int result() {
        // Reads the single byte at p + 2 + 8 = p + 10, for a message payload index p.
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 + Result.FIELD_OFFSET_BYTES, Result.FIELD_LENGTH_BITS / 8);
    }

    /** @see #result() */
    public TestResult setResult(int result) {
        Bits.setBytes(result, msg.buffer, msg.payloadIndex() + 2 + Result.FIELD_OFFSET_BYTES, Result.FIELD_LENGTH_BITS / 8);
        return this;
    }

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public TestResult(DeviceSetting setting) {
        super(setting);
    }

    //--------------------------------------------------------------------------
    //
    //  SettingPayload Implementation
    //
    //--------------------------------------------------------------------------

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema) {
        // Any other schema leaves json untouched.
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            long timestamp = timestamp();
            // The raw timestamp is passed along with a readable date string from Dates.toString as
            // a third argument.
            json.put("timestamp", timestamp, Dates.toString(timestamp));
            json.put("result", result());
        }
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema) {
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            // Each key is optional: a missing key leaves the bytes for that field as they were.
            if (json.has("timestamp")) setTimestamp(Numbers.parseLong(json.get("timestamp")));
            if (json.has("result")) setResult(Numbers.parseInt(json.get("result")));
        }
    }
}

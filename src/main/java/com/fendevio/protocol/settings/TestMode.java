/*
 * Reads and writes a 5-byte test mode payload in a DeviceSetting buffer: a one-byte state, then a
 * two-byte test suite and a two-byte test case. Field widths are kept in bits and divided by
 * Byte.SIZE to get byte counts and chained offsets. The setters write straight to the buffer and
 * return this for chaining. JSON mapping runs only for the WIRELESS_PROTOCOL_L0 schema; for any
 * other schema both methods return without touching the object or the buffer.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

/**
 * Sums to 0 + 8/8 + 16/8 + 16/8 = 5 bytes, matching PAYLOAD_LENGTH_BYTES.
 */
@SettingPayloadLength( length = TestMode.State.FIELD_OFFSET_BYTES + TestMode.State.FIELD_LENGTH_BITS / Byte.SIZE +
                                TestMode.TestSuite.FIELD_LENGTH_BITS / Byte.SIZE + TestMode.TestCase.FIELD_LENGTH_BITS / Byte.SIZE )
public class TestMode extends SettingPayload {

    public static final int PAYLOAD_LENGTH_BYTES =  State.FIELD_LENGTH_BITS / Byte.SIZE + TestSuite.FIELD_LENGTH_BITS / Byte.SIZE + TestCase.FIELD_LENGTH_BITS / Byte.SIZE;

    // State field.

    public static class State {

        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS  = 8;

        public static final int TEST_MODE_DISABLED = 0x00;
        public static final int TEST_MODE_ENABLED  = 0x01;

        public static String toString( int state ) {
            // Masking keeps only the low byte. So -1 becomes 0xff and is reported as
            // UNKNOWN_TESTMODE_STATE_0xff, while 257 becomes 0x01 and is reported as
            // TEST_MODE_ENABLED.
            switch( state & 0xFF ) // Protect against signed ints.
            {
                case TEST_MODE_DISABLED: return "TEST_MODE_DISABLED";
                case TEST_MODE_ENABLED:  return "TEST_MODE_ENABLED";
                default:
                    return String.format( Locale.ROOT, "UNKNOWN_TESTMODE_STATE_0x%x", state & 0xFF );
            }
        }
    }

    /**
     * The raw byte is returned unchanged; values other than 0x00 and 0x01 are only labelled
     * unknown by State.toString.
     */
    public int state() {
        // Get the desired bytes from the raw bytes.
        return Bits.getBytes( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+State.FIELD_OFFSET_BYTES, State.FIELD_LENGTH_BITS / Byte.SIZE );
    }

    /**
     * The value is written with a width of 1 byte, the same width state() reads back.
     */
    public TestMode setState( int value ) {
        // Set the bytes to the value passed in.
        Bits.setBytes( value, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+State.FIELD_OFFSET_BYTES, State.FIELD_LENGTH_BITS / Byte.SIZE );
        // Return self.
        return this;
    }

    // TestSuite field.

    public static class TestSuite {
        /**
         * Offset 0 + 8/8 = 1, so the suite occupies payload bytes 1 and 2.
         */
        public static final int FIELD_OFFSET_BYTES = State.FIELD_OFFSET_BYTES + State.FIELD_LENGTH_BITS / Byte.SIZE;
        public static final int FIELD_LENGTH_BITS  = 16;
    }

    public int testSuite() {
        // Get the desired bytes from the raw bytes.
        return Bits.getBytes( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+TestSuite.FIELD_OFFSET_BYTES, TestSuite.FIELD_LENGTH_BITS / Byte.SIZE );
    }

    public TestMode setTestSuite( int value ) {
        // Set the bytes to the value passed in.
        Bits.setBytes( value, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+TestSuite.FIELD_OFFSET_BYTES, TestSuite.FIELD_LENGTH_BITS / Byte.SIZE );
        // Return self.
        return this;
    }

    // TestCase field.

    public static class TestCase {
        /**
         * Offset 1 + 16/8 = 3, so the case occupies payload bytes 3 and 4.
         */
        public static final int FIELD_OFFSET_BYTES = TestSuite.FIELD_OFFSET_BYTES + TestSuite.FIELD_LENGTH_BITS / Byte.SIZE;
        public static final int FIELD_LENGTH_BITS  = 16;
    }

    public int testCase() {
        // Get the desired bytes from the raw bytes.
        return Bits.getBytes( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+TestCase.FIELD_OFFSET_BYTES, TestCase.FIELD_LENGTH_BITS / Byte.SIZE );
    }

    public TestMode setTestCase( int value ) {
        // Set the bytes to the value passed in.
        Bits.setBytes( value, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+TestCase.FIELD_OFFSET_BYTES, TestCase.FIELD_LENGTH_BITS / Byte.SIZE );
        // Return self.
        return this;
    }

    // Constructor.

    public TestMode( DeviceSetting msg ) {
        super( msg );
    }

    // Get/set JSON.

    @Override
    public void toJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        if (jsonSchema != Message.JsonSchema.WIRELESS_PROTOCOL_L0)
            return;

        // The state is written along with its name as a readable second value.
        obj.put( "state",     state(),     State.toString(state()));
        obj.put( "testSuite", testSuite() );
        obj.put( "testCase",  testCase() );
    }

    @Override
    public void fromJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        if (jsonSchema != Message.JsonSchema.WIRELESS_PROTOCOL_L0)
            return;

        // Only keys that are present are written. The three fields do not overlap, so setting the
        // case before the suite has no effect on the result.
        if (obj.has("state")) {
            setState( Numbers.parseInt(obj.get("state")) );
        }
        if (obj.has("testCase")) {
            setTestCase( Numbers.parseInt(obj.get("testCase")) );
        }
        if (obj.has("testSuite")) {
            setTestSuite( Numbers.parseInt(obj.get("testSuite")) );
        }
    }
}

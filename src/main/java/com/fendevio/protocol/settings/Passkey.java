/*
 * Reads and writes a passkey setting directly in a DeviceSetting message buffer, starting at
 * payloadIndex() plus the 2-byte base offset. The layout is one flag byte followed by a 16-byte
 * text field. The setters write the buffer and return this for chaining, and the object keeps no
 * separate copy of either value. fromJSON and toJSON map the keys "required" and "passkey" onto
 * these accessors for every schema.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Strings;
import com.fendevio.core.UTF8;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

/**
 * Declared length is 1 + 16 = 17 bytes, the same sum as PAYLOAD_LENGTH_BYTES.
 */
@SettingPayloadLength( length = Passkey.Passkey_.FIELD_OFFSET_BYTES + Passkey.Passkey_.FIELD_LENGTH_BYTES )
public class Passkey extends SettingPayload {

    public static final int PAYLOAD_LENGTH_BYTES = Required.FIELD_LENGTH_BYTES + Passkey_.FIELD_LENGTH_BYTES;

    // Required field.

    public static class Required {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BYTES = 1;
        public static final int FIELD_LENGTH_BITS  = 1;
        public static final int FIELD_INDEX_MSB    = 7;
    }

    public boolean required() {
        // Get the desired bits from the raw bytes.
        int v = Bits.I8( msg.buffer[msg.payloadIndex()+FIELD_OFFSET_BYTES+Required.FIELD_OFFSET_BYTES] );
        return Bits.testFlag( v, Required.FIELD_INDEX_MSB );
    }

    /**
     * Reads the whole flag byte, lets Bits.setFlag change bit 7, then writes the byte back.
     */
    public Passkey setRequired( boolean required ) {
        // Get the current kc buffer bits for our field.
        int v = Bits.I8( msg.buffer[msg.payloadIndex()+FIELD_OFFSET_BYTES+Required.FIELD_OFFSET_BYTES] );
        // Set the bits to the value passed in.
        v = Bits.setFlag( v, required, Required.FIELD_INDEX_MSB );
        // Write the field bits to the kc buffer.
        msg.buffer[msg.payloadIndex()+FIELD_OFFSET_BYTES+Required.FIELD_OFFSET_BYTES] = Bits.U8(v);
        // Return self.
        return this;
    }

    // Passkey_ field.

    public static class Passkey_ {
        /**
         * Starts right after the one-byte Required field, so the text occupies payload bytes 1 to
         * 16.
         */
        public static final int FIELD_OFFSET_BYTES = Required.FIELD_OFFSET_BYTES + Required.FIELD_LENGTH_BYTES;
        public static final int FIELD_LENGTH_BYTES = 16;
    }

    public String passkey() {
        // Get the desired bits from the raw bytes.
        byte[] bytes = new byte[16];
        // Always decodes all 16 bytes, including any zero padding left by setPasskey.
        Bits.copyBytes( bytes, 0, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Passkey_.FIELD_OFFSET_BYTES, Passkey_.FIELD_LENGTH_BYTES );
        return UTF8.decode( bytes );
    }

    public Passkey setPasskey( String passkey ) {
        // Set the bits to the value passed in.
        if ( Strings.isNullOrWhiteSpace(passkey) ) {
            // Null, empty or whitespace-only input clears the field to zeros instead of storing
            // blanks.
            Bits.setBytesToZero( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Passkey_.FIELD_OFFSET_BYTES, Passkey_.FIELD_LENGTH_BYTES );
        } else {
            // Zeroing first keeps a shorter passkey from inheriting the old tail: writing "abc"
            // over a 10-character value leaves field bytes 4 to 16 as zero.
            Bits.setBytesToZero( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Passkey_.FIELD_OFFSET_BYTES, Passkey_.FIELD_LENGTH_BYTES );
            UTF8.encode(passkey, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Passkey_.FIELD_OFFSET_BYTES, Passkey_.FIELD_LENGTH_BYTES );
        }
        // Return self.
        return this;
    }

    // Constructor.

    public Passkey( DeviceSetting msg ) {
        super( msg );
    }

    // Get/set JSON.

    @Override
    public void fromJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        // Absent keys leave their bytes unchanged, so a partial object updates only the fields it
        // names.
        if ( obj.has("required") ) {
            setRequired( Booleans.parse(obj.get("required")) );
        }
        if ( obj.has("passkey") ) {
            setPasskey( obj.getString("passkey") );
        }
    }

    @Override
    public void toJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        obj.put( "required", required() );
        obj.put( "passkey", passkey() );
    }
}

/*
 * Maps a 16-byte serial number and a one-byte check value onto a DeviceSetting buffer at
 * payloadIndex() plus the 2-byte base offset. String input is encoded into a zeroed 16-byte array
 * and handed to the byte-array setter. That setter copies at most 16 bytes and zero-fills the
 * rest. setCrc() computes CRC16-CCITT over the serial as it currently sits in the buffer, so it
 * must run after the serial is written. JSON mapping applies only to the WIRELESS_PROTOCOL_L0
 * schema.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.CRC;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.UTF8;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

@SettingPayloadLength( length = SerialNumber.SerialNumber_.FIELD_LENGTH_BYTES + SerialNumber.Crc.FIELD_LENGTH_BYTES )
public class SerialNumber extends SettingPayload {

    public static final int PAYLOAD_LENGTH_BYTES = SerialNumber_.FIELD_LENGTH_BYTES + Crc.FIELD_LENGTH_BYTES;

    // Serial number field.

    public static class SerialNumber_ {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BYTES = 16;
    }

    /**
     * Returns a new 16-byte copy, so changing the array does not touch the message buffer.
     */
    public byte[] serialNumber() {
        byte[] bytes = new byte[SerialNumber_.FIELD_LENGTH_BYTES];
        Bits.copyBytes( bytes, 0, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+SerialNumber_.FIELD_OFFSET_BYTES, SerialNumber_.FIELD_LENGTH_BYTES );
        return bytes;
    }

    public SerialNumber setSerialNumber( String sn ) {
        // Convert a string representation into a byte array.
        byte[] bytes = new byte[SerialNumber_.FIELD_LENGTH_BYTES];
        // The array starts zeroed, so the byte setter always receives exactly 16 bytes and any
        // unused tail is already zero.
        UTF8.encode( sn, bytes, 0, bytes.length );
        return setSerialNumber( bytes );
    }

    public SerialNumber setSerialNumber( byte[] bytes ) {
        // Copy the new serial number to the correct field.
        if ( bytes != null && bytes.length > 0) {
            // Copies at most 16 bytes: a 20-byte array keeps only its first 16, and the zeroing
            // step below is then skipped.
            Bits.copyBytes(msg.buffer, msg.payloadIndex() + FIELD_OFFSET_BYTES + SerialNumber_.FIELD_OFFSET_BYTES, bytes, 0, Math.min(bytes.length, SerialNumber_.FIELD_LENGTH_BYTES ));
        }

        // Zero any remaining bytes.
        if ( bytes == null || bytes.length < SerialNumber_.FIELD_LENGTH_BYTES ) {
            // Clears from the end of the copied bytes to the end of the field. A 10-byte array
            // zeroes the last 6, while null or an empty array zeroes all 16.
            Bits.setBytesToZero(msg.buffer, msg.payloadIndex() + FIELD_OFFSET_BYTES + SerialNumber_.FIELD_OFFSET_BYTES + ((bytes != null) ? bytes.length : 0), SerialNumber_.FIELD_LENGTH_BYTES - ((bytes != null) ? bytes.length : 0));
        }

        // Return self.
        return this;
    }

    // CRC field.

    public static class Crc {
        /**
         * Offset 0 + 16 = 16, directly after the serial, giving 17 payload bytes in total.
         */
        public static final int FIELD_OFFSET_BYTES = SerialNumber_.FIELD_OFFSET_BYTES + SerialNumber_.FIELD_LENGTH_BYTES;
        public static final int FIELD_LENGTH_BYTES = 1;
    }

    public int crc() {
        // Get the desired field from the raw bytes.
        return Bits.getBytes( msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Crc.FIELD_OFFSET_BYTES, 1 );
    }

    public SerialNumber setCrc( int b ) {
        // Set the field in the raw bytes.
        Bits.setBytes( b, msg.buffer, msg.payloadIndex()+FIELD_OFFSET_BYTES+Crc.FIELD_OFFSET_BYTES, 1 );
        // Return self.
        return this;
    }

    /**
     * The 16-bit CCITT value is passed to the one-byte write in setCrc(int), where Bits.setBytes
     * stores it with a width of 1.
     */
    public SerialNumber setCrc() {
        // Set the field in the raw bytes to the CRC of the serialNumber field.
        return setCrc( CRC.CRC16_CCITT( serialNumber() ) );
    }

    // Constructor.

    public SerialNumber( DeviceSetting msg ) {
        super( msg );
    }

    // Get/set JSON.

    @Override
    public void fromJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        if ( jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0 ) {
            if (obj.has("serialNumber")) {
                setSerialNumber(Bits.decode(obj.getString("serialNumber")));
            } else {
                // A missing key clears the serial to zeros rather than keeping the previous value.
                setSerialNumber((byte[]) null );
            }

            if (obj.has("crc")) {
                setCrc(Numbers.parseInt(obj.get("crc")));
            } else {
                // Runs after the serial has been written, so the value covers the new serial and
                // not the old one.
                setCrc(CRC.CRC16_CCITT(serialNumber()));
            }
        }
    }

    @Override
    public void toJSON( JSONObject obj, Message.JsonSchema jsonSchema ) {
        if ( jsonSchema == Message.JsonSchema.WIRELESS_PROTOCOL_L0 ) {
            obj.put( "serialNumber", Bits.encode( serialNumber() ), UTF8.decode(serialNumber()) );
            // The second argument is a readable form: a CRC byte of 10 appears as 0x0a.
            obj.put( "crc", crc(), String.format( Locale.ROOT, "0x%02x", crc() ) );
        }
    }
}

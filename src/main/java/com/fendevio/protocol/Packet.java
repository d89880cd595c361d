package com.fendevio.protocol;

/**
 * Sizes of the transport's packets, as the message classes need them: the packet header that
 * precedes the messages and the default packet length (MTU), the 185 bytes of a BLE link.
 */
public class Packet {

    /**
     * 4 bytes: 12-bit sequence and acknowledgement numbers, the flags and the checksum.
     */
    public static class Header {
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static class MTU {
        public static final int DEFAULT_VALUE = 185;

        /**
         * The longest payload that a message of that type can carry in one packet of mtu bytes:
         * what the packet header and the message header (the type byte or bytes and a length of
         * one byte below 96, else two) leave over.
         */
        public static int pdu(int mtu, int messageType) {
            int room = mtu - Header.FIELD_LENGTH_BITS / 8 - (messageType >= 0x20 ? 2 : 1);
            if (room - 1 < PayloadLengthEncoding.VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES) {
                return room - 1;
            }
            return Math.max(PayloadLengthEncoding.VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES - 1, Math.min(room - 2, PayloadLengthEncoding.VERY_LARGE_PAYLOAD_MAX_LENGTH_BYTES));
        }
    }
}

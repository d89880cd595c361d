/*
 * Static helpers that pack integers into byte arrays and read them back, in big-endian or
 * little-endian order and with or without sign extension. They also extract and insert bit fields,
 * test flags, swap byte order and convert UUIDs. The byte loops go through I8 so a negative byte
 * does not spread its sign into the result. encode and decode turn byte arrays into text and back:
 * short data as hex, and longer data as base64 behind a prefix that decode recognizes.
 */
package com.fendevio.core;

import java.util.UUID;

public class Bits {
    /**
     * encode switches from hex to prefixed base64 once length exceeds this many bytes.
     */
    private static final int MAX_ENCODE_HEX_LENGTH_BYTES = 256;

    /**
     * Shifts each byte in below the previous ones, so the first byte is the most significant. For
     * example, {0x12, 0x34} with length 2 gives 0x1234 (4660). With more than four bytes, the
     * earliest bytes are shifted out.
     */
    public static int getBytes(final byte[] buffer, final int offset, final int length) {
        int result = 0;

        for(int index = 0; index < length; ++index) {
            result = result << 8 | I8(buffer[offset + index]);
        }

        return result;
    }

    /**
     * Walks from the last byte to the first so the first byte lands lowest. For example, {0x12,
     * 0x34} gives 0x3412.
     */
    public static int getBytesLE(final byte[] buffer, final int offset, final int length) {
        int result = 0;

        for(int index = length - 1; index >= 0; --index) {
            result = result << 8 | I8(buffer[offset + index]);
        }

        return result;
    }

    public static long getBytes64(final byte[] buffer, final int offset, final int length) {
        long result = 0L;

        for(int index = 0; index < length; ++index) {
            result = result << 8 | (long)I8(buffer[offset + index]);
        }

        return result;
    }

    /**
     * Writes the low length bytes of value, most significant first. Byte index gets the shift
     * (length - index - 1) * 8. For example, 0x1234 with length 2 writes 0x12, 0x34.
     */
    public static void setBytes(final int value, final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            buffer[offset + index] = U8((int)(value >> (length - index - 1) * 8 & 255L));
        }

    }

    /**
     * Byte index receives bits index*8 and up, so the least significant byte comes first.
     */
    public static void setBytesLE(final int value, final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            buffer[offset + index] = U8((int)(value >> index * 8 & 255L));
        }

    }

    public static void setBytes64(final long value, final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            buffer[offset + index] = U8((int)(value >> (length - index - 1) * 8 & 255L));
        }

    }

    public static boolean testBytesAreZero(final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            if (buffer[offset + index] != 0) {
                return false;
            }
        }

        return true;
    }

    public static void setBytesToZero(final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            buffer[offset + index] = 0;
        }

    }

    /**
     * Copies one element at a time and returns target so calls can be chained.
     */
    public static byte[] copyBytes(final byte[] target, final int targetOffset, final byte[] source, final int sourceOffset, final int length) {
        for(int index = 0; index < length; ++index) {
            target[targetOffset + index] = source[sourceOffset + index];
        }

        return target;
    }

    public static void swapBytes(final byte[] first, final int firstOffset, final byte[] second, final int secondOffset, final int length) {
        for(int index = 0; index < length; ++index) {
            int firstIndex = firstOffset + index;
            byte temp = first[firstIndex];
            int secondIndex = secondOffset + index;
            first[firstIndex] = second[secondIndex];
            second[secondIndex] = temp;
        }

    }

    /**
     * Starts from -1 when the first byte is negative, so a field shorter than four bytes is
     * sign-extended. For example, {0xFF, 0xFE} goes -1 → -1 → -2. buffer[offset] is read even when
     * length is 0.
     */
    public static int getSignedBytes(final byte[] buffer, final int offset, final int length) {
        int result = buffer[offset] < 0 ? -1 : 0;

        for(int index = 0; index < length; ++index) {
            result = result << 8 | I8(buffer[offset + index]);
        }

        return result;
    }

    public static long getSignedBytes64(final byte[] buffer, final int offset, final int length) {
        long result = buffer[offset] < 0 ? -1L : 0L;

        for(int index = 0; index < length; ++index) {
            result = result << 8 | (long)I8(buffer[offset + index]);
        }

        return result;
    }

    /**
     * Two's complement keeps the sign in the low bytes, so this writes exactly what setBytes
     * writes.
     */
    public static void setSignedBytes(final int value, final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            buffer[offset + index] = U8((int)(value >> (length - index - 1) * 8 & 255L));
        }

    }

    public static void setSignedBytes64(final long value, final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            buffer[offset + index] = U8((int)(value >> (length - index - 1) * 8 & 255L));
        }

    }

    /**
     * Emits bits from bit down to 0, highest first. For example, value 5 with bit 3 gives "0101".
     */
    public static String toString(final long value, int bit) {
        if (bit < 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            while(bit >= 0) {
                sb.append((value >> bit & 1L) != 0L ? '1' : '0');
                --bit;
            }

            return sb.toString();
        }
    }

    /**
     * A byte array is returned as the same instance. Null and blank text give an empty array. Text
     * after "UTF-8:" (6 characters, removed by substring) is encoded as UTF-8. Text with the
     * "base64:" prefix goes to Base64.decode, and any other text is read as hex.
     */
    public static byte[] decode(final Object value) {
        if (value == null) {
            return new byte[0];
        } else if (value instanceof byte[]) {
            return (byte[])value;
        } else {
            String text = value.toString();
            if (Strings.isNullOrWhiteSpace(text)) {
                return new byte[0];
            } else if (text.startsWith("base64:")) {
                return Base64.decode(text, 7);
            } else if (text.startsWith("UTF-8:")) {
                return UTF8.encode(text.substring(6));
            } else {
                return Hex.decode(text);
            }
        }
    }

    public static String encode(final byte[] buffer) {
        // A null buffer is mapped to length 0, so the result is an empty string.
        return encode(buffer,0,buffer == null ? 0 : buffer.length);
    }

    /**
     * Data longer than MAX_ENCODE_HEX_LENGTH_BYTES gets the "base64:" prefix so decode can pick
     * the right decoder, while hex output carries no prefix.
     */
    public static String encode(final byte[] buffer, final int offset, final int length) {
        if (buffer != null && length > 0 && buffer.length != 0) {
            if (length > MAX_ENCODE_HEX_LENGTH_BYTES) {
                return "base64:" + Base64.encode(buffer, offset, length);
            } else {
                return Hex.encode(buffer, offset, length);
            }
        } else {
            return "";
        }
    }

    /**
     * The index returned is relative to the two offsets, and -1 means the ranges are equal.
     */
    public static int findFirstDifference(final byte[] first, final int firstOffset, final byte[] second, final int secondOffset, final int length) {
        for(int index = 0; index < length; ++index) {
            if (first[firstOffset + index] != second[secondOffset + index]) {
                return index;
            }
        }

        return -1;
    }

    /**
     * The index returned is relative to offset, not to the start of buffer, and -1 means not
     * found.
     */
    public static int indexOf(final byte value, final byte[] buffer, final int offset, final int length) {
        for(int index = 0; index < length; ++index) {
            if (buffer[offset + index] == value) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Stores the most significant half in bytes 0..7 and the least in bytes 8..15, both
     * big-endian. A null value leaves all 16 bytes at their default of zero.
     */
    public static byte[] uuidbits(final UUID value) {
        byte[] result = new byte[16];
        if (value != null) {
            setBytes64(value.getMostSignificantBits(), result, 0, 8);
            setBytes64(value.getLeastSignificantBits(), result, 8, 8);
        }

        return result;
    }

    /**
     * Reverses the other uuidbits overload, reading 16 bytes from offset.
     */
    public static UUID uuidbits(final byte[] buffer, final int offset) {
        return new UUID(getBytes64(buffer, offset, 8), getBytes64(buffer, offset + 8, 8));
    }

    public static byte[] intbits(final long value, final int length) {
        byte[] result = new byte[length];
        setBytes64(value, result, 0, length);
        return result;
    }

    public static long getBytes64LE(final byte[] buffer, final int offset, final int length) {
        long result = 0L;

        for(int index = length - 1; index >= 0; --index) {
            result = result << 8 | (long)(buffer[offset + index] & 255);
        }

        return result;
    }

    public static int I16(final short value) {
        return value & '\uffff';
    }

    public static long I32(final int value) {
        return (long)value & 4294967295L;
    }

    public static int I8(final byte value) {
        return value & 255;
    }

    public static short U16(final int value) {
        return (short)(value & '\uffff');
    }

    public static int U32(final long value) {
        return (int)(value & 4294967295L);
    }

    public static byte U8(final int value) {
        return (byte)(value & 255);
    }

    /**
     * Selects count bits whose top bit is highBit. It shifts right by highBit - count + 1 and
     * masks the low count bits. For example, 208 (0b11010000) with highBit 7 and count 3 gives 208
     * >> 5 = 6.
     */
    public static int getBits(final int value, final int highBit, final int count) {
        return value >> highBit - count + 1 & ~(-1 << count);
    }

    public static long getBits64(final long value, final int highBit, final int count) {
        return value >> highBit - count + 1 & ~(-1L << count);
    }

    /**
     * When the top bit of the field is set, the high bits are filled with ones. For example, the 6
     * (0b110) above becomes 6 | ~7 = -2.
     */
    public static int getSignedBits(final int value, final int highBit, final int count) {
        int signMask = -1 << count;
        int bits = value >> highBit - count + 1 & ~signMask;
        return (bits & 1 << count - 1) != 0 ? bits | signMask : bits;
    }

    /**
     * With the top bit of width clear, this returns one more than the highest set bit, and with it
     * set, one more than the highest clear bit. Bit 0 is never examined. For example, width 8
     * gives 3 for 5, 3 for 0xFA, and 0 for 1.
     */
    public static int msb(final long value, final int width) {
        if ((value & 1L << width - 1) == 0L) {
            for(int bit = width - 2; bit > 0; --bit) {
                if ((value & 1L << bit) != 0L) {
                    return bit + 1;
                }
            }
        } else {
            for(int bit = width - 1; bit > 0; --bit) {
                if ((value & 1L << bit) == 0L) {
                    return bit + 1;
                }
            }
        }

        return 0;
    }

    public static int setBits(final int value, final int bits, final int highBit, final int count) {
        // The mask has count ones ending at highBit. The field in value is cleared first, and
        // extra high bits in bits are dropped by the mask. For example, value 0, bits 5, highBit 7
        // and count 3 give mask 0xE0 and a result of 0xA0.
        int mask = ~(-1 << count) << (highBit - count + 1);
        return value & ~mask | bits << (highBit - count + 1) & mask;
    }

    public static long setBits64(final long value, final long bits, final int highBit, final int count) {
        long mask = ~(-1L << count) << (highBit - count + 1);
        return value & ~mask | bits << (highBit - count + 1) & mask;
    }

    public static int setFlag(final int value, final boolean flag, final int bit) {
        // Clears the bit first so a false flag turns off a bit that was set.
        return value & ~(1 << bit) | (flag ? 1 : 0) << bit;
    }

    public static long setFlag64(final long value, final boolean flag, final int bit) {
        return value & ~(1L << bit) | (flag ? 1L : 0L) << bit;
    }

    /**
     * Only the low 16 bits take part. For example, 0x1234 becomes 0x3412 and higher bits are
     * dropped.
     */
    public static int swapBytes16(final int value) {
        return (value & '\uff00') >> 8 | (value & 255) << 8;
    }

    /**
     * For a value within the unsigned 32-bit range, reverses its four bytes. For example,
     * 0x12345678 becomes 0x78563412.
     */
    public static long swapBytes32(final long value) {
        return ((value & 255L) << 24 | (value & 65280L) << 8 | (value & 16711680L) >> 8 | (value & -16777216L) >> 24) & -1L;
    }

    public static long swapBytes64(final long value) {
        // The top byte is moved with an unsigned shift so its sign bit is not copied down. For
        // example, 0x0102030405060708 becomes 0x0807060504030201.
        return ((value & 255L) << 56 | (value & 65280L) << 40 | (value & 16711680L) << 24 | (value & 4278190080L) << 8 | (value & 1095216660480L) >> 8 | (value & 280375465082880L) >> 24 | (value & 71776119061217280L) >> 40 | (value & -72057594037927936L) >>> 56) & -1L;
    }

    public static boolean testFlag(final int value, final int index) {
        // The value is widened to long before the test, so index is applied to a 64-bit mask.
        return (value & 1L << index) != 0L;
    }

    public static boolean testFlag64(final long value, final int index) {
        return (value & 1L << index) != 0L;
    }
}

/*
 * Encodes and decodes a subset of DER-style ASN.1. parse reads one tag-length-value element and
 * dispatches on the tag class and number to the parseX helpers, and parseSequence calls parse
 * again for each child. format goes the other way: it picks an encoder from the value's Java type
 * and writes the tag, then the length through encodeLength, then the content. Values map to
 * Boolean, Integer/Long/BigInteger, BitString, byte[] for OCTET STRING, ObjectIdentifier,
 * ArrayList for SEQUENCE, null for NULL, and a Map.Entry keyed by tag number for context-specific
 * values. ObjectIdentifier instances share a static registry, so a decoded OID picks up the name
 * of an earlier registered OID with the same arcs.
 */
package com.fendevio.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class ASN1 {

    /**
     * Holds one decoded element: the raw tag byte, the total encoded size counting the tag and
     * length octets, and the decoded value. parseSequence uses length to step to the next sibling.
     */
    public static class ParseResult {
        public int tag;
        public int length;
        public Object value;

        public ParseResult() {}

        public ParseResult(int tag, Object val, int len) {
            this.tag = tag;
            this.value = val;
            this.length = len;
        }
    }

    /**
     * Holds bit-string content bytes together with the number of unused trailing bits in the last
     * byte. Bits are numbered from the most significant bit of byte 0.
     */
    public static class BitString {
        public final byte[] bits;
        public final int unused;

        public BitString(byte[] bits, int unusedCount) {
            this.bits = bits;
            this.unused = unusedCount;
            // Masks off the unused low bits of the last byte with -1<<unused, so padding contents
            // never affect equality. For example, unused 3 keeps the top 5 bits. This writes into
            // the caller's array itself.
            if (this.unused>0)
                this.bits[this.bits.length-1] = Bits.U8(-1<<this.unused & Bits.I8(this.bits[this.bits.length-1]));
        }

        /**
         * Index 10 reads byte 1 (10>>3) with mask 1<<5 (7-2). No range check is made beyond the
         * array bounds.
         */
        public boolean get(int index) {
            return (this.bits[index>>3] & (1<<(7-(index&0x07))))!=0;
        }

        /**
         * For example, 2 bytes with 3 unused bits give 13.
         */
        public int length() {
            return (this.bits.length<<3) - this.unused;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object obj) {
            // Against another BitString, both the unused count and the bytes must match. Against a
            // byte[] or a BigInteger, only the bytes are compared.
            if (obj instanceof BitString) {
                BitString that = (BitString) obj;
                if (that.unused!=unused)
                    return false;
                return Arrays.equals(this.bits, that.bits);
            } else if (obj instanceof byte[]) {
                return Arrays.equals(this.bits, (byte[])obj);
            } else if (obj instanceof BigInteger) {
                return Arrays.equals(((BigInteger)obj).toByteArray(), bits);
            } else if (obj instanceof Number) {
                if (bits.length>8)
                    return false;
                int byteLen = Math.min(bits.length, 8);
                long that = ((Number)obj).longValue();
                long val = Bits.getBytes64(bits, 0, byteLen);
                int bitLen = byteLen<<3;
                return that == Bits.getBits64(val, bitLen-1, bitLen-unused);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(bits) ^ unused;
        }
    }

    public static class ObjectIdentifier {
        /**
         * Named OIDs in construction order. Every access synchronizes on the list itself.
         */
        private static final ArrayList<ObjectIdentifier> registry = new ArrayList<>();

        /**
         * These constants seed the registry, so later unnamed OIDs with arcs 0, 1 or 2 alone take
         * these names.
         */
        public static final ObjectIdentifier ITU_T = new ObjectIdentifier("itu-t", 0);

        public static final ObjectIdentifier ISO = new ObjectIdentifier("iso", 1);

        public static final ObjectIdentifier JOINT_ISO_ITU_T = new ObjectIdentifier("joint-iso-itu-t", 2);

        public final String name;
        public final int[] subIdentifiers;

        /**
         * Dotted decimal form, e.g. arcs {1,2,840} give 1.2.840. Locale.ROOT keeps the digits
         * ASCII.
         */
        public String getOIDString() {
            StringBuffer str = new StringBuffer();
            str.append(String.format(Locale.ROOT, "%d", subIdentifiers[0]));
            for (int i=1; i<subIdentifiers.length; ++i) {
                str.append('.');
                str.append(String.format(Locale.ROOT, "%d", subIdentifiers[i]));
            }
            return str.toString();
        }

        /**
         * If an equal arc array is already registered, this instance takes that name, ignores the
         * passed name, and is not added. Otherwise a non-empty name registers it, and a null or
         * empty name leaves it unnamed and unregistered. The arc array is kept by reference.
         */
        public ObjectIdentifier(String name, int... subIdentifiers) {
            this.subIdentifiers = subIdentifiers;
            synchronized (registry) {
                for (ObjectIdentifier oid : registry) {
                    if (Arrays.equals(oid.subIdentifiers, subIdentifiers)) {
                        this.name = oid.name;
                        return;
                    }
                }
                if (name==null || name.isEmpty())
                    this.name = null;
                else {
                    this.name = name;
                    registry.add(this);
                }
            }
        }

        @Override
        public String toString() {
            // Prefers the name and falls back to the same dotted form as getOIDString.
            if (name!=null && !name.isEmpty())
                return this.name;
            StringBuffer str = new StringBuffer();
            str.append(String.format(Locale.ROOT, "%d", subIdentifiers[0]));
            for (int i=1; i<subIdentifiers.length; ++i)
                str.append(String.format(Locale.ROOT, ".%d", subIdentifiers[i]));
            return str.toString();
        }

        @Override
        public boolean equals(Object obj) {
            // Two OIDs are equal by arcs alone, whatever their names. Against a String, only a
            // named OID can match, compared case-insensitively with its name.
            if (obj instanceof ObjectIdentifier) {
                return Arrays.equals(this.subIdentifiers, ((ObjectIdentifier)obj).subIdentifiers);
            } else if (obj instanceof String) {
                return this.name!=null && !this.name.isEmpty()
                    && this.name.compareToIgnoreCase(obj.toString())==0;
            } else
                return false;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(subIdentifiers);
        }
    }

    /**
     * These forms return only the decoded value. The first one parses from offset 0 with the whole
     * array available.
     */
    public static Object parse(byte[] bb) {
        return parse(bb, 0, bb.length, null).value;
    }

    public static Object parse(byte[] bb, int index, int length) {
        return parse(bb, index, length, null).value;
    }

    /**
     * Decodes the single element at index, where length is the number of bytes available from
     * index, not the element's own size. r is filled in and returned, or created when null. Bytes
     * after the element are left unread; r.length tells the caller where it ended.
     */
    public static ParseResult parse(byte[] bb, int index, int length, ParseResult r) {
        if (r==null) r = new ParseResult();

        // At least a tag octet and one length octet must fit within both the limit and the array.
        if (index<0 || length<2 || length>bb.length-index)
            throw new IllegalArgumentException("Truncated ASN.1 value.");

        r.tag = Bits.U8(bb[index]);

        int l = Bits.U8(bb[index+1]);
        int lenLen;

        // Long form: the low 7 bits give how many length octets follow, 1 to 4. For example, 0x82
        // gives lenLen 2, and after the read lenLen becomes 4, counting the tag and the first
        // length octet.
        if ((l & 0x80)!=0) {
            lenLen = l & 0x7F;
            if (lenLen<1 || lenLen>4 || lenLen>length-2)
                throw new IllegalArgumentException("Invalid ASN.1 length encoding.");
            l = Bits.getBytes(bb, index+2, lenLen);
            lenLen += 2;
        } else
            lenLen = 2;

        // Rejects a negative length as well as one that runs past the available bytes.
        if (l<0 || l>length-lenLen)
            throw new IllegalArgumentException("ASN.1 value length exceeds available data.");

        r.length = lenLen+l;

        // The top two tag bits give the class: 0 is UNIVERSAL and 2 is context-specific.
        // APPLICATION and PRIVATE are rejected.
        switch (Bits.getBits(r.tag, 7, 2)) {
            case 0: {
                r.value = parseUniversal(Bits.testFlag(r.tag, 5), Bits.getBits(r.tag, 4, 5), bb, index+lenLen, l);
                break;
            }
            case 2: {
                boolean typePrimitive = Bits.testFlag(r.tag, 5);
                int tagNumber = Bits.getBits(r.tag, 4, 5);
                // The content is copied out so that it can be reparsed on its own, starting at
                // offset 0.
                byte[] data = Arrays.copyOfRange(bb, index + lenLen, index + lenLen + l);
                r.value = parseContextSpecificValue(typePrimitive, tagNumber, data);
                break;
            }
            default:
                throw new UnsupportedOperationException("Support for APPLICATION and PRIVATE class ASN.1 tags not implemented.");
        }

        return r;
    }

    @SuppressWarnings("unused")
    public static Map.Entry<Integer,Object> parseContextSpecificValue(boolean constructed, int tagNumber, byte[] bb) {
        return new AbstractMap.SimpleEntry<>(new Integer(tagNumber), parse(bb));
    }

    /**
     * NULL (5) decodes to Java null and SEQUENCE (0x10) to a list. Every other number outside this
     * set throws.
     */
    public static Object parseUniversal(boolean constructed, int tagNumber, byte[] bb, int index, int length) {
        switch (tagNumber) {
            case 0x01: return parseBoolean(bb, index, length);
            case 0x02: return parseInteger(bb, index, length);
            case 0x03: return parseBitString(constructed, bb, index, length);
            case 0x04: return parseOctetString(constructed, bb, index, length);
            case 0x05: return null;
            case 0x06: return parseObjectIdentifier(bb, index, length);
            case 0x10: return parseSequence(bb, index, length);
            default:
                throw new UnsupportedOperationException(String.format(Locale.ROOT, "ASN.1 tag class UNVERSIAL %d not implemented", tagNumber));
        }
    }

    @SuppressWarnings("UnusedParameters")
    public static Boolean parseBoolean(byte[] bb, int index, int length) {
        if (length<1)
            throw new IllegalArgumentException("ASN.1 BOOLEAN value is empty.");
        // Any nonzero first content byte means true. Extra content bytes are not checked.
        return bb[index]!=0 ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * The Java type follows the content length: up to 4 bytes gives Integer, up to 8 gives Long,
     * and longer gives a BigInteger built from the two's-complement bytes.
     */
    public static Number parseInteger(byte[] bb, int index, int length) {
        if (length<=4)
            return new Integer(Bits.getBytes(bb, index, length));
        else if (length<=8)
            return new Long(Bits.getBytes64(bb, index, length));
        else
            return new BigInteger(Arrays.copyOfRange(bb, index, index+length));
    }

    public static BitString parseBitString(boolean constructed, byte[] bb, int index, int length) {
        if (constructed)
            throw new UnsupportedOperationException("DER requires ASN.1 UNIVERSAL BIT STRING values to use primitive encoding.");
        if (length<1)
            throw new IllegalArgumentException("ASN.1 BIT STRING value is empty.");
        // The first content byte is the unused-bit count and the rest are the bits. For example,
        // content 0x03 0xA8 gives one byte with 3 unused bits, so the length is 5.
        return new BitString(Arrays.copyOfRange(bb, index+1, index+length), Bits.U8(bb[index]));
    }

    public static byte[] parseOctetString(boolean constructed, byte[] bb, int index, int length) {
        if (constructed)
            throw new UnsupportedOperationException("DER requires ASN.1 UNIVERSAL OCTET STRING values to use primitive encoding.");
        return Arrays.copyOfRange(bb, index, index+length);
    }

    public static ObjectIdentifier parseObjectIdentifier(byte[] bb, int index, int length) {
        ArrayList<Integer> ids = new ArrayList<>();
        int n = 0;
        // Each value is base-128 with the high bit set on every byte but the last. For example,
        // 0x86 0x48 gives (6<<7)|0x48 = 840. An unterminated trailing group is dropped.
        for (int i=0; i<length; ++i) {
            int b = Bits.I8(bb[index+i]);
            n <<= 7;
            n |= b & 0x7F;
            if ((b & 0x80)==0) {
                ids.add(new Integer(n));
                n=0;
            }
        }

        if (ids.isEmpty())
            throw new IllegalArgumentException("ASN.1 OBJECT IDENTIFIER value is empty.");

        // One extra slot, because the first encoded value expands into two arcs.
        int[] a = new int[ids.size()+1];

        // the first encoded value packs the first two arcs as X*40+Y
        int oldest = ids.get(0);
        // For example, a first value of 42 gives arcs 1 and 2. A value of 80 or more always goes
        // to arc 2, with the remainder as the second arc.
        if (oldest<40) {
            a[0] = 0;
            a[1] = oldest;
        } else if (oldest<80) {
            a[0] = 1;
            a[1] = oldest-40;
        } else {
            a[0] = 2;
            a[1] = oldest-80;
        }

        for (int i=1; i<ids.size(); ++i) {
            a[i+1] = ids.get(i);
        }

        // Left unnamed so that the constructor can take the name from the registry when these arcs
        // are registered.
        return new ObjectIdentifier(null, a);
    }

    /**
     * Hands parse the remaining length, then advances by each child's total size until the content
     * is used up. Empty content yields an empty list.
     */
    public static ArrayList<Object> parseSequence(byte[] bb, int index, int length) {
        ArrayList<Object> seq = new ArrayList<>();
        while (length>0) {
            ParseResult r = parse(bb, index, length, new ParseResult());
            seq.add(r.value);
            index += r.length;
            length -= r.length;
        }
        return seq;
    }

    /**
     * Returns the number of bytes written. Types are tested in this order: Integer and Long both
     * become INTEGER, byte[] becomes OCTET STRING, and any ArrayList becomes a SEQUENCE.
     */
    public static int format(OutputStream out, Object obj) throws IOException {
        if (obj instanceof Boolean)
            return formatBoolean(out, (boolean)obj);
        else if (obj instanceof Integer)
            return formatInteger(out, (int)obj);
        else if (obj instanceof Long)
            return formatLong(out, (long)obj);
        else if (obj instanceof BigInteger)
            return formatBigInteger(out, (BigInteger) obj);
        else if (obj instanceof BitString)
            return formatBitString(out, (BitString)obj);
        else if (obj instanceof byte[])
            return formatOctetString(out, (byte[])obj);
        else if (obj instanceof ObjectIdentifier)
            return formatObjectIdentifier(out, (ObjectIdentifier)obj);
        else if (obj instanceof ArrayList)
            return formatSequence(out, (ArrayList)obj);
        else if (obj instanceof Map.Entry)
            return formatContextSpecificValue(out, (Map.Entry<Integer,Object>)obj);
        else if (obj==null)
            return formatNull(out);
        // Reached only for a non-null value of an unsupported type, since null is handled above.
        throw new UnsupportedOperationException(String.format(Locale.ROOT, "Don't know how to format %s", obj.getClass().getName()));
    }

    /**
     * Encodes into memory. The null return exists only because the stream overload declares
     * IOException.
     */
    public static byte[] format(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            format(out, obj);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static int formatNull(OutputStream out) throws IOException {
        out.write(0x05);
        out.write(0x00);
        return 2;
    }

    private static int formatBoolean(OutputStream out, boolean b) throws IOException {
        out.write(0x01);
        out.write(0x01);
        out.write(b ? 0x01 : 0x00);
        return 3;
    }

    private static int formatInteger(OutputStream out, int i) throws IOException {
        out.write(0x02);
        int len = (Bits.msb(i, 32)+8)/8;
        // enclen counts the tag octet plus the length octets from encodeLength. The return adds
        // the content bytes. The other encoders follow the same pattern.
        int enclen = 1;
        enclen += encodeLength(out, len);
        byte[] bb = new byte[len];
        Bits.setBytes(i, bb, 0, len);
        out.write(bb, 0, len);
        return enclen + len;
    }

    private static int formatLong(OutputStream out, long l) throws IOException {
        out.write(0x02);
        int len = (Bits.msb(l, 64)+8)/8;
        int enclen = 1;
        enclen += encodeLength(out, len);
        byte[] bb = new byte[len];
        Bits.setBytes64(l, bb, 0, len);
        out.write(bb, 0, len);
        return enclen + len;
    }

    private static int formatBigInteger(OutputStream out, BigInteger bi) throws IOException {
        out.write(0x02);
        // toByteArray already gives minimal two's-complement bytes, so no separate width
        // calculation is needed.
        byte[] bb = bi.toByteArray();
        int enclen = 1;
        enclen += encodeLength(out, bb.length);
        out.write(bb, 0, bb.length);
        return enclen + bb.length;
    }

    private static int formatBitString(OutputStream out, BitString bs) throws IOException {
        out.write(0x03);
        int enclen = 1;
        // The length counts the leading unused-bits octet, so 2 bit bytes give length 3.
        enclen += encodeLength(out, bs.bits.length+1);
        out.write(bs.unused);
        out.write(bs.bits, 0, bs.bits.length);
        return enclen + 1 + bs.bits.length;
    }

    private static int formatOctetString(OutputStream out, byte[] bb) throws IOException {
        out.write(0x04);
        int enclen = 1;
        enclen += encodeLength(out, bb.length);
        out.write(bb, 0, bb.length);
        return enclen + bb.length;
    }

    private static int formatSequence(OutputStream out, ArrayList<Object> seq) throws IOException {
        // Children are encoded into a buffer first, because their total size must be written
        // before them.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        for (Object el : seq)
            format(bs, el);
        byte[] b = bs.toByteArray();

        // 0x30 is the SEQUENCE tag number 0x10 with the constructed bit 0x20.
        out.write(0x10 | 0x20);

        int enclen = 1;

        enclen += encodeLength(out, b.length);
        out.write(b, 0, b.length);

        return enclen + b.length;
    }

    /**
     * Uses short form, one byte, for 0 to 127. Longer lengths get 0x80 plus the count of
     * big-endian length octets, e.g. 300 writes 0x82 0x01 0x2C and returns 3.
     */
    private static int encodeLength(OutputStream out, int length) throws IOException {
        if (length<=127) {
            out.write(length);
            return 1;
        }

        int octets = 1;
        if (length>0xff)
            octets = length>0xffff ? (length>0xffffff? 4 : 3) : 2;

        out.write(octets|0x80);
        for (int i=0; i<octets; ++i) {
            out.write((length >> (8*(octets-i-1))) & 0xFF);
        }
        return octets + 1;
    }

    @SuppressWarnings("SameParameterValue")
    private static int encodeSubIdentifier(OutputStream out, long sid) throws IOException {
        int rem = Bits.msb(sid, 32);
        if (rem==0) rem=1;
        rem += 6;
        int octets = rem/7;
        for (int i=0; i<octets; ++i) {
            int b = (int) ((sid >> (7*(octets-i-1))) & 0x7f);
            if (i<(octets-1)) b |= 0x80;
            out.write(b);
        }
        return octets;
    }

    private static int formatContextSpecificValue(OutputStream out, Map.Entry<Integer,Object> csp) throws IOException {
        // 0x80 marks the context-specific class and 0x20 the constructed bit, with the tag number
        // in the low five bits. The whole encoded inner value becomes the content, which is how
        // parseContextSpecificValue reads it back.
        out.write((csp.getKey()&0x1F) | 0x80 | 0x20);
        byte[] bytes = format(csp.getValue());
        int enclen = 1;
        enclen += encodeLength(out, bytes.length);
        out.write(bytes, 0, bytes.length);
        return enclen + bytes.length;
    }

    private static int formatObjectIdentifier(OutputStream out, ObjectIdentifier oid) throws IOException {
        ByteArrayOutputStream subs = new ByteArrayOutputStream();

        // Packs the first two arcs as X*40+Y, the inverse of parseObjectIdentifier, e.g. 1.2
        // becomes 42. At least two arcs are needed.
        encodeSubIdentifier(subs, oid.subIdentifiers[0]*40+oid.subIdentifiers[1]);
        for (int i=2; i<oid.subIdentifiers.length; ++i)
            encodeSubIdentifier(subs, oid.subIdentifiers[i]);

        byte[] enc = subs.toByteArray();

        out.write(0x06);

        int enclen = 1;

        enclen += encodeLength(out, enc.length);
        out.write(enc, 0, enc.length);

        return enclen + enc.length;
    }
}

/*
 * Converts bytes to and from text in the standard Base64 alphabet (A–Z, a–z, 0–9, '+', '/') with
 * '=' padding. Encoding takes up to three bytes at a time through Bits.getBytes, splits them into
 * 6-bit values and maps each through valueToChar. It can optionally insert a line separator after
 * every lineLen characters. Decoding counts the alphabet characters to size its output, then packs
 * 6-bit values back into bytes through Bits.setBytes. It skips characters outside the alphabet and
 * stops at the first '='.
 */
package com.fendevio.core;

import java.util.Arrays;

public class Base64
{
    static public String encode(byte[] buf)
    {
        // A null buffer is passed on with length 0, so the result is an empty string.
        return encode(buf, 0, buf == null ? 0 : buf.length, -1, null);
    }

    static public String encode(byte[] buf, int offset, int len)
    {
        return encode(buf, offset, len, -1, null);
    }

    static public String encode(byte[] buf, int offset, int len, int lineLen, String nl)
    {
        if (buf == null || len < 1)
            return "";

        // Capacity hint for the buffer: 10 bytes give 80 bits, rounded up to 4 groups of 24 bits,
        // so 16 characters.
        int k0 = len * 8;
        int k1 = k0 + 23;
        int k2 = k1 / 24;
        int k3 = k2 * 4;
        // Adds one separator per started line, matching the final separator appended after the
        // loop; nl must be non-null whenever lineLen is positive.
        int k = lineLen <= 0 ? k3 : k3 + (k3 + lineLen - 1) / lineLen * nl.length();

        StringBuffer sb = new StringBuffer(k);
        char[] s = new char[4];
        int i = 0;
        int col = 0;

        while (i < len)
        {
            int r = Math.min(3, len - i);
            // The shifts below treat x as the r bytes packed with the first byte highest.
            int x = Bits.getBytes(buf, offset + i, r);

            if (r == 3)
            {
                // Three bytes give 24 bits, cut into four 6-bit values from bit 18 down to bit 0.
                int e0 = x >> 18;
                int e1 = x >> 12;
                int e2 = x >> 6;
                int e3 = x;

                e0 &= 0x3F;
                e1 &= 0x3F;
                e2 &= 0x3F;
                e3 &= 0x3F;

                s[0] = Base64.valueToChar(e0);
                s[1] = Base64.valueToChar(e1);
                s[2] = Base64.valueToChar(e2);
                s[3] = Base64.valueToChar(e3);
            }
            else
            {
                if (r == 2)
                {
                    // Two bytes give 16 bits; the third value is shifted left by 2 to pad it with
                    // zero bits, and one '=' fills the group.
                    int e0 = x >> 10;
                    int e1 = x >> 4;
                    int e2 = x << 2;

                    e0 &= 0x3F;
                    e1 &= 0x3F;
                    e2 &= 0x3F;

                    s[0] = Base64.valueToChar(e0);
                    s[1] = Base64.valueToChar(e1);
                    s[2] = Base64.valueToChar(e2);
                    s[3] = '=';
                }
                else
                {
                    // One byte gives 8 bits: its top 6 bits, then its low 2 bits followed by four
                    // zero bits, then two '='.
                    int e0 = x >> 2;
                    int e1 = x << 4;

                    e0 &= 0x3F;
                    e1 &= 0x3F;

                    s[0] = Base64.valueToChar(e0);
                    s[1] = Base64.valueToChar(e1);
                    s[2] = '=';
                    s[3] = '=';
                }
            }

            for (int j = 0; j < 4; ++j)
            {
                sb.append(s[j]);

                if (lineLen <= 0)
                    continue;

                ++col;

                // col counts characters on the current line; the separator follows each full line.
                if (col >= lineLen)
                {
                    sb.append(nl);
                    col = 0;
                }
            }

            i += 3;
        }

        // A full last line already got its separator inside the loop, so only a partial line needs
        // one here.
        if (lineLen > 0 && col > 0)
            sb.append(nl);

        return sb.toString();
    }

    static public byte[] decode(String base64)
    {
        return decode(base64, 0);
    }

    static public byte[] decode(String base64, int offset)
    {
        // Input accepted by Strings.isNullOrWhiteSpace decodes to an empty array.
        if (Strings.isNullOrWhiteSpace(base64))
            return new byte[0];

        int n = 0;

        // First pass: every alphabet character carries 6 bits; '=' and others map to -1 and are
        // not counted.
        for (int i = offset; i < base64.length(); ++i)
        {
            char c = base64.charAt(i);
            int e = Base64.charToValue(c);

            if (e >= 0)
                ++n;
        }

        // "TWE=" has 3 counted characters, so 18 bits make room for 2 bytes.
        int k = 6 * n / 8;
        byte[] s = new byte[k];
        int j = 0;
        int high = 0;
        int low = 0;

        for (int i = offset; i < base64.length(); ++i)
        {
            char c = base64.charAt(i);
            int e;

            if (c == '=')
            {
                // 12 leftover bits hold one byte plus 4 padding bits and 18 hold two bytes plus 2,
                // hence the shifts by 4 and by 2; in "TWE=" the '=' comes at low 18 and yields 2
                // bytes.
                if (low == 12)
                {
                    Bits.setBytes(high >> 4, s, j, 1);
                    j += 1;
                }
                else
                    if (low == 18)
                    {
                        Bits.setBytes(high >> 2, s, j, 2);
                        j += 2;
                    }
                break;
            }

            e = Base64.charToValue(c);

            // Characters outside the alphabet, such as the line separators written by encode, are
            // skipped without breaking the bit groups.
            if (e >= 0)
            {
                high = (high << 6) | e;
                low += 6;

                if (low == 24)
                {
                    Bits.setBytes(high, s, j, 3);
                    j += 3;

                    low = high = 0;
                }
            }
        }

        // When fewer bytes were written than counted, for example because characters after '='
        // were counted, the array is cut to j.
        if (j < k)
            s = Arrays.copyOf(s, j);

        return s;
    }

    /**
     * Returns the alphabet index 0..63, or -1 for any other character, '=' included.
     */
    static public int charToValue(char c)
    {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        else
            if (c >= 'a' && c <= 'z')
                return c + 26 - 'a';
            else
                if (c >= '0' && c <= '9')
                    return c + 52 - '0';
                else
                {
                    if (c == '+')
                        return 62;
                    else
                    {
                        if (c == '/')
                            return 63;
                        else
                            return -1;
                    }
                }
    }

    /**
     * Inverse of charToValue; values outside 0..63 give the char 0.
     */
    static public char valueToChar(int e)
    {
        if (e >= 0 && e <= 25)
            return (char) ('A' + e);
        else
            if (e >= 26 && e <= 51)
                return (char) ('a' + e - 26);
            else
                if (e >= 52 && e <= 61)
                    return (char) ('0' + e - 52);
                else
                {
                    if (e == 62)
                        return '+';
                    else
                    {
                        if (e == 63)
                            return '/';
                        else
                            return 0;
                    }
                }
    }
}

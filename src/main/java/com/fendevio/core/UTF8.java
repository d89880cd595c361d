package com.fendevio.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversion helpers.
 */
public class UTF8
{
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static byte[] encode(String s)
    {
        return s == null ? new byte[0] : s.getBytes(CHARSET);
    }

    /**
     * Writes as many whole characters of s as fit in maxBytes at dst[off]; bytes after them are
     * left as they were. Returns the number of bytes written.
     */
    public static int encode(String s, byte[] dst, int off, int maxBytes)
    {
        if (s == null || maxBytes <= 0)
        {
            return 0;
        }
        CharsetEncoder encoder = CHARSET.newEncoder();
        ByteBuffer out = ByteBuffer.wrap(dst, off, maxBytes);
        encoder.encode(CharBuffer.wrap(s), out, true);
        return out.position() - off;
    }

    public static String decode(byte[] bytes)
    {
        return bytes == null ? null : decode(bytes, 0, bytes.length);
    }

    public static String decode(byte[] bytes, int off, int len)
    {
        return new String(bytes, off, len, CHARSET);
    }
}

/*
 * Computes MD5 digests of a string (as hex text from Hex.encode over its UTF-8 bytes), a byte
 * range, an InputStream read to its end, or a range of a RandomAccessFile. Input yielding no bytes
 * gets a constant digest, and when hashing throws a caught exception a warning is logged under the
 * tag "MD5" and 16 zero bytes are returned.
 */
package com.fendevio.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
    public static String hash(String plaintext) { return Hex.encode(hash(UTF8.encode(plaintext))); }

    /**
     * A null array is passed as length 0, which selects the constant digest.
     */
    public static byte[] hash(byte[] data) { return hash(data, 0, data == null ? 0 : data.length); }
    public static byte[] hash(byte[] data, int offset, int length)
    {
        // Null data or zero length skips MessageDigest, and offset is not checked then.
        if (data == null || length == 0) {
            // MD5 digest of empty input
            return new byte[] { -44, 29, -116, -39, -113, 0, -78, 4, -23, -128, 9, -104, -20, -8, 66, 126 };
        }
        else try
        {
             final MessageDigest md = MessageDigest.getInstance("MD5");
             md.update(data, offset, length);
             return md.digest();
        }
        catch (final NoSuchAlgorithmException nsae) { Logging.getDefault().retag("MD5").w("hash", nsae, "hash failed").close(); }
        return new byte[16];
    }

    /**
     * Reads 4096-byte chunks until read returns 0 or -1; an IOException ends reading as if the
     * stream had ended, so the digest covers only bytes read so far. The stream stays open.
     */
    public static byte[] hash(InputStream input)
    {
        try
        {
            int len;
            long total = 0;
            final byte[] buffer = new byte[4096];
            final MessageDigest md = MessageDigest.getInstance("MD5");
            do
            try { if ((len = input.read(buffer, 0, buffer.length)) > 0) { md.update(buffer, 0, len); total += len; } }
            catch (final IOException ioe) { break; }
            while (len > 0);
            return total > 0 ? md.digest() : hash((byte[]) null);
        }
        catch (final NoSuchAlgorithmException nsae) { Logging.getDefault().retag("MD5").w("hash", nsae, "hash failed").close(); }
        return new byte[16];
    }

    /**
     * Reads at most length bytes from position, each read capped by the remaining count; once
     * length reaches 0 the next read asks for 0 bytes and ends the loop. Zero length or a position
     * past the end yields the empty-input digest.
     */
    public static byte[] hash(RandomAccessFile fd, long position, long length)
    {
        try
        {
            fd.seek(position);
            final byte[] buffer = new byte[4096];
            final MessageDigest md = MessageDigest.getInstance("MD5");
            int len;
            long total = 0;
            do
            {
                try { if ((len = fd.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) { md.update(buffer, 0, len); total += len; length -= len; } }
                catch (final IOException ioe) { break; }
            }
            while (len > 0);
            return total > 0 ? md.digest() : hash((byte[]) null);
        }
        catch (final Exception e) { Logging.getDefault().retag("MD5").w("hash", e, "hash failed").close(); }
        return new byte[16];
    }
}

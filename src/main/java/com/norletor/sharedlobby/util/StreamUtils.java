/*
 * Copies one stream into another in fixed-size blocks, syncs file output to the device, and closes
 * both streams whether the copy succeeds or fails.
 */
package com.norletor.sharedlobby.util;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    private static final String TAG = StreamUtils.class.getSimpleName();

    public static final int BLOCK_SIZE = 8192;

    public static void transferStream(InputStream from, OutputStream to)
        throws IOException
    {
        byte[] buffer = new byte[BLOCK_SIZE];
        int count;
        int totalBytes = 0;
        try {
            while ((count = from.read(buffer)) > 0) {
                // Writes only count bytes, since the final read may fill the buffer only partly.
                to.write(buffer, 0, count);
                totalBytes += count;
            }
            Log.d(TAG, "Written out file contents: "+totalBytes+" to stream: "+to);
            from.close();
            to.flush();
            if (to instanceof FileOutputStream) {
                ((FileOutputStream)to).getFD().sync();
            }
            to.close();
        } finally {
            // Closes again after a successful copy too, which Closeable makes harmless; the nested
            // finally closes to even if closing from throws.
            try {
                from.close();
            } finally {
                to.close();
            }
        }
    }
}

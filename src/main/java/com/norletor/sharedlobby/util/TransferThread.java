/*
 * Performs a stream copy on a separate thread, optionally after a delay, and logs failures instead
 * of passing them to the caller.
 */
package com.norletor.sharedlobby.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferThread extends Thread
{
    private static final String TAG = "TransferThread";

    InputStream in;
    OutputStream out;

    private final long delayBeforeStartMS;

    public TransferThread(InputStream in, OutputStream out)
    {
        this(0, in, out);
    }

    public TransferThread(long delayBeforeStartMS, InputStream in, OutputStream out)
    {
        this.in = in;
        this.out = out;
        this.delayBeforeStartMS = delayBeforeStartMS;
    }

    public void run()
    {
        try {
            // A zero or negative delay starts copying at once.
            if (delayBeforeStartMS > 0) {
                Thread.sleep(delayBeforeStartMS, 0);
            }
            StreamUtils.transferStream(in, out);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception transferring file", e);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
    }
}

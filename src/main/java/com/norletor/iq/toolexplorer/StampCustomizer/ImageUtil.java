package com.norletor.iq.toolexplorer.StampCustomizer;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageUtil {
    /**
     * Reads the image bounds from the stream (consuming it) and returns decoding options whose
     * sample size is the largest power of two that keeps both sides at least the requested size.
     * A requested size of 0 or less in either direction keeps the full size.
     */
    public static BitmapFactory.Options createSampledBitmapOptions(InputStream inputStream, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while ((options.outWidth / (inSampleSize * 2)) >= reqWidth && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }
}

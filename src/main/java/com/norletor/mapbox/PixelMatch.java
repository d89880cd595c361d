package com.norletor.mapbox;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class PixelMatch {

    /**
     * Blends a channel onto white by its alpha: 255 + (src - 255) * alpha. Example: src 0 at alpha
     * 0.5 gives 127.5, cast to 127; alpha 1 keeps src, and alpha 0 gives 255.
     */
    public static byte blendChannel(byte src, double alpha) {
        return (byte) (255 + (Byte.toUnsignedInt(src) - 255) * alpha);
    }

    public static class Result {
        /**
         * Number of different pixels if {@link #match(Bitmap, Bitmap, boolean)} completed without
         * throwing an exception.
         */
        public long diff = 0;

        /**
         * If requested in {@link #match(Bitmap, Bitmap, boolean)}, output image.
         */
        public Bitmap output;

    }

    public static Result match(Bitmap img1, Bitmap img2, boolean createOutput) {
        // Defaults are a threshold of 0.1 with anti-aliased pixels left out of the count.
        return match(img1, img2, createOutput, 0.1, false);
    }

    /**
     * k and m are byte offsets of a pixel's first byte. With yOnly the signed brightness
     * difference is returned, whose sign isAntialiased uses; otherwise the result is a weighted
     * sum of squares and is never negative.
     */
    public static double colorDelta(byte[] img1, byte[] img2, int k, int m, boolean yOnly) {
        // pixels are stored as ARGB bytes, alpha first
        double a1 = Byte.toUnsignedInt(img1[k + 0]) / 255.0;
        double a2 = Byte.toUnsignedInt(img2[m + 0]) / 255.0;

        byte r1b = blendChannel(img1[k + 1], a1);
        byte g1b = blendChannel(img1[k + 2], a1);
        byte b1b = blendChannel(img1[k + 3], a1);

        byte r2b = blendChannel(img2[m + 1], a2);
        byte g2b = blendChannel(img2[m + 2], a2);
        byte b2b = blendChannel(img2[m + 3], a2);

        double y = Byte.toUnsignedInt(r1b) * 0.29889531 + Byte.toUnsignedInt(g1b) * 0.58662247 + Byte.toUnsignedInt(b1b) * 0.11448223
                    - (Byte.toUnsignedInt(r2b) * 0.29889531 + Byte.toUnsignedInt(g2b) * 0.58662247 + Byte.toUnsignedInt(b2b) * 0.11448223);

        if (yOnly) {
            return y;
        }

        double i = Byte.toUnsignedInt(r1b) * 0.59597799 - Byte.toUnsignedInt(g1b) * 0.27417610 - Byte.toUnsignedInt(b1b) * 0.32180189
                    - (Byte.toUnsignedInt(r2b) * 0.59597799 - Byte.toUnsignedInt(g2b) * 0.27417610 - Byte.toUnsignedInt(b2b) * 0.32180189);

        double q = Byte.toUnsignedInt(r1b) * 0.21147017 - Byte.toUnsignedInt(g1b) * 0.52261711 + Byte.toUnsignedInt(b1b) * 0.31114694
                    - (Byte.toUnsignedInt(r2b) * 0.21147017 - Byte.toUnsignedInt(g2b) * 0.52261711 + Byte.toUnsignedInt(b2b) * 0.31114694);

        return 0.1957 * q * q + (0.2990 * i * i + 0.5053 * y * y);
    }

    public static Result match(Bitmap img1, Bitmap img2, boolean createOutput, double threshold, boolean includeAA) {
        if (img1.getWidth() != img2.getWidth() || img1.getHeight() != img2.getHeight())
            throw new RuntimeException("Mismatch in img1 and img2 dimensions");

        if (img1.getConfig() != Bitmap.Config.ARGB_8888 || img2.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("img1 and/or img2 bitmap config is not ARGB_8888");
        }

        Result result = new Result();

        if (createOutput) {
            // Width comes from img1 and height from img2; the checks above make both equal to
            // img1's.
            result.output = Bitmap.createBitmap(img1.getWidth(), img2.getHeight(), Bitmap.Config.ARGB_8888);
        }

        byte[] img1Bytes = bitmapToBytes(img1);
        byte[] img2Bytes = bitmapToBytes(img2);
        byte[] outputBytes = result.output != null ? bitmapToBytes(result.output) : null;

        int width = img1.getWidth();
        int height = img1.getHeight();
        // Example: threshold 0.1 gives 35215 * 0.01 = 352.15.
        double maxDelta = 35215 * threshold * threshold;
        // k moves 4 bytes per pixel and never resets, because rows lie back to back in the arrays.
        int k = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, k += 4) {
                // The same offset serves both images because their dimensions match.
                double delta = colorDelta(img1Bytes, img2Bytes, k, k, false);

                // the color difference is above the threshold
                if (delta > maxDelta) {
                    // check it's a real rendering difference or just anti-aliasing
                    if (!includeAA && (isAntialiased(img1Bytes, x, y, width, height, img2Bytes)
                                       || isAntialiased(img2Bytes, x, y, width, height, img1Bytes))) {

                        // one of the pixels is anti-aliasing; draw as yellow and do not count as difference
                        if (outputBytes != null) {
                            // Bytes are in A, R, G, B order, matching the unpacking at the end.
                            outputBytes[k + 0] = (byte) 255;
                            outputBytes[k + 1] = (byte) 255;
                            outputBytes[k + 2] = (byte) 255;
                            outputBytes[k + 3] = (byte) 0;
                        }
                    } else {
                        if (outputBytes != null) {
                            // Opaque red marks a counted difference.
                            outputBytes[k + 0] = (byte) 255;
                            outputBytes[k + 1] = (byte) 255;
                            outputBytes[k + 2] = (byte) 0;
                            outputBytes[k + 3] = (byte) 0;
                        }

                        result.diff++;
                    }
                } else {
                    if (outputBytes != null) {
                        // pixels are similar; draw gray pixel depending on their brightness
                        double alpha = Byte.toUnsignedInt(img1Bytes[k + 0]) / 255.0;
                        byte r = blendChannel(img1Bytes[k + 1], alpha);
                        byte g = blendChannel(img1Bytes[k + 2], alpha);
                        byte b = blendChannel(img1Bytes[k + 3], alpha);

                        // Takes the luma of img1 and fades it 90% toward white. Example: a black
                        // pixel gives 255 + (0 - 255) * 0.1 = 229.5, cast to 229.
                        byte val = blendChannel((byte) (Byte.toUnsignedInt(r) * 0.29889531 + Byte.toUnsignedInt(g) * 0.58662247 + Byte.toUnsignedInt(b) * 0.11448223), 0.1);
                        outputBytes[k + 0] = (byte) 255;
                        outputBytes[k + 1] = val;
                        outputBytes[k + 2] = val;
                        outputBytes[k + 3] = val;
                    }
                }
            }
        }

        if (outputBytes != null && result.output != null) {
            int[] pixels = new int[result.output.getWidth() * result.output.getHeight()];
            // The default big-endian view turns each 4 bytes back into one ARGB int.
            ByteBuffer.wrap(outputBytes).asIntBuffer().get(pixels);
            result.output.setPixels(pixels, 0, result.output.getWidth(), 0 , 0, result.output.getWidth(), result.output.getHeight());
        }

        return result;
    }


    public static boolean isAntialiased(byte[] img, int x1, int y1, int width, int height, byte[] img2) {
        // The neighborhood is the 3x3 block around the pixel, clipped to the image; at (0, 0) it
        // covers x and y 0..1, which is three neighbors.
        int x0 = Math.max(x1 > 0 ? x1 - 1 : 0, 0);
        int y0 = Math.max(y1 > 0 ? y1 - 1 : 0, 0);
        int x2 = Math.min(x1 + 1, width - 1);
        int y2 = Math.min(y1 + 1, height - 1);
        int pos = (y1 * width + x1) * 4;
        long zeroes = 0;
        long positives = 0;
        long negatives = 0;
        double minVal = 0;
        double maxVal = 0;
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;

        for (int x = x0; x <= x2; x++) {
            for (int y = y0; y <= y2; y++) {
                if (x == x1 && y == y1) {
                    continue;
                }

                // Signed brightness of the center minus this neighbor, both taken from the same
                // image.
                double delta = colorDelta(img, img, pos, (y * width + x) * 4, true);

                if (delta == 0) {
                    zeroes++;
                } else if (delta < 0) {
                    negatives++;
                } else if (delta > 0) {
                    positives++;
                }

                // A third identical neighbor ends the check, because the pixel then sits in a flat
                // area.
                if (zeroes > 2) {
                    return false;
                }

                // Recursive calls pass null and need only the counts.
                if (img2 == null)
                    continue;

                // The most negative delta marks the brightest neighbor and the most positive marks
                // the darkest; because they start at 0, only nonzero deltas update them.
                if (delta < minVal) {
                    minVal = delta;
                    minX = x;
                    minY = y;
                }
                if (delta > maxVal) {
                    maxVal = delta;
                    maxX = x;
                    maxY = y;
                }
            }
        }

        // In recursive calls, true means the pixel has no more than two identical neighbors.
        if (img2 == null) {
            return true;
        }

        // Anti-aliasing needs both brighter and darker neighbors, and the darkest or brightest
        // neighbor must lie in a flat area in both images.
        return (negatives != 0 && positives != 0)
                && ((!isAntialiased(img, minX, minY, width, height, null) && !isAntialiased(img2, minX, minY, width, height, null))
                        || (!isAntialiased(img, maxX, maxY, width, height, null) && !isAntialiased(img2, maxX, maxY, width, height, null)));
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0 , 0, bitmap.getWidth(), bitmap.getHeight());
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[pixels.length * 4]);
        // ByteBuffer is big-endian by default, so each 0xAARRGGBB int becomes bytes A, R, G, B,
        // the order colorDelta reads.
        byteBuffer.asIntBuffer().put(pixels);
        return byteBuffer.array();
    }
}

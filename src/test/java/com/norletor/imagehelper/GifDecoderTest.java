package com.norletor.imagehelper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * frames.gif was written by ImageMagick 6.9: an interlaced 32x32 GIF of three frames. Frame 1
 * fills the screen with PALETTE[(x*x + 3y + xy) % 4] (delay 10/100 s); frame 2 is black 8x8 at
 * (4,4) (20/100 s) and is disposed to the background; frame 3 is yellow 2x2 at (0,0) (30/100 s).
 */
@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
    private static final int[] PALETTE = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};

    private static int pattern(int x, int y) {
        return PALETTE[(x * x + 3 * y + x * y) % 4];
    }

    @Test
    public void framesAreComposedOverTheOnesBeforeWithTheirDelays() throws IOException {
        GifDecoder decoder = new GifDecoder();
        try (InputStream in = getClass().getResourceAsStream("frames.gif")) {
            decoder.read(in);
        }

        assertEquals(32, decoder.width);
        assertEquals(32, decoder.height);
        assertEquals(3, decoder.frames.size());
        assertEquals(100, decoder.frames.get(0).delay);
        assertEquals(200, decoder.frames.get(1).delay);
        assertEquals(300, decoder.frames.get(2).delay);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                boolean inBlack = x >= 4 && x < 12 && y >= 4 && y < 12;
                boolean inYellow = x < 2 && y < 2;
                assertEquals(pattern(x, y), decoder.frames.get(0).image.getPixel(x, y));
                assertEquals(inBlack ? 0xFF000000 : pattern(x, y), decoder.frames.get(1).image.getPixel(x, y));
                // The black frame was disposed to the background, which is transparent.
                assertEquals(inYellow ? 0xFFFFFF00 : inBlack ? 0 : pattern(x, y),
                        decoder.frames.get(2).image.getPixel(x, y));
            }
        }
        assertEquals(Bitmap.Config.ARGB_8888, decoder.frames.get(2).image.getConfig());
    }

    @Test
    public void aStreamThatIsNoGifLeavesNoSizeAndCanBeReadAgain() throws IOException {
        // ImageBackgroundLoader marks the stream, tries the decoder, then resets it for a bitmap.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0};
        InputStream in = new BufferedInputStream(new ByteArrayInputStream(png));
        in.mark(in.available());
        GifDecoder decoder = new GifDecoder();
        decoder.read(in);
        in.reset();

        assertEquals(0, decoder.width);
        assertEquals(0, decoder.height);
        assertEquals(0, decoder.frames.size());
        assertEquals(0x89, in.read());
    }

    @Test
    public void aGifThatBreaksOffKeepsTheFramesReadBefore() throws IOException {
        byte[] gif;
        try (InputStream in = getClass().getResourceAsStream("frames.gif")) {
            gif = in.readAllBytes();
        }
        GifDecoder decoder = new GifDecoder();
        // Cut inside the third frame's image data (the file ends with its data, 0x00 and 0x3B).
        decoder.read(new ByteArrayInputStream(gif, 0, gif.length - 4));

        assertEquals(32, decoder.width);
        assertEquals(2, decoder.frames.size());
    }
}

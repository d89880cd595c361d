package com.norletor.mapbox;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pixel difference of two bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelMatchTest {

    @Test
    public void differingPixelsAreCountedAndMarkedRed() {
        Bitmap first = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.WHITE);
        Bitmap second = first.copy(Bitmap.Config.ARGB_8888, true);
        assertEquals(0, PixelMatch.match(first, second, false).diff);

        second.setPixel(2, 3, Color.BLACK);
        PixelMatch.Result result = PixelMatch.match(first, second, true);

        assertEquals(1, result.diff);
        assertEquals(Color.RED, result.output.getPixel(2, 3));
    }
}

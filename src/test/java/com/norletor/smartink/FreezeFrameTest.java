package com.norletor.smartink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norletor.smartink.fgchecker.AppDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * While the video input's picture is frozen, its frozen frame is the acetate's background,
 * and the end of the freeze frame asks to save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreezeFrameTest {

    private AppTesting testing;

    @After
    public void tearDown() {
        testing.close();
    }

    @Test
    public void frozenFrameIsTheBackgroundAndItsEndAsksToSave() throws Exception {
        testing = new AppTesting().launch();
        Bitmap frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        testing.hosts.videoInput.freeze(frame);
        testing.run.pass(100);
        assertTrue(AppDetector.isFreezeFrameApp());

        testing.inkStroke();

        assertTrue(testing.canvas().isFreezeFrameAcetate());
        assertEquals(Color.RED, testing.page().getPixel(600, 300));
        testing.hosts.videoInput.unfreeze();
        testing.run.pass(100);
        assertTrue(testing.run.window(R.id.okButton).isShown());
    }
}

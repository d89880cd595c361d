package com.norletor.smartink.globalacetates.spotlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.norletor.boardtoolid.ToolType;
import com.norletor.smartink.globalacetates.MyScript.MyShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.smartink.AppHosts;

/**
 * The spotlight's geometry: a shape smaller than the least size grows around its centre, the
 * buttons move to the shape's other side at the screen's edge, and a drag may not take more
 * than half of the shape off the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpotlightViewTest {
    private SpotlightView spotlight;

    @Before
    public void setUp() {
        AppHosts.install(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        spotlight = new SpotlightView(activity);
        activity.setContentView(spotlight);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int pixel(int x, int y) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Bitmap bitmap = Bitmap.createBitmap(spotlight.getWidth(), spotlight.getHeight(), Bitmap.Config.ARGB_8888);
        spotlight.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void finger(int action, float x, float y) {
        spotlight.handleTouch(MotionEvent.obtain(0, 0, action, x, y, 0), ToolType.Finger);
    }

    @Test
    public void smallShapesGrowButtonsStayOnScreenAndDragsKeepHalfTheShapeOn() {
        spotlight.show(new MyShape(new RectF(460, 250, 500, 290), MyShape.ShapeType.rectangle), false);
        assertEquals(0, pixel(525, 270));
        assertEquals(0xB3000000, pixel(535, 270));

        spotlight.show(new MyShape(new RectF(760, 200, 950, 400), MyShape.ShapeType.rectangle), false);
        assertEquals(0xFFE53935, pixel(760 - 8 - 24 - 20, 200 + 24 - 20));

        finger(MotionEvent.ACTION_DOWN, 850, 300);
        finger(MotionEvent.ACTION_MOVE, 870, 300);
        finger(MotionEvent.ACTION_MOVE, 1170, 300);
        finger(MotionEvent.ACTION_UP, 1170, 300);
        assertEquals(0, pixel(800, 380));

        finger(MotionEvent.ACTION_DOWN, 850, 300);
        finger(MotionEvent.ACTION_MOVE, 830, 300);
        finger(MotionEvent.ACTION_MOVE, 920, 300);
        finger(MotionEvent.ACTION_UP, 920, 300);
        assertEquals(0xB3000000, pixel(800, 380));
        assertEquals(0, pixel(955, 380));
    }
}

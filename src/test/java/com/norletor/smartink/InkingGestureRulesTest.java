package com.norletor.smartink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter's rules for when inking starts (StartInkingDetector) and when a pen gesture is over
 * (TouchStatusCollector).
 */
@RunWith(RobolectricTestRunner.class)
public class InkingGestureRulesTest {

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void inkingStartsOnceOneAxisMovesStrictlyPastTheThreshold() {
        StartInkingDetector detector = new StartInkingDetector();
        detector.setThreshold(6);
        assertFalse(detector.onEvent(event(MotionEvent.ACTION_MOVE, 0, 0)));
        assertEquals(0, detector.getCachedEvents().size());

        assertFalse(detector.onEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        assertFalse(detector.onEvent(event(MotionEvent.ACTION_MOVE, 106, 100)));
        assertFalse(detector.onEvent(event(MotionEvent.ACTION_MOVE, 105, 105)));
        assertTrue(detector.onEvent(event(MotionEvent.ACTION_MOVE, 100, 93)));
        assertEquals(4, detector.getCachedEvents().size());

        assertFalse(detector.onEvent(event(MotionEvent.ACTION_UP, 100, 93)));
        assertFalse(detector.onEvent(event(MotionEvent.ACTION_MOVE, 200, 200)));
        assertEquals(0, detector.getCachedEvents().size());
    }

    @Test
    public void gestureIsClearedOnlyAfterAnUpWithEveryPointerLifted() {
        TouchStatusCollector status = new TouchStatusCollector();
        status.onEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        assertFalse(status.allTouchesCleared());
        status.onEvent(event(MotionEvent.ACTION_CANCEL, 0, 0));
        assertFalse(status.allTouchesCleared());

        status.onEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        status.onEvent(event(MotionEvent.ACTION_UP, 0, 0));
        assertTrue(status.allTouchesCleared());
        status.clearOnNextEvent();
        assertTrue(status.allTouchesCleared());
        status.onEvent(event(MotionEvent.ACTION_MOVE, 0, 0));
        assertFalse(status.allTouchesCleared());
    }
}

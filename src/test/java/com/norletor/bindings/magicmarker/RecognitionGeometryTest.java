package com.norletor.bindings.magicmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norletor.bindings.magicmarker.models.InkPropertyDataKt;
import com.norletor.bindings.smartgraphictypes.RectD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Rules the recognition pipeline rests on: growing a word's rectangle, the distance to its
 * neighbours, and the font weight a pen's thickness gives.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionGeometryTest {
    @Test
    public void inflateGrowsEachSideByHalfInPlace() {
        RectD rect = new RectD(10, 20, 30, 40);
        assertSame(rect, RecognitionEngineKt.inflate(rect, 10.0, 4.0));
        assertEquals(5, rect.left, 0);
        assertEquals(18, rect.top, 0);
        assertEquals(35, rect.right, 0);
        assertEquals(42, rect.bottom, 0);
    }

    @Test
    public void smallestDistanceIsBetweenNearestCorners() {
        RectD word = new RectD(0, 0, 10, 10);
        RectD near = new RectD(13, 14, 20, 20);
        RectD far = new RectD(100, 100, 110, 110);
        assertEquals(5.0, RecognitionEngineKt.smallestDistance(word, List.of(far, near)), 1e-6);
        assertEquals(Double.MAX_VALUE, RecognitionEngineKt.smallestDistance(word, List.of()), 0);
    }

    @Test
    public void onlyThickerThanFiveIsBold() {
        assertEquals("regular", InkPropertyDataKt.thicknessToFontWeight(5.0));
        assertEquals("bold", InkPropertyDataKt.thicknessToFontWeight(5.5));
    }
}

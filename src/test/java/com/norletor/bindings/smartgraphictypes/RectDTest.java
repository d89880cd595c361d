package com.norletor.bindings.smartgraphictypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectDTest {
    static void assertRect(double l, double t, double r, double b, RectD rect) {
        assertEquals(l, rect.left, 0);
        assertEquals(t, rect.top, 0);
        assertEquals(r, rect.right, 0);
        assertEquals(b, rect.bottom, 0);
    }

    @Test
    public void unionGrowsAndIntersectShrinksOnlyForOverlaps() {
        RectD word = new RectD();
        word.union(new RectD(10, 10, 20, 15));
        assertRect(10, 10, 20, 15, word);
        word.union(new RectD(30, 5, 40, 12));
        word.union(new RectD(0, 0, 0, 100));
        assertRect(10, 5, 40, 15, word);
        assertEquals(30, word.width(), 0);
        assertEquals(10, word.toSize().height, 0);

        assertFalse(word.intersects(new RectD(40, 5, 50, 15)));
        assertFalse(word.intersect(new RectD(0, 15, 50, 30)));
        assertRect(10, 5, 40, 15, word);
        RectD copy = new RectD(word);
        assertTrue(copy.intersect(new RectD(35, 0, 60, 10)));
        assertRect(35, 5, 40, 10, copy);
        assertRect(10, 5, 40, 15, word);
    }

    @Test
    public void colorsAreSplitIntoUnitComponents() {
        ColorF color = ColorConversion.parseColorToFloats(0x80FF3300);
        assertEquals(1f, color.red, 0f);
        assertEquals(0.2f, color.green, 0f);
        assertEquals(0f, color.blue, 0f);
        assertEquals(128 / 255f, color.alpha, 0f);
    }
}

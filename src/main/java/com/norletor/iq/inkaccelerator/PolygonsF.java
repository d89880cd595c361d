package com.norletor.iq.inkaccelerator;

import android.graphics.RectF;

/**
 * Convex polygons to fill: the x,y pairs of all their points in order, how many points each
 * polygon takes from that list, and the bounds of them all.
 */
public class PolygonsF {
    private final float[] _pointXYs;
    private final int[] _polygonPointCounts;
    private final RectF _bounds;

    public PolygonsF(float[] pointXYs, int[] polygonPointCounts, RectF bounds) {
        _pointXYs = pointXYs;
        _polygonPointCounts = polygonPointCounts;
        _bounds = bounds;
    }

    public float[] getPointXYs() {
        return _pointXYs;
    }

    public int[] getPolygonPointCounts() {
        return _polygonPointCounts;
    }

    public RectF getBounds() {
        return _bounds;
    }
}

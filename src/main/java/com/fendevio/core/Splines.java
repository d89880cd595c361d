package com.fendevio.core;

import java.util.ArrayList;

/**
 * Cubic Bézier curves as polylines.
 */
public class Splines
{
    /**
     * A point in the plane.
     */
    public static class Point2
    {
        public final double x;
        public final double y;

        public Point2(double x, double y)
        {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Samples used to measure a curve's length.
     */
    private static final int LENGTH_SAMPLES = 16;

    /**
     * Points along the cubic Bézier from p0 to p3 with controls c1 and c2, about step units
     * apart: the curve's length is measured over LENGTH_SAMPLES chords and cut into
     * n = max(1, ceil(length / step)) equal parameter steps, giving n + 1 points that start at
     * p0 and end at p3. A step that is not positive gives only the two end points.
     */
    public static Iterable<Point2> rasterize(Point2 p0, Point2 c1, Point2 c2, Point2 p3, double step)
    {
        double length = 0;
        Point2 previous = p0;
        for (int i = 1; i <= LENGTH_SAMPLES; ++i)
        {
            Point2 p = at(p0, c1, c2, p3, (double) i / LENGTH_SAMPLES);
            length += Math.hypot(p.x - previous.x, p.y - previous.y);
            previous = p;
        }
        int n = step > 0 ? Math.max(1, (int) Math.ceil(length / step)) : 1;
        ArrayList<Point2> points = new ArrayList<Point2>(n + 1);
        points.add(p0);
        for (int i = 1; i < n; ++i)
        {
            points.add(at(p0, c1, c2, p3, (double) i / n));
        }
        points.add(p3);
        return points;
    }

    private static Point2 at(Point2 p0, Point2 c1, Point2 c2, Point2 p3, double t)
    {
        double u = 1 - t;
        double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        return new Point2(a * p0.x + b * c1.x + c * c2.x + d * p3.x, a * p0.y + b * c1.y + c * c2.y + d * p3.y);
    }
}

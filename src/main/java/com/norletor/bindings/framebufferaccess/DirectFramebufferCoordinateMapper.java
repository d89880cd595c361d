/*
 * Scales user-space values, rectangles and points by one factor to get framebuffer coordinates.
 * The Rect, RectF, Point and PointF overloads copy their argument and pass the copy to an in-place
 * method, which overwrites that object's fields and returns it; calling the in-place methods
 * directly changes the caller's object.
 */
package com.norletor.bindings.framebufferaccess;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class DirectFramebufferCoordinateMapper implements IDirectFramebufferCoordinateMapper {
    /**
     * The constructor always replaces this 0; with 0 every mapped value would be 0.
     */
    float _framebufferScaler = 0;

    public DirectFramebufferCoordinateMapper(float framebufferScaler) {
        _framebufferScaler = framebufferScaler;
    }

    /**
     * Affects later calls from every holder of this mapper.
     */
    public void setFramebufferScaler(float framebufferScaler) {
        _framebufferScaler = framebufferScaler;
    }

    @Override
    public float mapToFramebuffer(float value) {
        return value * _framebufferScaler;
    }

    @Override
    public float mapToFramebuffer(int value) {
        // The int becomes a float first, which stores integers exactly only up to 16777216.
        return mapToFramebuffer((float) value);
    }

    @Override
    public double mapToFramebuffer(double value) {
        return value * _framebufferScaler;
    }

    @Override
    public RectF mapToFramebuffer(Rect rect) {
        // Copying keeps the caller's Rect unchanged.
        return inPlaceMapToFramebuffer(new RectF(rect));
    }

    @Override
    public RectF mapToFramebuffer(RectF rect) {
        return inPlaceMapToFramebuffer(new RectF(rect));
    }

    @Override
    public RectF inPlaceMapToFramebuffer(RectF rect) {
        // Each edge is scaled from the origin, so with scaler 2 the rect (10, 20, 30, 40) becomes
        // (20, 40, 60, 80) and its width grows from 20 to 40.
        rect.set(mapToFramebuffer(rect.left),
                mapToFramebuffer(rect.top),
                mapToFramebuffer(rect.right),
                mapToFramebuffer(rect.bottom));

        return rect;
    }

    @Override
    public PointF mapToFramebuffer(Point point) {
        return inPlaceMapToFramebuffer(new PointF(point));
    }

    @Override
    public PointF mapToFramebuffer(PointF point) {
        return inPlaceMapToFramebuffer(new PointF(point.x, point.y));
    }

    @Override
    public PointF inPlaceMapToFramebuffer(PointF point) {
        point.set(mapToFramebuffer(point.x),
                mapToFramebuffer(point.y));
        return point;
    }
}

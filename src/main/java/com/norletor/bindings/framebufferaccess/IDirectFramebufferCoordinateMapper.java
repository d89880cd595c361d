package com.norletor.bindings.framebufferaccess;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Converts user-space coordinates into framebuffer coordinates by a single scale factor. The
 * mapToFramebuffer overloads never modify their argument and return a new object. The
 * inPlaceMapToFramebuffer overloads overwrite the object passed in and return it. Scalar overloads
 * return the scaled value in the argument's precision, except int, which returns a float. Only
 * scaling is applied, with no offset, so the origin stays at 0 and a rect's width and height scale
 * by the same factor.
 */
public interface IDirectFramebufferCoordinateMapper {
    /**
     * Maps a specified {@link value} to the framebuffer coordinate system.
     * @param value A value in user space.
     * @return {@link value} in the framebuffer coordinate system.
     */
    float mapToFramebuffer(float value);

    /**
     * Maps a specified {@link value} to the framebuffer coordinate system.
     * @param value A value in user space.
     * @return {@link value} in the framebuffer coordinate system.
     */
    float mapToFramebuffer(int value);

    /**
     * Maps a specified {@link value} to the framebuffer coordinate system.
     * @param value A value in user space.
     * @return {@link value} in the framebuffer coordinate system.
     */
    double mapToFramebuffer(double value);
    /**
     * Maps a specified {@link rect} from user space to the framebuffer coordinate system and returns a new {@link RectF} object.
     * @param rect A {@link Rect} in user space.
     * @return A new {@link RectF} in the framebuffer coordinate space.
     */
    RectF mapToFramebuffer(Rect rect);

    /**
     * Maps a specified {@link rect} from user space to the framebuffer coordinate system and returns a new {@link RectF} object.
     * @param rect A {@link RectF} in user space.
     * @return A new {@link RectF} in the framebuffer coordinate space.
     */
    RectF mapToFramebuffer(RectF rect);

    /**
     * Recalculates a specified Rect from user coordinates to framebuffer coordinates,
     * and returns a reference of user coordinates Rect set in framebuffer coordinate space.
     * A new object is not allocated.
     * @param rect A RectF instance in user space.
     * @return The same {@link RectF} instance mapped from user space to framebuffer space.
     */
    RectF inPlaceMapToFramebuffer(RectF rect);

    /**
     * Maps a specified {@link point} from user coordinates to frame buffer space
     * and returns a new {@link PointF} object.
     * @param point A user space {@link Point} object.
     * @return A new {@link PointF} in the framebuffer coordinate space.
     */
    PointF mapToFramebuffer(Point point);

    /**
     * Maps a specified {@link point} from user coordinates to frame buffer space
     * and returns a new {@link PointF} object.
     * @param point A user space {@link PointF} object.
     * @return A new {@link PointF} in the framebuffer coordinate space.
     */
    PointF mapToFramebuffer(PointF point);

    /**
     * Recalculates a specified PointF from user coordinates to framebuffer coordinates,
     * and returns a reference to the same PointF instance in framebuffer coordinate space.
     * A new object is not allocated.
     * @param point A user space {@link PointF} object.
     * @return The same {@link PointF} instance mapped from user space to framebuffer space.
     */
    PointF inPlaceMapToFramebuffer(PointF point);
}

/*
 * Asynchronous canvas configuration. Each setter or action returns a Future<Void> the caller can
 * wait on, and the methods cover bounds and their appearance, bounds animation, pan momentum, zoom
 * and fit actions, and pan restrictions.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.graphics.RectF;

import com.norletor.bindings.cwbdocument.animation.EasingFunctionID;

import java.util.concurrent.Future;

public interface ICanvasConfigurator {
    //Canvas Bounds Settings
    Future<Void> setBounds(RectF bounds);
    Future<Void> setBoundsCornerQuality(float radius, int segment_per_quadrant);
    /**
     * Colors are passed as separate red, green and blue integer components, not as one packed
     * color int.
     */
    Future<Void> setBoundsOutsideBackgroundColor(int red, int green, int blue);
    Future<Void> setBoundsOutsideBackgroundColorWhenAnimationIsActive(int red, int green, int blue);
    Future<Void> setBoundsVisible(boolean visible);

    Future<Void> setExtendableBounds(RectF bounds, RectF extendableBounds);
    Future<Void> setBoundsZoomedOutVertMargin(float top_margin, float bottom_margin);
    Future<Void> setBoundsAnimationDuration(long duration);
    Future<Void> setBoundsAnimationProperties(float bounce_threshold, int outro_duration);
    Future<Void> setBoundsAnimationType(EasingFunctionID easingFunction);

    Future<Void> setMomentumFrictionCoefficient(float lateral_frictional_acc);
    Future<Void> setMomentumPastPanBoundariesDistance(float distance);
    Future<Void> setMomentumPastPanBoundariesMaxSpeed(float max_speed);
    Future<Void> setMomentumPastPanBoundariesEnabled(boolean enabled);

    Future<Void> setPostBoundsAnimationParam(EasingFunctionID easingFunction, long duration, float smooth_ratio);


    Future<Void> centerCanvasOnAnchorPoint(PointF point);

    /**
     * Three zoom actions are offered: an absolute zoom value, fitting to the configured bounds, or
     * fitting by a CanvasFittingType.
     */
    Future<Void> zoomToAbsoluteZoom(float zoom);
    Future<Void> zoomAndPanToFitBounds();
    Future<Void> zoomAndPanToFit(CanvasFittingType type);

    Future<Void> removeExtendableLowerBoundsLimits(boolean b);

    /**
     * The boolean switches the restriction on or off; the position and the minimum and maximum
     * canvas coordinates are passed in the same call.
     */
    Future<Void> restrictToHorizontalPanOnly(boolean b, float position, float minCanvasX, float maxCanvasX);
    Future<Void> restrictToVerticalPanOnly(boolean b, float position, float minCanvasY, float maxCanvasY);
}

/*
 * Asynchronous navigation: renders the canvas into a caller-supplied Bitmap for given horizontal
 * and vertical fov values, or moves to an anchor point.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

import java.util.concurrent.Future;

public interface INavigationController {
    Future<Boolean> generateCanvasImage(float horizontalfov, float verticalfov, Bitmap bitmap);
    Future<Void> navigateToAnchorPoint(float x, float y);
}

/*
 * Asynchronous canvas image rendering into an IDirectAccessBitmap for a page UUID, with overloads
 * that optionally add a viewport and a text flag. finishCanvasImageGeneration returns its own
 * future, and enableTextRendering is the only synchronous method.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;

import java.util.UUID;
import java.util.concurrent.Future;

public interface IPagePreview
{
    Future<Boolean> generateCanvasImage(UUID pageId, RectF viewport, boolean includeText, IDirectAccessBitmap directAccessBitmap);
    Future<Boolean> generateCanvasImage(UUID pageId, RectF viewport, IDirectAccessBitmap directAccessBitmap);
    Future<Boolean> generateCanvasImage(UUID pageId, IDirectAccessBitmap directAccessBitmap);
    Future<Void> finishCanvasImageGeneration();

    void enableTextRendering(boolean b);
}

/*
 * Single no-argument callback asking the listener to draw the canvas.
 */
package com.norletor.bindings.whiteboard;

public interface IDrawCanvasListener {
    void onRequestDrawCanvas();
}

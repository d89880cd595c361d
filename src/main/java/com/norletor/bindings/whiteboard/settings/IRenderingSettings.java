/*
 * A float display pixel density, plus a dry-ink anti-aliasing offset looked up by int ink type.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IRenderingSettings
{
    public float getDisplayPixelDensity();
    public float getDryInkAntiAliasingOffset(int inkType);  
}

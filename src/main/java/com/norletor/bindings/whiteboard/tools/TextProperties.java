/*
 * Holds the initial width and height for the text tool, defaulting to 100 by 50 when built with no
 * arguments; the getters are package-private, so only code in this package reads them.
 */
package com.norletor.bindings.whiteboard.tools;

/**
 * Properties of the text tool: the initial width and height.
 */
public class TextProperties implements ToolProperties {
    float _initialWidth;
    float _initialHeight;

    public TextProperties() {
        _initialWidth = 100;
        _initialHeight = 50;
    }
    public TextProperties(float width, float height) {
        _initialWidth = width;
        _initialHeight = height;
    }

    float getInitialWidth() {
        return _initialWidth;
    }

    float getInitialHeight() {
        return _initialHeight;
    }

}

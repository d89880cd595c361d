package com.evtatec.iink.graphics;

/**
 * Stand-in for the ink-recognition SDK's rectangle (see com.evtatec.iink.Engine).
 */
public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;
}

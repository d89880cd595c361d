package com.evtatec.iink.graphics;

/**
 * Stand-in for the ink-recognition SDK's text and stroke style (see com.evtatec.iink.Engine).
 */
public class Style {
}

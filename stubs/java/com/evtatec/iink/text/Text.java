package com.evtatec.iink.text;

/**
 * Stand-in for the ink-recognition SDK's text run (see com.evtatec.iink.Engine).
 */
public class Text {
}

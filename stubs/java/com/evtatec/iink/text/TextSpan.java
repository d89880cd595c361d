package com.evtatec.iink.text;

/**
 * Stand-in for the ink-recognition SDK's styled span of a text run (see com.evtatec.iink.Engine).
 */
public class TextSpan {
}

package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's content block (see Engine).
 */
public class ContentBlock {
}

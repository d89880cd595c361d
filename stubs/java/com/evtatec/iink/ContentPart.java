package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's content part (see Engine).
 */
public final class ContentPart {
    public void close() {
    }
}

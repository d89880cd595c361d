package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's content package (see Engine).
 */
public final class ContentPackage {
    public ContentPart createPart(String type) {
        return new ContentPart();
    }

    public void close() {
    }
}

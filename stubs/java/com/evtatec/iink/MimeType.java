package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's export formats (see Engine).
 */
public enum MimeType {
    JIIX
}

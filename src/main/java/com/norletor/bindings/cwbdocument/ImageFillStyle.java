package com.norletor.bindings.cwbdocument;

/**
 * How an image brush fills its area. No style is named by the code yet.
 */
public enum ImageFillStyle {
}

package com.norletor.bindings.whiteboard;

/**
 * The bounding rectangle of an annotation list, as native code returns it.
 */
public class AnnotationBoundingRect {
}

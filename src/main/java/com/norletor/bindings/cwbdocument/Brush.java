package com.norletor.bindings.cwbdocument;

/**
 * A fill for shapes, page backgrounds and page styles. Native code reads a brush through the
 * getters of its concrete class.
 */
public interface Brush {
    Brush makeCopy();
}

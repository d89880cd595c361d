package com.norletor.bindings.cwbdocument.animation;

/**
 * An animation of a document object; a record holds one of Fading, FlyIn or FlyOut.
 */
public interface ObjectAnimation {
    ObjectAnimation makeCopy();
}

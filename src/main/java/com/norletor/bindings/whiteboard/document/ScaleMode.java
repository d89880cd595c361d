package com.norletor.bindings.whiteboard.document;

/**
 * The ordinal() values follow declaration order, so reordering the constants changes them.
 */
public enum ScaleMode
{ 
    /**
     * Scales always to fit the size the output object.
     */
    ALWAYS_FIT,

    /**
     * Only scales if the input object if larger than the output object in the dimension.
     */
    ONLY_SCALE_DOWN;
}

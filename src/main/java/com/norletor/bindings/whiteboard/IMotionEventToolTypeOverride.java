/*
 * Names one pointer id and the tool type to report for that pointer.
 */
package com.norletor.bindings.whiteboard;

public interface IMotionEventToolTypeOverride {
    int getPointerIdToOverride();
    int getToolTypeForOverriddenPointerId();
}

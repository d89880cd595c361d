package com.norletor.bindings.whiteboard.tools;

/**
 * Marker for the properties of a tool (pen, eraser, shape, ...) that the tool changer applies.
 */
public interface ToolProperties {
}

/*
 * Carries no settings; DEFAULT is a single shared instance.
 */
package com.norletor.bindings.whiteboard.tools;

public class PanZoomProperties implements ToolProperties
{
    public static final PanZoomProperties DEFAULT = new PanZoomProperties();
}

/*
 * Supplies hardware tool identity and contact-size values that stand in for those of a motion
 * event, with no per-pointer index.
 */
package com.norletor.bindings.whiteboard;

public interface IMotionEventHardwareToolOverride {
    long getToolSerialNumber();

    int getToolType();

    int getPreferredToolColorIndex();

    int getToolSenseToolVendorId();

    int getToolSenseToolProductId();

    byte[] getToolSenseToolBlob();

    float getTouchMajor();

    float getTouchMinor();
}

/*
 * Read-only hardware tool settings: seven boolean queries named enable rather than get, plus a
 * long pen-pressure precision multiplier.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IHardwareToolSettings
{
    public long getHardwarePenPressurePrecisionMultiplier();
    public boolean enableFingerInkDeferredPointSmoothing();
    public boolean enableHardwareBlockToolSupport();
    public boolean enableHardwareHighlighterToolSupport();
    public boolean enableHardwarePenInkDeferredPointSmoothing();
    public boolean enableHardwarePenMagicToolSupport();
    public boolean enableHardwarePenPressureSupport();
    public boolean enableToolIDToolSerialNumberSupport();
}

/*
 * Image limits: int memory and texture-size bounds, plus a boolean for using the system maximum
 * texture size.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IImageResourceLimitSettings
{
    public int getMaximumMemoryUsage();
    public int getMaximumTextureSize();
    public int getMinimumTextureSize();
    public boolean getUseSystemMaximumTextureSize();
}

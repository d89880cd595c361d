/*
 * Returns display resolution as an Integer pair and physical size as a Float pair.
 */
package com.norletor.bindings.whiteboard.settings;

import android.util.Pair;

public interface IDisplaySettings
{
    public Pair<Integer, Integer> getDisplayResolutionInPixel();
    public Pair<Float,Float> getDisplayPhysicalSizeInMillimeter();
}

/*
 * Pan bounds as a minimum and a maximum PointF, the zoom range as a Float Pair, and two boolean
 * switches.
 */
package com.norletor.bindings.whiteboard.settings;

import android.graphics.PointF;
import android.util.Pair;

public interface IPanZoomSettings
{
	public PointF getMaximumPanCoordinate();
	public PointF getMinimumPanCoordinate();
	
	public Pair<Float, Float> getZoomRange();
	
	public boolean getEnableZoomAwareInkThickness();
	public boolean getUnboundWorkspace();
}

/*
 * Picks a pen contact intensity scalar from pressure alone: 2.5 is below 3.0 and yields 1.0, while
 * 3.0 or more yields 0.25. bitsPerPixel does not affect the result.
 */
package com.norletor.bindings.whiteboard;

public class SilkRoadHardwarePenContactIntensityScalarProvider implements IHardwarePenContactIntensityScalarProvider
{
	public SilkRoadHardwarePenContactIntensityScalarProvider()
	{
	}

	@Override
	public float getIntensityScalar(int bitsPerPixel, float pixelPressureBelowCaptureThreshold) {
		return pixelPressureBelowCaptureThreshold < 3.0f ? 1.0f : 0.25f;
	}
}

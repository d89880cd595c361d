/*
 * Groups all settings: each of the nine getters returns one settings interface. IApplySettings is
 * the only one that writes values, by string key; the other eight only read.
 */
package com.norletor.bindings.whiteboard.settings;

public interface ISettings
{
	public IApplySettings getApplySettings();
	
	public IAutoGroupSettings getAutoGroupSettings();
	
	public IDisplaySettings getDisplaySettings();
	
	public IGestureSettings getGestureSettings();
	
	public IHardwareToolSettings getHardwareToolSettings();
	
	public IHitTestToleranceSettings getHitTestToleranceSettings();
	
	public IImageResourceLimitSettings getImageResourceLimitSettings();
		
	public IPanZoomSettings getPanZoomSettings();
	
	public IRenderingSettings getRenderingSettings();
}

/*
 * Async tool configuration: it sets or clears per-tool hardware properties, sets default
 * properties, applies or clears hardware pen data overrides by tool type and product id, and
 * switches touch tool properties. The set methods return a Future of Boolean.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.concurrent.Future;

public interface IToolChanger2
{
	public Future<Boolean> setHardwareToolProperties(ToolID tool_id, ToolProperties tool_properties);
	public Future<Void> clearHardwareToolProperties(ToolID tool_id);
	public Future<Void> clearAllHardwareToolProperties();

	public Future<Boolean> setDefaultToolProperties(ToolProperties tool_properties);
	public Future<Void> clearHardwareToolDataOverride(ToolType tooltype);
	public Future<Boolean> setHardwarePenToolDataOverride(ToolType tooltype, int product_id);

	public Future<Void> switchTouchToolProperties(ToolProperties tool_properties);
}

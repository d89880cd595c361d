/*
 * Builds default pen properties for a tool from a width and an eraser selection weight, or queries
 * the pen properties for a tool id.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

public interface IToolPropertiesQuery
{
	public PenProperties makeDefaultPenProperties(ToolID tool_id, float pen_width, float eraser_selection_weight);
	public PenProperties queryPenProperties(ToolID tool_id);
}

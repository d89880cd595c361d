/*
 * Listener for tool changes, tool clears and default pen property updates. Its argument classes
 * extend BaseToolArgs, whose package-private constructor allows direct creation only inside this
 * package. GenericToolArgs adds a MotionEvent tool type.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.bindings.whiteboard.tools.ToolProperties;

public interface IToolChangeEventListener
{
	public class BaseToolArgs
	{
		public final ToolProperties tool_properties;

		BaseToolArgs(ToolProperties tool_properties_)
		{
			tool_properties = tool_properties_;
		}
	}

	public class GenericToolArgs extends BaseToolArgs
	{
		public final int motionEventToolType;

		public GenericToolArgs(int motionEventTooltype_, ToolProperties tool_properties_)
		{
			super(tool_properties_);
			this.motionEventToolType = motionEventTooltype_;
		}
	}

	public void OnToolChanged(BaseToolArgs args);
	public void OnToolCleared(BaseToolArgs args);
	public void OnDefaultPenPropertiesChanged(PenProperties pen_properties);
}

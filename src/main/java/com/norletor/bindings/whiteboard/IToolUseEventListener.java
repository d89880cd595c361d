/*
 * Begin and end callbacks for tool use, each given the tool id and a behaviour code taken from the
 * TOOL_BEHAVIOUR constants.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.boardtoolid.ToolID;

public interface IToolUseEventListener
{
	public static final int TOOL_BEHAVIOUR_NONE = 0;
	public static final int TOOL_BEHAVIOUR_TEXT_RECOGNITION = 1;

	public static interface Args
	{
		public ToolID getToolID();

		public int getBehaviour(); // TOOL_BEHAVIOUR
	}

	public void onToolUseBegin(Args args);
	public void onToolUseEnd(Args args);
}

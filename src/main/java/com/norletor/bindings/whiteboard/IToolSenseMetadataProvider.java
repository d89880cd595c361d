/*
 * MotionEvents come in through onTouchEvent, and metadata queries are answered by product id and
 * tool id. The returned metadata reports its format as one of the TOOLSENSE_FORMAT constants,
 * along with the tool type, an optional serial number and a preferred color index. The Kansas and
 * Darwin subinterfaces give getToolSense different return types.
 */
package com.norletor.bindings.whiteboard;

import android.view.MotionEvent;

import com.norletor.boardtoolid.DarwinStamp;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolSense;
import com.norletor.boardtoolid.ToolType;

import java.util.Optional;

// encode metadata (tool type, color) of touching tools, as well as
// MotionEvent handling to detect new tools
public interface IToolSenseMetadataProvider
{
	/**
	 * The format code -1 marks metadata that has no valid format.
	 */
	public static final int TOOLSENSE_FORMAT_INVALID = -1;
	public static final int TOOLSENSE_FORMAT_KANSAS = 1;
	public static final int TOOLSENSE_FORMAT_DARWIN = 2;

	public interface IToolSenseMetadata
	{
		public int getToolSenseFormat();
		public ToolType getToolType();
		public Optional<Long> getToolSerialNumber();
		public PreferredToolColorIndex getPreferredToolColorIndex();
		public int getPreferredToolColorIndexValue();
	}

	public interface IKansasToolSenseMetadata extends IToolSenseMetadata
	{
		public ToolSense getToolSense();
	}

	public interface IDarwinToolSenseMetadata extends IToolSenseMetadata
	{
		public DarwinStamp getToolSense();
	}

	public void onTouchEvent(MotionEvent e);
	public IToolSenseMetadata queryToolSenseMetadata(int product_id, int tool_id);
}

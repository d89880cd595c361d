package com.norletor.commoncommandbar;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.Map;

/**
 * Hears the command bar's pen picker: the pen settings of every tool when the listener is
 * registered, and each change or reset the user makes afterwards.
 */
public interface IPenPickerListener {
    void onToolsInit(Map<ToolID, PenProperties> uiPenProperties, int defaultPenThickness);

    void onToolChanged(ToolID toolId, PenProperties uiPenProperties);

    void onToolReset(ToolID toolId);
}

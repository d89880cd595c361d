/*
 * Declares the lookups that give pen properties by motion event tool type or by tool ID, plus the
 * scale for the starting ink thickness.
 */
package com.norletor.bindings.inkingoverlay;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

public interface IPenPropertiesProvider {

    PenProperties getPropertiesForMotionEventToolType(int motionEventToolType);
    boolean hasPropertiesForMotionEventToolType(int motionEventToolType);
    PenProperties getPropertiesForToolID(ToolID toolID, float defaultInkThickness, float defaultInkOpaciy);
    float getInitialInkThicknessScaler();
}

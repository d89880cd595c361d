package standin.engine;

import com.norletor.bindings.whiteboard.ToolChanger2Bridge;
import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the tools of a workspace. Hardware tools ink or erase with the
 * properties set for them, finger touches with the touch tool's; a pen thickness override sets
 * the thickness of a tool type's pen while no properties are set for it.
 */
@Implements(ToolChanger2Bridge.class)
public class ShadowToolChanger2Bridge {
    private static Workspace workspace(long nativeHandle) {
        return Engine.get(nativeHandle, Workspace.class);
    }

    @Implementation
    protected static void initialize(long nativeHandle) {
        workspace(nativeHandle);
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static boolean setHardwareToolProperties(long nativeHandle, ToolID hw_tool_id, ToolProperties tool_properties) {
        workspace(nativeHandle).hardwareToolProperties.put(hw_tool_id, tool_properties);
        return true;
    }

    @Implementation
    protected static void clearHardwareToolProperties(long nativeHandle, ToolID hw_tool_id) {
        workspace(nativeHandle).hardwareToolProperties.remove(hw_tool_id);
    }

    @Implementation
    protected static void clearAllHardwareToolProperties(long nativeHandle) {
        workspace(nativeHandle).hardwareToolProperties.clear();
    }

    @Implementation
    protected static void switchTouchToolProperties(long nativeHandle, ToolProperties tool_properties) {
        workspace(nativeHandle).touchToolProperties = tool_properties;
    }

    @Implementation
    protected static boolean setHardwarePenToolDataOverride(long nativeHandle, ToolType tool_type, int pen_thickness_level) {
        workspace(nativeHandle).penThicknessOverrides.put(tool_type, pen_thickness_level);
        return true;
    }

    @Implementation
    protected static boolean clearHardwareToolDataOverride(long nativeHandle, ToolType tool_type) {
        return workspace(nativeHandle).penThicknessOverrides.remove(tool_type) != null;
    }
}

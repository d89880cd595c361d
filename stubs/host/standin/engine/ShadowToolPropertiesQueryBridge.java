package standin.engine;

import com.norletor.bindings.whiteboard.ToolPropertiesQueryBridge;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the tool properties query of a workspace. It answers from the
 * tools its tool changer set: the pen properties a tool inks with, or null when that tool does not
 * ink; a default pen is the pen of a tool type nobody set (the requested size and softness are not
 * used).
 */
@Implements(ToolPropertiesQueryBridge.class)
public class ShadowToolPropertiesQueryBridge {
    private static Workspace workspace(long nativeHandle) {
        return Engine.get(nativeHandle, Workspace.class);
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static PenProperties queryPenProperties(long nativeHandle, ToolID tool_id) {
        ToolProperties properties = workspace(nativeHandle).propertiesFor(tool_id.getToolType(),
                tool_id.getPreferredToolColorIndex().getValue());
        return properties instanceof PenProperties ? (PenProperties) properties : null;
    }

    @Implementation
    protected static PenProperties makeDefaultPenProperties(long nativeHandle, ToolID tool_id,
                                                            float requested_size_parts_of_view_height,
                                                            float requested_softness_factor) {
        return workspace(nativeHandle).defaultPen(tool_id.getToolType());
    }
}

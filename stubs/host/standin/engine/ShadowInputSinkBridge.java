package standin.engine;

import com.norletor.bindings.whiteboard.IHardwarePenContactIntensityScalarProvider;
import com.norletor.bindings.whiteboard.InputSinkBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Engine stand-in (see Engine): the input sink of a workspace, which takes the touch frames the
 * converter writes and hands each contact to the workspace.
 */
@Implements(InputSinkBridge.class)
public class ShadowInputSinkBridge {
    @Implementation
    protected static void setHardwarePenContactIntensityScalarProvider(long nativeHandle, IHardwarePenContactIntensityScalarProvider scalarProvider) {
        Engine.get(nativeHandle, Workspace.class).intensityScalarProvider = scalarProvider;
    }

    @Implementation
    protected static long createHandleContactFramesContext(long nativeHandle) {
        return Engine.handle(Engine.get(nativeHandle, Workspace.class));
    }

    @Implementation
    protected static void freeHandleContactFramesContext(long handleContactFramesContext) {
        Engine.release(handleContactFramesContext);
    }

    @Implementation
    protected static void startFirehoseMode(long nativeHandle) {
        Engine.get(nativeHandle, Workspace.class).firehoseMode = true;
    }

    @Implementation
    protected static void stopFirehoseMode(long nativeHandle) {
        Engine.get(nativeHandle, Workspace.class).firehoseMode = false;
    }

    @Implementation
    protected static void handleContactDownFrame(long nativeHandle, ByteBuffer contactFrame, ByteBuffer hardwareToolMetaData) {
        Engine.get(nativeHandle, Workspace.class).contactDown(contactFrame, hardwareToolMetaData);
    }

    @Implementation
    protected static void handleContactUpFrames(long nativeHandle, ByteBuffer contactFrames) {
        Engine.get(nativeHandle, Workspace.class).contactUp(contactFrames);
    }

    @Implementation
    protected static void handleContactMoveFrames(long nativeHandle, ByteBuffer contactFrames, int count) {
        Workspace workspace = Engine.get(nativeHandle, Workspace.class);
        for (int i = 0; i < count; i++) {
            workspace.contactMoved(contactFrames, i);
        }
    }
}

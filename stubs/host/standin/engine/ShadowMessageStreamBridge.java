package standin.engine;

import com.norletor.bindings.kappprotocol.MessageStreamBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;

/**
 * Engine stand-in (see Engine): an encoded stream, read a byte at a time (-1 at its end).
 */
@Implements(MessageStreamBridge.class)
public class ShadowMessageStreamBridge {
    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static int read(long nativeHandle) {
        return Engine.get(nativeHandle, ByteArrayInputStream.class).read();
    }
}

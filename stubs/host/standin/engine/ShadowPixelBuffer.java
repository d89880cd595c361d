package standin.engine;

import com.norletor.bindings.whiteboard.document.PixelBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Engine stand-in (see Engine): a pixel buffer's native backing, a direct buffer kept under its
 * handle until it is freed.
 */
@Implements(PixelBuffer.class)
public class ShadowPixelBuffer {
    @Implementation
    protected static long allocateByteBufferBacking(long capacity) {
        return Engine.handle(ByteBuffer.allocateDirect((int) capacity));
    }

    @Implementation
    protected static void freeByteBufferBacking(long nativeBuffer) {
        Engine.release(nativeBuffer);
    }

    @Implementation
    protected static ByteBuffer allocateDirectByteBuffer(long nativeBuffer) {
        return Engine.get(nativeBuffer, ByteBuffer.class);
    }
}

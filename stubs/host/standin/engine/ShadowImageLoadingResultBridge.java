package standin.engine;

import android.graphics.PointF;

import com.norletor.bindings.whiteboard.document.ImageLoadingFormat;
import com.norletor.bindings.whiteboard.document.ImageLoadingResultBridge;
import com.norletor.bindings.whiteboard.document.PixelBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Engine stand-in (see Engine): the engine's request for an image's pixels. The pixels set are
 * copied, so the caller may free its buffer at once; the rendering hints are accepted and not used.
 */
@Implements(ImageLoadingResultBridge.class)
public class ShadowImageLoadingResultBridge {
    private static Board.ImageRequest request(long nativeHandle) {
        return Engine.get(nativeHandle, Board.ImageRequest.class);
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static String getImageResourceId(long nativeHandle) {
        return request(nativeHandle).resourceId;
    }

    @Implementation
    protected static PointF getImageSize(long nativeHandle) {
        Board.ImageRequest request = request(nativeHandle);
        return new PointF(request.width, request.height);
    }

    @Implementation
    protected static void setFormat(long nativeHandle, ImageLoadingFormat format) {
        request(nativeHandle).format = format;
    }

    /**
     * Null pixels mean the image could not be loaded.
     */
    @Implementation
    protected static void setPixels(long nativeHandle, PixelBuffer buffer) {
        Board.ImageRequest request = request(nativeHandle);
        if (buffer == null) {
            request.pixels = null;
            return;
        }
        ByteBuffer source = buffer.getByteBuffer().duplicate();
        source.rewind();
        request.pixels = ByteBuffer.allocate(source.remaining()).put(source);
    }
}

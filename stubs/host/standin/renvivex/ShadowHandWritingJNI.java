package standin.renvivex;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvivex.easinote.accelerator.base.HandWritingJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the board vendor's hand-writing native library, libwritingaccelerate (RK3588 5K
 * boards). It keeps the state the calls set: whether the hardware layer is initialized, its
 * surface size, and the framebuffer it hands out (an address that stays the same until exit). No
 * drawing.
 */
@Implements(HandWritingJNI.class)
public class ShadowHandWritingJNI {
    private static long sNextAddress = 0x10000000L;

    public boolean initialized;
    public int surfaceWidth;
    public int surfaceHeight;
    public int bitmapsDrawn;
    private long mFramebufferAddress;

    /**
     * Returns 0 (failure) for an empty surface.
     */
    @Implementation
    protected int native_init(Rect rect, int surfaceHeight, int surfaceWidth, int format, int layer_index, int layer_opacity_value) {
        initialized = surfaceHeight > 0 && surfaceWidth > 0;
        if (!initialized) {
            return 0;
        }
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        synchronized (ShadowHandWritingJNI.class) {
            mFramebufferAddress = sNextAddress;
            sNextAddress += (long) surfaceWidth * surfaceHeight * 4;
        }
        return 1;
    }

    @Implementation
    protected long native_getFBAddr() {
        return initialized ? mFramebufferAddress : 0;
    }

    @Implementation
    protected int native_clear() {
        return initialized ? 1 : 0;
    }

    @Implementation
    protected int native_exit() {
        initialized = false;
        return 1;
    }

    @Implementation
    protected int native_draw_bitmap(Bitmap amSrcBmp) {
        if (initialized) {
            bitmapsDrawn++;
        }
        return initialized ? 1 : 0;
    }
}

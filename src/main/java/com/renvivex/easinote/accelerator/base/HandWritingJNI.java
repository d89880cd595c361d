/*
 * Bridges handwriting drawing to native code. Constructing an instance loads the native library,
 * and init, clear, exit and drawBitmap each route either to native methods or to reflective calls
 * on a system handwriting manager class. Because USE_SYSTEM_API is the constant false, only the
 * native branch runs as written. A typical sequence is construction, then init with the target
 * rectangle and surface size, then repeated drawBitmap calls, and finally clear or exit. The point
 * handler and the reflection helpers are static and shared by all instances.
 */
package com.renvivex.easinote.accelerator.base;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public class HandWritingJNI {

    private static final String TAG = "HandWritingJNI";
    private static final boolean USE_SYSTEM_API = false;

    public static final int MSG_FLAG_DRAW = 0;

    /**
     * Static, so a handler set through any instance replaces the one shared by every instance.
     */
    private static Handler mPointHandler;

    public HandWritingJNI() {
        // The returned loader is discarded, and the call only writes a debug log line before the
        // library is loaded.
        getClassLoader();

        try {
            // This load must succeed before any native_ method is called, or those calls fail with
            // a link error.
            System.loadLibrary("writingaccelerate");
        } catch (Exception e) {
            Log.e(TAG, "load libwritingaccelerate error " + e);
        }
    }

    public static ClassLoader getClassLoader() {
        Log.d(TAG, "zc add getClassLoader");
        return HandWritingJNI.class.getClassLoader();
    }

    public void setPointHandler(Handler handler) {
        mPointHandler = handler;
    }

    /**
     * The two branches take the rectangle differently: the native one gets the Rect itself plus
     * the layer opacity, while the system one gets four corner coordinates and drops
     * layer_opacity_value. In both branches the surface height comes before the width.
     */
    public int init(Rect rect, int surfaceHeight, int surfaceWidth, int format, int layer_index, int layer_opacity_value) {
        if (USE_SYSTEM_API) {
            return rkHandWrite_init(rect.left, rect.top, rect.right, rect.bottom, surfaceHeight, surfaceWidth, format, layer_index);
        } else {
            return native_init(rect, surfaceHeight, surfaceWidth, format, layer_index, layer_opacity_value);
        }
    }

    public void clear() {
        if (USE_SYSTEM_API) {
            rkHandWrite_clear();
        } else {
            native_clear();
        }
    }

    public void exit() {
        if (USE_SYSTEM_API) {
            rkHandWrite_exit();
        } else {
            native_exit();
        }
    }

    /**
     * On the native path the int returned by native_draw_bitmap is dropped and 0 is returned, so
     * only the reflective path can yield a nonzero value.
     */
    public long drawBitmap(Bitmap bitmap) {
        if (USE_SYSTEM_API) {
            return rkHandWrite_drawBitmap(bitmap);
        } else {
            native_draw_bitmap(bitmap);
            return 0L;
        }
    }

    private int rkHandWrite_init(int leftCornerX, int leftCornerY, int rightCornerX, int rightCornerY, int surfaceHeight, int surfaceWidth,
                                 int format, int layer_index) {
        // Each call builds a fresh instance of the system class with its no-argument constructor
        // and looks up an init that takes eight int parameters. If invokeMethod returns null,
        // unboxing it into int throws, and the empty catch leaves result at 0.
        int result = 0;
        try {
            Class<?> clazz = Class.forName("android.os.RkHandWriteManager");
            Object obj = clazz.newInstance();
            result = (int) invokeMethod(obj, "init", new Class<?>[]{int.class, int.class, int.class, int.class,
                    int.class, int.class, int.class, int.class}, new Object[]{leftCornerX, leftCornerY, rightCornerX,
                    rightCornerY, surfaceHeight, surfaceWidth, format, layer_index});
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A missing class or a failing constructor ends silently here; only a failure inside the
     * reflective call itself is logged, by invokeMethod.
     */
    private void rkHandWrite_clear() {
        try {
            Class<?> clazz = Class.forName("android.os.RkHandWriteManager");
            Object obj = clazz.newInstance();
            invokeMethodNoParameter(obj, "clear");
        } catch (Exception e) {
        }
    }

    private void rkHandWrite_exit() {
        try {
            Class<?> clazz = Class.forName("android.os.RkHandWriteManager");
            Object obj = clazz.newInstance();
            invokeMethodNoParameter(obj, "exit");
        } catch (Exception e) {
        }
    }

    private long rkHandWrite_drawBitmap(Bitmap bitmap) {
        long result = 0;
        try {
            Class<?> clazz = Class.forName("android.os.RkHandWriteManager");
            Object obj = clazz.newInstance();
            result = (long) invokeMethod(obj, "drawBitmap", new Class<?>[]{Bitmap.class}, new Object[]{bitmap});
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Looks only among methods declared directly on obj's own class, not inherited ones, and makes
     * the method accessible so that private methods can be invoked. Any failure is logged by name
     * and turned into null: a missing method, wrong argument types, or an exception thrown by the
     * target. A void method that runs also returns null, so null alone does not signal failure.
     */
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
        Method methodInfo = null;
        try {
            methodInfo = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
            methodInfo.setAccessible(true);
            return methodInfo.invoke(obj, parameters);
        } catch (Exception e) {
            Log.e(TAG, "invokeMethod failed " + methodName);
        }

        return null;
    }

    public static Object invokeMethodNoParameter(Object obj, String methodName) {
        Method methodInfo = null;
        try {
            methodInfo = obj.getClass().getDeclaredMethod(methodName);
            methodInfo.setAccessible(true);
            return methodInfo.invoke(obj);
        } catch (Exception e) {
            Log.e(TAG, "invokeMethod->methodName:" + methodName);
        }
        return null;
    }

    public native long native_getFBAddr();

    public native int native_init(Rect rect, int surfaceHeight, int surfaceWidth, int format, int layer_index, int layer_opacity_value);

    public native int native_clear();

    public native int native_exit();

    public native int native_draw_bitmap(Bitmap amSrcBmp);

    /**
     * Rounds n up to the next multiple of align when align is a power of two. For example,
     * ALIGN(13, 8) is (13 + 7) & -8 = 20 & ~7 = 16, and ALIGN(16, 8) stays 16.
     */
    public static int ALIGN(int n, int align) {
        return (n + (align - 1)) & (-align);
    }

    /**
     * 由native层回调的书写数据事件，当前不做处理
     */
    public static void receiveWritingDataEvent(int pointType, int posX, int posY, int toolType, int eventType, int size, int fingerId, int onDesktop, boolean originPoint, boolean isOnScreen) {
    }
}

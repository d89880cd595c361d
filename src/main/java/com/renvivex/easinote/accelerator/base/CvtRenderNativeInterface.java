/*
 * Declares the JNI entry points for board-level accelerated rendering as static native methods.
 * The matching native library has to be loaded before any of them is called, otherwise an
 * UnsatisfiedLinkError is thrown. The only Java bodies are the two render overloads, which fill in
 * default values and forward to the three-argument native render.
 */
package com.renvivex.easinote.accelerator.base;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

/**
 * 板卡渲染加速JNI接口
 *
 */
public class CvtRenderNativeInterface {
 
    /**
     * 初始化加速渲染模块
     *
     * @return true表示初始化成功
     */
    public static native boolean init(String inContext, boolean inEnableTransparent, boolean inEnableHwCursor, int inScreenWidth, int inScreenHeight, int inStride, String inAssetsDir, int inWordMaxBufferHeight);

    /**
     * 释放加速渲染模块
     */
    public static native void destroy(int layerIndex);

    /**
     * 准备开始渲染
     */
    public static native void prepareToRender();

    /**
     * 完成渲染
     */
    public static native void finishRender();

    /**
     * 加锁
     */
    public static native void lock();


    /**
     * 解锁
     */
    public static native void unlock();

    /**
     * Uses layer 0 by default, so render(rect, true) is the same as render(0, rect, true).
     */
    public static void render(Rect inRect, boolean needWait) {
        render(0, inRect, needWait);
    }

    /**
     * Uses false for needWait by default, so render(2, rect) is the same as render(2, rect,
     * false).
     */
    public static void render(int layerIndex, Rect inRect) {
        render(layerIndex, inRect, false);
    }

    /**
     * 将当前层传递的某个区域renderRect渲染到屏幕上
     */
    public static native void render(int layerIndex, Rect renderRect, boolean needWait);

    /**
     * 设置连接器类型
     */
    public static native void setConnectType(int connectType);

    /**
     * Takes a layer index and returns a boolean, unlike setRenderBounds, which takes only a
     * rectangle and returns nothing.
     */
    public static native boolean setLayerRenderBounds(int layerIndex, Rect region);

    public static native void setRenderBounds(Rect rect);

    /* 初始化渲染模块的pagerEyeCare层
	 */
    public static native boolean setPagerEyeCareLayer(Bitmap bitmapBack, boolean deleteBitmapAfterLoad, int pagerEyeCareIndex);

    public static native boolean removePagerEyeCareLayer();

    public static native boolean setLayer(int pagerEyeCareIndex, int layerWidth, int layerHeight, Bitmap bitmapBack);
	
	 /**
     * 设置绘制区域
     * @param rect 表示要绘制的Rect区域
     */
    public static native void setRenderAreaForPlayer(int layerIndex, Rect rect);

    /**
     * 回收layer资源
     */
    public static native boolean recycleLayer(int layerIndex);

    public static native void reIndexLayer(int sIndex, int tIndex);

    /**
     * Passes the address as a long, so a 64-bit address fits without truncation.
     */
    public static native void setFBAddr(long addrFB);

    /**
     * The array is passed as it is, with no length check on the Java side.
     */
    public static native void setColorMatrix(float[] mat);

    public static native void setEnableTransparentMode(boolean enableTransparentMode);

    public static native void clean(Rect region);

    public static native void drawBitmapToFullScreen(Bitmap bitmap);

    public static native void setForbidRenderLocation(List<Rect> rects);

    public static native void enableHwCursorMode(boolean mode);

    public static native boolean enableRender(boolean flag);

    public static native void setDRMConntectorID(int id);

    public static native void setDRMCrtcID(int id);

    /**
     * 初始化擦除的库，初始化可擦除的全图
     */
    public static native void initEraserMode(int width, int height);

    /**
     * 设置是否开启擦除模式
     * @param open true表示开启擦除模式
     */
    public static native void setEraserMode(boolean open, int x, int y);

    /**
     * Takes two rectangles, unlike the single-rectangle clean and render calls above.
     */
    public static native void renderEraser(Rect rect, Rect ereaseRect);

}

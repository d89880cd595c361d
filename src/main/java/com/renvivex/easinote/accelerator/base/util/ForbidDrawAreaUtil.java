/*
 * Keeps a process-wide set of rectangles where stroke rendering is forbidden, and pushes the whole
 * set to a render accelerator manager after every change. Callers name each area by a key, so one
 * caller can replace or remove only its own rectangle. Map changes are kept even when the manager
 * is null, and they reach the renderer on the next refresh that has a manager.
 */
package com.renvivex.easinote.accelerator.base.util;

import android.graphics.Rect;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.IRenderAcceleratorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 禁止线迹绘制区域的管理工具
 */
public class ForbidDrawAreaUtil {
    private static final String TAG = "ForbidDrawAreaUtil";

    /**
     * Created lazily by getInstance using a double-checked lock.
     */
    private static ForbidDrawAreaUtil mInstance;

    /**
     * Maps each key to its area. Putting an existing key replaces its rectangle.
     */
    private Map<String, Rect> mForbidDrawAreas = new HashMap<>();

    ForbidDrawAreaUtil() {
    }

    public static ForbidDrawAreaUtil getInstance() {
        if (mInstance == null) {
            synchronized (ForbidDrawAreaUtil.class) {
                if (mInstance == null) {
                    mInstance = new ForbidDrawAreaUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 刷新禁止区域集合
     *
     * @param renderAcceleratorManager
     * @param key
     * @param forbidDrawArea
     */
    public void updateForbidDrawArea(IRenderAcceleratorManager renderAcceleratorManager, String key,
            Rect forbidDrawArea) {
        mForbidDrawAreas.put(key, forbidDrawArea);
        refreshForbidDrawAreas(renderAcceleratorManager);
    }

    /**
     * 刷新禁止区域信息
     *
     * @param renderAcceleratorManager
     */
    public void refreshForbidDrawAreas(IRenderAcceleratorManager renderAcceleratorManager) {
        if (renderAcceleratorManager == null) {
            Log.e(TAG, "fail to call refreshForbidDrawAreas : renderAcceleratorManager == null");
            return;
        }
        // Sends a new list copied from the map values each time, so the manager does not see later
        // map edits. The order follows HashMap iteration and is not defined.
        renderAcceleratorManager.setForbidRenderLocation(new ArrayList<>(mForbidDrawAreas.values()));
    }

    /**
     * 移除禁止区域
     *
     * @param renderAcceleratorManager
     * @param key
     */
    public void removeForbidDrawArea(IRenderAcceleratorManager renderAcceleratorManager, String key) {
        // Removing an unknown key changes nothing, but the current set is still pushed.
        mForbidDrawAreas.remove(key);
        refreshForbidDrawAreas(renderAcceleratorManager);
    }

    /**
     * 移除所有的禁止区域
     *
     * @param renderAcceleratorManager
     */
    public void removeAllForbidDrawArea(IRenderAcceleratorManager renderAcceleratorManager) {
        mForbidDrawAreas.clear();
        refreshForbidDrawAreas(renderAcceleratorManager);
    }
}

/*
 * Chooses and caches the accelerator manager. Each of the two implementations is created on first
 * request and then reused, and the one most recently requested becomes the current manager. Until
 * the first request the current manager is null. The freeze check and forbidSystemUnlock act only
 * when the CVT manager has been created and is also the current one; in that case they defer to
 * the CVT configuration singleton.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.util.SystemUnlockUtil;

/**
 * 加速器管理
 *
 */

public class RenderAcceleratorManagerFactory {

    private static IRenderAcceleratorManager mDefaultRenderAcceleratorManager;

    private static IRenderAcceleratorManager mCvtRenderAcceleratorManager;
    private static IRenderAcceleratorManager mCurrentRenderAcceleratorManager;

    public enum AcceleratorType {
        DEFAULT,
        CVTRender
    }

    /**
     * Any type other than CVTRender, including null, yields the default no-op manager, and each
     * call replaces the current manager.
     */
    public static IRenderAcceleratorManager getRenderAcceleratorManagerByType(AcceleratorType type) {
        mCurrentRenderAcceleratorManager = type == AcceleratorType.CVTRender ? getCVTRenderAcceleratorManager()
                : getDefaultWriteAcceleratorManager();
        return mCurrentRenderAcceleratorManager;
    }

    public static IRenderAcceleratorManager getCurrentRenderAcceleratorManager() {
        return mCurrentRenderAcceleratorManager;
    }

    private static IRenderAcceleratorManager getCVTRenderAcceleratorManager() {
        if (mCvtRenderAcceleratorManager == null) {
            mCvtRenderAcceleratorManager = CvtRenderAcceleratorManager.getInstance();
        }
        return mCvtRenderAcceleratorManager;
    }

    private static IRenderAcceleratorManager getDefaultWriteAcceleratorManager() {
        if (mDefaultRenderAcceleratorManager == null) {
            mDefaultRenderAcceleratorManager = new DefaultRenderAcceleratorManager();
        }
        return mDefaultRenderAcceleratorManager;
    }

    public static boolean isCVTPlatformSupport() {
        return CvtConfigManager.isPlatformSupport();
    }

    /**
     * The first two checks stop evaluation before the configuration singleton is touched whenever
     * the CVT path was never chosen or is no longer current.
     */
    public static boolean isPlatformNeedFreeze() {
        return mCvtRenderAcceleratorManager != null
                && mCurrentRenderAcceleratorManager == mCvtRenderAcceleratorManager
                && CvtConfigManager.getInstance().isPlatFormNeedFreezeScreenBeforeRender();
    }

    /**
     * Does nothing unless a freeze is needed. In that case a null context or an empty class name
     * is logged as an error instead of being passed on.
     */
    public static void forbidSystemUnlock(Context context, String simpleClassName) {
        if (isPlatformNeedFreeze()) {
            if (context != null && !TextUtils.isEmpty(simpleClassName)) {
                SystemUnlockUtil.forbidSystemUnlock(context, simpleClassName);
            } else {
                Log.e("Note", " RenderAcceleratorManagerFactory context == null or simpleClassName is empty");
            }
        }
    }
}

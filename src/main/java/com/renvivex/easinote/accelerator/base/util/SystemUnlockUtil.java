/*
 * Asks the system, by broadcast, to forbid or allow unlocking while a write-accelerator container
 * is active. Containers are Activities or Services passed through weak references. Each is
 * identified in the broadcast by its class name, under an activity-name or service-name extra,
 * alongside a boolean forbid flag. Adding sends the flag as true and removing sends false, so each
 * add should be paired with a remove for the same class. forbidSystemUnlock sends only the forbid
 * case and accepts any Context.
 */
package com.renvivex.easinote.accelerator.base.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * 系统解锁从用
 */

public class SystemUnlockUtil {
    /**
     * 禁止系统解锁用的广播
     */
    private static final String ACTION_FORBID_UNLOCK_FRAMEBUFFER = "com.renvivex.accelerator.framebuffer";
    /**
     * activity name
     */
    private static final String KEY_ACTIVITY_NAME = "key_activity_name";

    /**
     * service name
     */
    private static final String KEY_SERVICE_NAME = "key_service_name";

    /**
     * forbid unlock
     */
    private static final String KEY_FORBID_UNLOCK = "key_forbid_unlock";

    private SystemUnlockUtil() {

    }

    /**
     * 禁止系统解锁
     *
     * @param activity context
     * @param tag
     */
    public static void forbidSystemUnlock(Context activity, String tag) {
        // Sends the Activity-name form with forbid set to true. No public method sends false for
        // an arbitrary tag.
        forbidSystemUnlock(activity, tag, true);
    }

    /**
     * 添加写加速容器
     *
     * @param container
     */
    public static void addWriteAcceleratorContainer(WeakReference<Object> container) {
        addOrRemoveWriteAcceleratorContainer(container, /* isAdd = */true);
    }

    /**
     * 删除写加速容器
     *
     * @param container
     */
    public static void removeWriteAcceleratorContainer(WeakReference<Object> container) {
        addOrRemoveWriteAcceleratorContainer(container, /* isAdd = */false);
    }

    /**
     * 添加或移除写加速容器
     *
     * @param container
     * @param isAdd
     */
    private static void addOrRemoveWriteAcceleratorContainer(WeakReference<Object> container, boolean isAdd) {
        // Throws IllegalArgumentException for a null reference, a cleared reference, or a referent
        // that is neither an Activity nor a Service. No broadcast is sent in any of these cases.
        if (container == null) {
            throw new IllegalArgumentException("fail to call addOrRemoveWriteAcceleratorContainer : " +
                    "container is null ");
        }

        if (container.get() == null) {
            throw new IllegalArgumentException("fail to call addOrRemoveWriteAcceleratorContainer : " +
                    "container.get() is null ");
        }

        if (container.get() instanceof Activity || container.get() instanceof Service) {
            // do nothing
        } else {
            throw new IllegalArgumentException("fail to call addOrRemoveWriteAcceleratorContainer : " +
                    "container.get() is not a Activity or Service ");
        }

        // The fully qualified class name is the identifier, so two live instances of the same
        // class send the same name.
        if (container.get() instanceof Activity) {
            forbidSystemUnlock((Activity) container.get(),
                    container.get().getClass().getName(), isAdd);
        } else if (container.get() instanceof Service) {
            forbidSystemUnlockByService((Service) container.get(),
                    container.get().getClass().getName(), isAdd);
        }
    }

    /**
     * 禁止系统解锁
     *
     * @param context
     * @param activityName
     * @param isForbidUnlock
     */
    private static void forbidSystemUnlock(Context context, String activityName, boolean isForbidUnlock) {
        // An empty name returns silently without a broadcast, so an empty tag passed to the public
        // forbidSystemUnlock does nothing.
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_FORBID_UNLOCK_FRAMEBUFFER);
        intent.putExtra(KEY_ACTIVITY_NAME, activityName);
        intent.putExtra(KEY_FORBID_UNLOCK, isForbidUnlock);
        // Sent as an implicit broadcast to whatever receivers are registered for the action.
        context.sendBroadcast(intent);
    }

    /**
     * 禁止系统解锁
     *
     * @param context
     * @param serviceName
     * @param isForbidUnlock
     */
    private static void forbidSystemUnlockByService(Context context, String serviceName, boolean isForbidUnlock) {
        // Works like the Activity form but uses the service-name extra, which lets a receiver tell
        // the two container kinds apart.
        if (TextUtils.isEmpty(serviceName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_FORBID_UNLOCK_FRAMEBUFFER);
        intent.putExtra(KEY_SERVICE_NAME, serviceName);
        intent.putExtra(KEY_FORBID_UNLOCK, isForbidUnlock);
        context.sendBroadcast(intent);
    }

}

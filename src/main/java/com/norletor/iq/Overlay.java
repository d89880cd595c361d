package com.norletor.iq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Overlay support.
 * <p>
 * Note: Views are added and removed on the thread of the {@link Looper} given to the
 * {@link #Overlay(Context, int, Looper)} constructor, such as the looper of an {@link android.os.HandlerThread}.
 * The two-argument constructor uses the looper of the current thread.
 * </p>
 */
public class Overlay {
    private final int mWindowType;
    private final Looper mLooper;
    private final Handler mHandler;
    private final WindowManager mWindowManager;
    /**
     * Updated on the calling thread under its own lock before any WindowManager call. Duplicate
     * adds and removes are filtered even while an earlier post is pending.
     */
    private final Set<View> mAddedViews = new HashSet<>();

    public Overlay(Context context, int windowType, Looper looper) {
        // Fails at construction when the permission is missing, rather than later at addView.
        if (context.checkSelfPermission("android.permission.INTERNAL_SYSTEM_WINDOW") != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Calling app should grant android.permission.INTERNAL_SYSTEM_WINDOW in order to use Overlay");
        }
        mLooper = looper;
        mHandler = new Handler(mLooper);
        mWindowManager = Objects.requireNonNull(context.createWindowContext(windowType, null).getSystemService(WindowManager.class));
        mWindowType = windowType;
    }

    public Overlay(Context context, int windowType) {
        // The calling thread must have a Looper, or requireNonNull throws.
        this(context, windowType, Objects.requireNonNull(Looper.myLooper()));
    }

    public void add(View view, WindowManager.LayoutParams params) {
        synchronized (mAddedViews) {
            if (!mAddedViews.add(view)) {
                return;
            }
        }
        // On the looper thread the view is added at once. Elsewhere it is posted, so it appears
        // later, in the same order as removes posted to this handler.
        if (isRunningOnMainThread()) {
            addViewInternal(view, params);
        } else {
            mHandler.post(() -> addViewInternal(view, params));
        }
    }

    /**
     * Removes the specified overlay view.
     *
     * @param view a view previously added to the current overlay
     */
    public void remove(View view) {
        synchronized (mAddedViews) {
            if (!mAddedViews.remove(view)) {
                return;
            }
        }
        if (isRunningOnMainThread()) {
            mWindowManager.removeViewImmediate(view);
        } else {
            mHandler.post(() -> mWindowManager.removeViewImmediate(view));
        }
    }

    private boolean isRunningOnMainThread() {
        return mLooper.isCurrentThread();
    }

    private void addViewInternal(View view, WindowManager.LayoutParams params) {
        // Overrides whatever the creator might have asked for.
        params.type = mWindowType;
        mWindowManager.addView(view, params);
    }

    /**
     * Removes all current overlay views.
     */
    public void removeAll() {
        View[] whole;
        synchronized (mAddedViews) {
            // Taken and cleared under the lock, so views added after this call are not removed by
            // it.
            whole = mAddedViews.toArray(new View[0]);
            mAddedViews.clear();
        }
        if (isRunningOnMainThread()) {
            for (var view : whole) {
                mWindowManager.removeViewImmediate(view);
            }
        } else {
            mHandler.post(() -> {
                for (var view : whole) {
                    mWindowManager.removeViewImmediate(view);
                }
            });
        }
    }
}

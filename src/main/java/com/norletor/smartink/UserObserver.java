/*
 * Relays Android user-switch broadcasts to subscribed listeners. register() builds a receiver for
 * the user foreground and background actions and registers it on the weakly held context. Each
 * matching broadcast becomes a task on the shared handler, and that task calls every listener in
 * the set. Foreground notices are posted after a 500 ms delay, while background notices are posted
 * at once, so an off notice sent shortly after an on notice can run first. subscribe and
 * unsubscribe edit the same set that those tasks iterate.
 */
package com.norletor.smartink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashSet;

class UserObserver {
    private static final boolean DEBUG = false;
    private static final String TAG = "UserObserver";

    public interface UserSwitchListener {
        void onCurrentUserOn();

        void onCurrentUserOff();
    }

    /**
     * Created without a looper argument, so it posts to the looper of whichever thread first
     * initializes this class.
     */
    private static final Handler uiHandler = new Handler();
    private static final IntentFilter intentFilter;
    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
    }

    /**
     * Held weakly so the observer does not keep the context alive; register and unregister do
     * nothing once the context has been collected.
     */
    private WeakReference<Context> mContext;
    private BroadcastReceiver broadcastReceiver;
    private HashSet<UserSwitchListener> listeners = new HashSet<>();

    UserObserver(Context context) {
        mContext = new WeakReference<>(context);
    }

    void register() {
        final Context context = mContext.get();
        if (context != null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
                        notifyListenersOn();
                    }
                    else if (Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())) {
                        notifyListenersOff();
                    }
                }
            };

            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    void unregister() {
        Context context = mContext.get();
        if (context != null && broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
        }
    }

    void subscribe(UserSwitchListener listener) {
        listeners.add(listener);
    }

    void unsubscribe(UserSwitchListener listener) {
        listeners.remove(listener);
    }

    private void notifyListenersOn() {
        uiHandler.postDelayed(
                () -> {
                    for (UserSwitchListener listener : listeners) {
                        listener.onCurrentUserOn();
                    }
                }, 500L);
    }

    private void notifyListenersOff() {
        uiHandler.post(
                () -> {
                    for (UserSwitchListener listener : listeners) {
                        listener.onCurrentUserOff();
                    }
                });
    }
}

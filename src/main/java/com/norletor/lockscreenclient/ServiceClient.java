package com.norletor.lockscreenclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Optional;
import java.util.function.Function;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Binds one service of another app as soon as it is built, and publishes its interface each time
 * the service connects; an empty value each time it goes away (the binding stays, so the system
 * connects it again when the service comes back).
 *
 * @param <T> the service's interface, made from its binder by the given function
 */
public class ServiceClient<T> {
    private static final String TAG = "ServiceClient";

    private final Context mContext;
    private final Function<IBinder, T> mAsInterface;
    private final BehaviorSubject<Optional<T>> mService = BehaviorSubject.create();
    private final boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Connected to " + name);
            mService.onNext(Optional.ofNullable(mAsInterface.apply(service)));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Disconnected from " + name);
            mService.onNext(Optional.empty());
        }
    };

    public ServiceClient(Context context, String packageName, String className, Function<IBinder, T> asInterface) {
        mContext = context;
        mAsInterface = asInterface;
        Intent intent = new Intent().setComponent(new ComponentName(packageName, className));
        mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            Log.w(TAG, "Cannot bind " + className);
        }
    }

    /**
     * The service's interface while it is connected, empty while it is not.
     */
    public Observable<Optional<T>> getService() {
        return mService.hide();
    }

    /**
     * Unbinds the service and completes getService().
     */
    public void cleanup() {
        if (mBound) {
            mContext.unbindService(mConnection);
        }
        mService.onComplete();
    }
}

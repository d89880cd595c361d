/*
 * Keeps one lazily created binding to the feature-flags service and hands it out as a shared
 * CompletableFuture that callers chain their binder calls on. connectToService() creates the
 * connection object and a pending future and starts the bind. MyServiceConnection completes that
 * future on connect and clears it on disconnect, and close() fails any pending future and unbinds.
 * mConnection and mService are read and written only under mLock, and the callbacks check that
 * they belong to the current connection, so late events from a closed binding are dropped.
 */
package com.norletor.iq.featureflags;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.iq.featureflags.i.IFeatureFlagsService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public class FeatureFlagsManager implements AutoCloseable {

    public static final String ACTION_FEATURE_UPDATED = "com.norletor.iq.featureflags.action.FEATURE_UPDATED";

    public static final String ACTION_NEED_RESTART = "com.norletor.iq.featureflags.action.NEED_RESTART";

    public static final String EXTRA_FEATURE_NAME = "extras_beta_feature_name";

    public static final String ACCESS_SECURE_FEATURE_FLAGS_API = "com.norletor.iq.featureflags.ACCESS_SECURE_FEATURE_FLAGS_API";

    protected static final String TAG = "iq-featureflags";

    public static final String SERVICE_NAME = "com.norletor.iq.featureflags.service/.FeatureFlagsService";

    protected final Context mContext;

    private final Object mLock = new Object();

    private MyServiceConnection mConnection;

    /**
     * Pending or completed handle to the service; null means the next connectToService() call must
     * bind again.
     */
    private CompletableFuture<IFeatureFlagsService> mService;

    /**
     * Uses the executor overload of Context.bindService, so connection callbacks run on the common
     * ForkJoinPool; a binder passed to setServiceBinder is used from the next new bind on.
     */
    private IServiceBinder mServiceBinder = (context, intent, conn, flags) -> context.bindService(intent, flags, backgroundThread(), conn);

    public FeatureFlagsManager(Context context) {
        mContext = context;
    }

    public Executor uiThread() {
        return mContext.getMainExecutor();
    }

    public Executor backgroundThread() {
        return ForkJoinPool.commonPool();
    }

    CompletableFuture<IFeatureFlagsService> connectToService() {
        synchronized (mLock) {
            // The connection object is reused across rebinds until close() clears it.
            if (mConnection == null) {
                mConnection = new MyServiceConnection();
            }

            if (mService == null) {
                mService = new CompletableFuture<>();

                // The future is stored before binding, so concurrent callers share it and only one
                // bind is started.
                boolean success = mServiceBinder.bindService(
                        mContext,
                        new Intent().setComponent(ComponentName.unflattenFromString(SERVICE_NAME)),
                        mConnection,
                        Context.BIND_AUTO_CREATE);

                if (!success) {
                    // The failed future stays in mService, so later calls get the same failure
                    // until close() resets the state.
                    mService.completeExceptionally(new RemoteException("Unable to bind to service: " + SERVICE_NAME));
                }
            }

            return mService;
        }
    }

    public void setServiceBinder(IServiceBinder serviceBinder) {
        mServiceBinder = serviceBinder;
    }

    public CompletableFuture<FeatureFlagsManager> open() {
        return connectToService().thenApply(service -> {
            return this;
        });
    }

    @Override
    public void close() {
        MyServiceConnection conn;
        CompletableFuture<IFeatureFlagsService> pending = null;

        // State is swapped out under the lock, and the future is failed and the service unbound
        // after the lock is released, so callbacks chained on the future don't run while mLock is
        // held.
        synchronized (mLock) {
            if (mService != null) {
                IFeatureFlagsService service = mService.getNow(null);
                pending = mService;
            }

            mService = null;
            conn = mConnection;
            mConnection = null;
        }

        if (pending != null) {
            // Has no effect on a future that already holds the service; only callers still waiting
            // receive the exception.
            pending.completeExceptionally(new RemoteException("Service connection closed: " + SERVICE_NAME));
        }

        if (conn != null) {
            try {
                mContext.unbindService(conn);
            } catch (IllegalArgumentException e) {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered, e.g. after a failed bind; that case is only logged.
                Log.e(TAG, "ignored exception thrown when unbinding service", e);
            }
        }
    }

    public CompletableFuture<Boolean> isFeatureEnabled(String name) {
        return connectToService().thenApply(service -> {
            try {
                return service.isFeatureEnabled(name);
            } catch (RemoteException e) {
                onRemoteException(e);
                // Reached only if an override of onRemoteException returns normally.
                return false;
            }
        });
    }

    /**
     * Closes the broken connection so the next call starts a new bind. The thrown exception fails
     * the calling stage.
     */
    protected void onRemoteException(RemoteException e) {
        Log.e(TAG, "Service remote exception; connection is broken", e);
        close();

        throw new UnsupportedOperationException(e);
    }

    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "service connected");

            IFeatureFlagsService service = IFeatureFlagsService.Stub.asInterface(binder);

            synchronized (mLock) {
                // A connection that close() has cleared or replaced is stale, and its service is
                // ignored.
                if (this != mConnection) {
                    // stale connection
                    return;
                }

                // mService is null here after a disconnect, so the system's reconnect installs an
                // already completed future directly.
                if (mService == null) {
                    mService = CompletableFuture.completedFuture(service);
                } else {
                    mService.complete(service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "service disconnected");

            synchronized (mLock) {
                if (this != mConnection) {
                    // stale connection
                    return;
                }

                // Only the future is cleared; the connection stays current, so a later reconnect
                // on this object or the next connectToService() supplies a new future.
                mService = null;
            }
        }
    }

    public interface IServiceBinder {

        /**
         * Returns whether the bind was started; false makes connectToService fail its future at
         * once.
         */
        boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags);
    }
}

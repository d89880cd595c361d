package com.norletor.iq.inkaccelerator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.iq.inkaccelerator.i.IInkAcceleratorService;
import com.norletor.iq.inkaccelerator.proxy.IInkAcceleratorManager;
import com.norletor.iq.inkaccelerator.proxy.InkAcceleratorService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ForkJoinPool;

/**
 * Binds the ink accelerator service and shares one future of it among all callers. A remote
 * error or a disconnect drops that future, so the next call binds again; after destroy() no call
 * binds any more.
 */
public class InkAcceleratorManager implements IInkAcceleratorManager, AutoCloseable {

    protected static final String TAG = "iq-inkaccelerator";

    public static final String SERVICE_NAME = "com.norletor.iq.inkaccelerator.service/.InkAcceleratorService";

    private final Context mContext;

    private final Object mLock = new Object();

    private MyServiceConnection mConnection;

    private CompletableFuture<IInkAcceleratorService> mService;

    private boolean mDestroyed;

    public InkAcceleratorManager(Context context) {
        mContext = context;
    }

    private CompletableFuture<IInkAcceleratorService> connectToService() {
        synchronized (mLock) {
            if (mDestroyed) {
                CompletableFuture<IInkAcceleratorService> destroyed = new CompletableFuture<>();
                destroyed.completeExceptionally(new IllegalStateException("InkAcceleratorManager destroyed"));
                return destroyed;
            }

            if (mConnection == null) {
                mConnection = new MyServiceConnection();
            }

            if (mService == null) {
                mService = new CompletableFuture<>();

                // Connection callbacks arrive on the common pool, not the main thread.
                if (!mContext.bindService(new Intent().setComponent(ComponentName.unflattenFromString(SERVICE_NAME)),
                        Context.BIND_AUTO_CREATE, ForkJoinPool.commonPool(), mConnection)) {
                    mService.completeExceptionally(new RemoteException("Unable to bind to service: " + SERVICE_NAME));
                }
            }

            return mService;
        }
    }

    /**
     * Completes with this manager once the service is bound, exceptionally when it cannot be.
     */
    public CompletableFuture<InkAcceleratorManager> open() {
        return connectToService().thenApply(service -> this);
    }

    public CompletableFuture<InkAcceleratorService> createInkAcceleratorService() {
        return connectToService().thenApply(service -> {
            try {
                return new InkAcceleratorService(this, service);
            } catch (RemoteException e) {
                onRemoteException(e);
                throw new CompletionException(e);
            }
        });
    }

    @Override
    public void close() {
        MyServiceConnection conn;
        CompletableFuture<IInkAcceleratorService> pending;

        synchronized (mLock) {
            pending = mService;
            mService = null;
            conn = mConnection;
            mConnection = null;
        }

        if (pending != null) {
            pending.completeExceptionally(new IllegalStateException("InkAcceleratorManager closed"));
        }

        if (conn != null) {
            try {
                mContext.unbindService(conn);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ignored exception thrown when unbinding service", e);
            }
        }
    }

    /**
     * Closes the binding for good.
     */
    public void destroy() {
        synchronized (mLock) {
            mDestroyed = true;
        }
        close();
    }

    @Override
    public void onRemoteException(RemoteException exc) {
        Log.e(TAG, "Service remote exception; connection is broken", exc);
        close();
    }

    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IInkAcceleratorService service = IInkAcceleratorService.Stub.asInterface(binder);

            synchronized (mLock) {
                if (this != mConnection) {
                    // stale connection
                    return;
                }

                if (mService == null) {
                    mService = CompletableFuture.completedFuture(service);
                } else {
                    mService.complete(service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                if (this == mConnection) {
                    mService = null;
                }
            }
        }
    }
}

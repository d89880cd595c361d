/*
 * Gives access to files served by a bound remote service, or by a mock IHwData that needs no
 * binding. Each connectToService call adds one reference and returns a shared future, which the
 * connection callback completes with the data interface. read pairs its connect with a close() in
 * a finally block, and close unbinds once the count reaches zero. Binding is started on the
 * main-looper handler, and connection callbacks run on the common ForkJoinPool. mLock guards the
 * count, future and connection, and each callback checks that its connection is still the current
 * one before touching the future.
 */
package com.norletor.iq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.iq.hwdata.i.IHwData;
import com.norletor.iq.hwdata.i.IHwDataUserService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/**
 * Reference-counted connection to the HW data service.
 */
class HwData implements AutoCloseable {
  private static final String TAG = Hw.TAG;

  private static final boolean TRACE_CONNECTIONS = false;

  /**
   * Flattened "package/.Class" form parsed by ComponentName.unflattenFromString; the leading dot
   * makes the class name relative to the package.
   */
  static final String SERVICE_NAME
      = "com.norletor.iq.hwdata.service/.HwDataUserService";

  private final Object mLock = new Object();

  /**
   * Connects not yet matched by a close; close keeps it from going below zero.
   */
  private int mRefCount;

  /**
   * Null means no bind is pending or live; the next connect then starts a new bind.
   */
  private CompletableFuture<IHwData> mService;
  private MyServiceConnection mConnection;
  private final IHwData mMock;

  /**
   * Also used by Hw to post its ready and notAvailable callbacks.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  private final Context mContext;

  HwData(Context context) {
    mContext = context;
    mMock = null;
  }

  HwData(IHwData mock, Context context) {
    mMock = mock;
    mContext = context;
  }

  Handler handler() {
    return mHandler;
  }

  Executor uiThread() {
    return mContext.getMainExecutor();
  }

  Executor backgroundThread() {
    return ForkJoinPool.commonPool();
  }

  private CompletableFuture<IHwData> connectToService() {
    synchronized (mLock) {
      // Counted even for the mock, so the close() each read makes stays balanced.
      mRefCount += 1;

      if (mMock != null) {
        return CompletableFuture.completedFuture(mMock);
      }

      if (mConnection == null) {
        mConnection = new MyServiceConnection();
      }

      // Only the first caller after a reset starts a bind; later callers share the same future.
      if (mService == null) {
        mService = new CompletableFuture<>();

        mHandler.post(() -> {
          if (mContext != null) {
            final Intent intent = new Intent()
                .setComponent(ComponentName.unflattenFromString(SERVICE_NAME));

            // Callbacks are delivered on backgroundThread(); a false return means the system
            // refused the bind, so the future fails at once.
            if (!mContext.bindService(intent, Context.BIND_AUTO_CREATE,
                backgroundThread(), mConnection)) {
              mService.completeExceptionally(
                  new RemoteException("Unable to bind to service: " + SERVICE_NAME));
            }
          } else {
            mService.completeExceptionally(
                new RemoteException("Unable to bind to service: " + SERVICE_NAME));
          }
        });
      }

      return mService;
    }
  }

  CompletableFuture<HwData> open() {
    // Adds a reference that the caller must release with close().
    return connectToService().thenApply(r -> this);
  }

  @Override
  public void close() {
    close(false);
  }

  /**
   * Example: count 2, close() makes it 1 and returns, leaving the connection bound; a second
   * close() reaches 0 and unbinds. With forced and count 3, the count becomes 2, is logged, and
   * teardown happens anyway.
   */
  private void close(boolean forced) {
    final MyServiceConnection connection;

    synchronized (mLock) {
      if (mRefCount > 0) {
        mRefCount -= 1;
      }

      if (mRefCount <= 0 || forced) {
        if (mRefCount > 0) {
          Log.e(TAG, "close: force early close " + Integer.toString(mRefCount));
        }

        if (mService != null) {
          final IHwData prev = mService.getNow(null);
        }

        mService = null;
      } else {
        return;
      }

      // The connection is taken under the lock, but unbinding happens outside it.
      connection = mConnection;
      mConnection = null;
    }

    if (connection != null) {
      try {
        // unbindService throws IllegalArgumentException for a connection that is not bound, which
        // is logged and ignored.
        mContext.unbindService(connection);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "ignored exception thrown when unbinding service", e);
      }
    }
  }

  CompletableFuture<InputStream> open(String filename) {
    return read(filename).thenApply(r -> new ByteArrayInputStream(r));
  }

  CompletableFuture<byte[]> read(String filename) {
    return connectToService().thenApply(s -> {
      try {
        final byte[] result = s.read(filename);

        // A null reply from the service becomes an empty array.
        return result != null ? result : new byte[] {};
      } catch (RemoteException e) {
        // onRemoteException throws, so the returned future completes exceptionally with an
        // UnsupportedOperationException that wraps the RemoteException.
        onRemoteException(e);
        return new byte[] {};
      } finally {
        close();
      }
    });
  }

  private void onRemoteException(RemoteException e) {
    Log.e(TAG, "Service remote exception; connection is broken", e);

    // Java monitors are reentrant, so close(true) can take mLock again here.
    synchronized (mLock) {
      // close the connection regardless of outstanding references
      close(true);
    }

    throw new UnsupportedOperationException(e);
  }

  /**
   * Comparing this with mConnection makes callbacks from a replaced or closed connection leave the
   * current future alone.
   */
  private class MyServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      try {
        final IHwDataUserService user
            = IHwDataUserService.Stub.asInterface(service);

        if (user != null) {
          // The user service returns a second binder, which is the actual data interface.
          final IHwData hwData = IHwData.Stub.asInterface(user.getService());

          if (hwData != null) {
            synchronized (mLock) {
              if (this == mConnection && mService != null) { // connection still alive
                mService.complete(hwData);
              }
              return;
            }
          }
        }
      } catch (RemoteException e) {
        Log.e(TAG, "service binder already died", e);
      }

      synchronized (mLock) {
        if (this == mConnection && mService != null) { // connection still alive
          mService.completeExceptionally(
              new RemoteException("Unable to bind to service: " + SERVICE_NAME));

          // Clearing the future lets the next connect create a new one and bind again.
          mService = null;

          try {
            mContext.unbindService(mConnection);
          } catch (IllegalArgumentException e) {
            Log.e(TAG, "ignored exception thrown when unbinding service", e);
          }
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      synchronized (mLock) {
        if (this == mConnection) { // connection still alive
          // The next connectToService creates a new future and binds again with this same
          // connection object.
          mService = null;
        }
      }
    }
  }
}

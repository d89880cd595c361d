package com.norletor.lockscreenclient;

import android.os.RemoteException;
import android.util.Log;

import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreen.ILockScreenStatusListener;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Follows the board's lock screen through the lock-screen status service. Each time the service
 * connects the client registers for its changes and publishes its current status; while it is
 * away the status is UNKNOWN. A failing service ends the publisher with its error.
 */
public class LockScreenClient {
    private static final String TAG = "LockScreenClient";

    public enum LockScreenStatus {
        UNKNOWN,
        LOCKED,
        UNLOCKED
    }

    private final BehaviorSubject<LockScreenStatus> mStatus = BehaviorSubject.create();
    private final Disposable mConnection;
    private ILockScreenStatus mService;
    private final Object mLock = new Object();
    private int mChangeCount;

    private final ILockScreenStatusListener.Stub mListener = new ILockScreenStatusListener.Stub() {
        @Override
        public void onStatusChanged(int status) {
            synchronized (mLock) {
                mChangeCount++;
                mStatus.onNext(toStatus(status));
            }
        }
    };

    public LockScreenClient(ServiceClient<ILockScreenStatus> serviceClient) {
        mConnection = serviceClient.getService().subscribe(service -> {
            if (service.isPresent()) {
                attach(service.get());
            } else {
                mService = null;
                synchronized (mLock) {
                    mStatus.onNext(LockScreenStatus.UNKNOWN);
                }
            }
        });
    }

    private void attach(ILockScreenStatus service) {
        try {
            mService = service;
            service.registerListener(mListener);
            int changes;
            synchronized (mLock) {
                changes = mChangeCount;
            }
            LockScreenStatus status = toStatus(service.getStatus());
            synchronized (mLock) {
                if (changes == mChangeCount) {
                    mStatus.onNext(status);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Lock screen status service failed", e);
            mStatus.onError(e);
        }
    }

    private static LockScreenStatus toStatus(int status) {
        switch (status) {
            case ILockScreenStatus.STATUS_LOCKED:
                return LockScreenStatus.LOCKED;
            case ILockScreenStatus.STATUS_UNLOCKED:
                return LockScreenStatus.UNLOCKED;
            default:
                return LockScreenStatus.UNKNOWN;
        }
    }

    /**
     * The last status first, then each change, on the thread the service calls back on.
     */
    public Observable<LockScreenStatus> getStatusPublisher() {
        return mStatus.hide();
    }

    /**
     * Stops following the service.
     */
    public void cleanup() {
        mConnection.dispose();
        ILockScreenStatus service = mService;
        mService = null;
        if (service != null) {
            try {
                service.unregisterListener(mListener);
            } catch (RemoteException e) {
                Log.w(TAG, "Cannot unregister from the lock screen status service", e);
            }
        }
    }
}

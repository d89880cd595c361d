package com.norletor.commonframework;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.ISMARTUpdateService;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client of the board's update service (the "SMARTUpdateService" system service). Its wake locks
 * keep the board from doing what their flag names while they are held, for example 512 keeps the
 * audio muted.
 */
public class SMARTUpdateService {
    private static final String TAG = "SMARTUpdateService";
    private static final String SERVICE_NAME = "SMARTUpdateService";

    private final ISMARTUpdateService mService;

    private SMARTUpdateService(ISMARTUpdateService service) {
        mService = service;
    }

    /**
     * Null when the board has no such service.
     */
    public static SMARTUpdateService create(Context context) {
        ISMARTUpdateService service =
                ISMARTUpdateService.Stub.asInterface((IBinder) context.getSystemService(SERVICE_NAME));
        return service != null ? new SMARTUpdateService(service) : null;
    }

    /**
     * A new lock, not held.
     */
    public WakeLock newWakeLock(int flags, String tag) {
        return new WakeLock(flags, tag);
    }

    /**
     * One lock of the service. It is held or not; setting the state it already has does nothing.
     */
    public final class WakeLock {
        private final int mFlags;
        private final String mTag;
        private final IBinder mToken = new Binder();
        private boolean mHeld;

        private WakeLock(int flags, String tag) {
            mFlags = flags;
            mTag = tag;
        }

        public synchronized void setHeldState(boolean held) {
            if (held == mHeld) {
                return;
            }
            try {
                if (held) {
                    mService.acquireWakeLock(mToken, mFlags, mTag);
                } else {
                    mService.releaseWakeLock(mToken);
                }
                mHeld = held;
            } catch (RemoteException e) {
                Log.e(TAG, "Cannot change wake lock " + mTag, e);
            }
        }

        public synchronized boolean isHeld() {
            return mHeld;
        }
    }
}

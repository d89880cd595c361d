package com.norletor.commonframework.input;

import android.os.Handler;
import android.os.ISMARTInputFilter;
import android.os.RemoteException;
import android.util.Log;
import android.view.ISMARTOverlayWindowListener;

/**
 * Watches, through the board's "SMARTInputFilter" service, whether any overlay window is visible.
 */
public class SMARTOverlayMonitor {
    private static final String TAG = "SMARTOverlayMonitor";

    private final ISMARTInputFilter mInputFilter;

    public SMARTOverlayMonitor(ISMARTInputFilter inputFilter) {
        mInputFilter = inputFilter;
    }

    /**
     * False without the service or when it fails.
     */
    public boolean isAnyOverlayVisible() {
        try {
            return mInputFilter != null && mInputFilter.isAnyOverlayVisible();
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot read the overlay state", e);
            return false;
        }
    }

    public void setOverlayWindowListener(Listener listener) {
        try {
            if (mInputFilter != null) {
                mInputFilter.registerOverlayWindowListener(listener.mCallback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot register the overlay listener", e);
        }
    }

    public void clearOverlayWindowListener(Listener listener) {
        try {
            if (mInputFilter != null) {
                mInputFilter.unregisterOverlayWindowListener(listener.mCallback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot unregister the overlay listener", e);
        }
    }

    /**
     * Told each time the set of visible overlay windows changes: on the given handler's thread, or
     * with a null handler right on the service's binder thread.
     */
    public abstract static class Listener {
        private final Handler mHandler;

        final ISMARTOverlayWindowListener mCallback = new ISMARTOverlayWindowListener.Stub() {
            @Override
            public void onOverlayWindowChanged() {
                if (mHandler != null) {
                    mHandler.post(Listener.this::onOverlayWindowChanged);
                } else {
                    Listener.this.onOverlayWindowChanged();
                }
            }
        };

        public Listener(Handler handler) {
            mHandler = handler;
        }

        public abstract void onOverlayWindowChanged();
    }
}

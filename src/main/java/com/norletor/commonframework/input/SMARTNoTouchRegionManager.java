package com.norletor.commonframework.input;

import android.content.Context;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.ISMARTNoTouchRegionService;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

/**
 * Sets the no-touch region of one view through the board's "SMARTNoTouchRegionService" system
 * service. The region is cleared when the view leaves its window, so a region never outlives the
 * view that set it.
 */
public class SMARTNoTouchRegionManager {
    private static final String TAG = "SMARTNoTouchRegionManager";
    private static final String SERVICE_NAME = "SMARTNoTouchRegionService";

    private final ISMARTNoTouchRegionService mService;
    private final IBinder mToken = new Binder();

    private SMARTNoTouchRegionManager(ISMARTNoTouchRegionService service, View view) {
        mService = service;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                setNoTouchRegion(NoTouchRegion.EMPTY);
            }
        });
    }

    /**
     * Null when the board has no such service.
     */
    public static SMARTNoTouchRegionManager create(Context context, View view) {
        ISMARTNoTouchRegionService service = ISMARTNoTouchRegionService.Stub.asInterface(
                (IBinder) context.getSystemService(SERVICE_NAME));
        return service != null ? new SMARTNoTouchRegionManager(service, view) : null;
    }

    /**
     * The view's bounds on screen.
     */
    public static NoTouchRegion getViewRegion(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new NoTouchRegion(new Rect[]{new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight())});
    }

    /**
     * Replaces the region this manager set before; EMPTY clears it.
     */
    public void setNoTouchRegion(NoTouchRegion region) {
        try {
            mService.setNoTouchRegion(mToken, region.getRects());
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot set no-touch region", e);
        }
    }
}

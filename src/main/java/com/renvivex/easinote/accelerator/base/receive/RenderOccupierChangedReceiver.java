/*
 * Turns a render-occupier broadcast into a call on an IOnRenderOccupierChanged listener.
 * registerMe wraps the listener in a new receiver and registers it for the occupier-changed
 * action; the returned instance is what unregister later needs. On each matching broadcast, the
 * package name and enable flag are read from extras and forwarded, and the flag defaults to false
 * when absent.
 */
package com.renvivex.easinote.accelerator.base.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.listener.IOnRenderOccupierChanged;

public class RenderOccupierChangedReceiver extends BroadcastReceiver {
    public static final String TAG = "RenderOccupierChangedReceiver";
    private final IOnRenderOccupierChanged mOnRenderOccupierChanged;

    public RenderOccupierChangedReceiver(IOnRenderOccupierChanged onRenderOccupierChanged) {

        mOnRenderOccupierChanged = onRenderOccupierChanged;
    }

    /**
     * Returns null without registering when the context is null, so callers must handle a null
     * receiver.
     */
    public static RenderOccupierChangedReceiver registerMe(Context context,
            IOnRenderOccupierChanged onRenderOccupierChanged) {
        if (context == null) {
            return null;
        }
        RenderOccupierChangedReceiver renderOccupierChangedReceiver = new RenderOccupierChangedReceiver(
                onRenderOccupierChanged);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(
                "com.renvivex.easinote.accelerator.base.RENDER_OCCUPIER_CHANGED");
        context.registerReceiver(renderOccupierChangedReceiver, intentFilter);
        return renderOccupierChangedReceiver;
    }

    /**
     * A null context or null receiver is ignored, which pairs with registerMe returning null.
     */
    public static void unregister(Context context, BroadcastReceiver renderOccupierChangedReceiver) {
        if (context == null || renderOccupierChangedReceiver == null) {
            return;
        }
        context.unregisterReceiver(renderOccupierChangedReceiver);
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();

        // Only this action is forwarded; any other action reaching the receiver is dropped.
        if ("com.renvivex.easinote.accelerator.base.RENDER_OCCUPIER_CHANGED".equals(action)) {
            // The package is null when the extra is missing, and it is passed on as is.
            String renderPackage = data.getStringExtra("render_package");
            boolean renderEnable = data.getBooleanExtra("render_enable", false);
            Log.i(TAG, "on Render occupier changed: (" + renderPackage + ", " + renderEnable + ")");
            // A null listener is allowed; the broadcast is then only logged.
            if (mOnRenderOccupierChanged != null) {
                mOnRenderOccupierChanged.onRenderOccupierChanged(renderPackage, renderEnable);
            }
        }
    }
}

/*
 * Listens for a paper eye-care broadcast and, off the main thread, rebuilds a native eye-care
 * overlay from stored settings. Each broadcast starts a background task that reads the image path
 * and the opacity percentage through CvtPreferencesUtil. It decodes the image scaled to the screen
 * density and hands it, with the converted alpha, to CvtRenderNativeInterface. An empty path, an
 * unparsable or -1 opacity, or a failed decode removes the overlay instead, so a bad setting
 * clears the layer rather than leaving the previous one. Unregistering also removes the overlay.
 */
package com.renvivex.easinote.accelerator.base.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.CvtRenderNativeInterface;
import com.renvivex.easinote.accelerator.base.RenderAcceleratorManagerFactory;
import com.renvivex.easinote.accelerator.base.util.CvtPreferencesUtil;

public class PagerEyeCareChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "EyeCareChangeReceiver";

    public static final String ACTION_MENU_EYE_CARE_CHANGE = "com.ifpdos.touchpanel.papercare.action_notify";

    /**
     * Registers this instance for the eye-care action. A null context is ignored.
     */
    public void registerSelf(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MENU_EYE_CARE_CHANGE);
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterSelf(Context context) {
        if (context == null) {
            return;
        }
        // The overlay is removed before unregistering, so no layer stays drawn once updates stop
        // arriving.
        removeEyeCareLayer();
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive:action:" + intent.getAction());
        // The intent's contents are never read; every broadcast simply re-reads the stored
        // settings.
        checkPaperEyeCareDataChange();
    }

    public void checkPaperEyeCareDataChange() {
        new NotifyEyeCareDataChangeTask().execute();
    }

    /**
     * Static nested task, so it holds no reference to the receiver. It takes its context from the
     * current render accelerator manager, not from the broadcast.
     */
    static class NotifyEyeCareDataChangeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "NotifyEyeCareDataChangeTask doInBackground ");
            handleEyeCareDataChange(RenderAcceleratorManagerFactory
                    .getCurrentRenderAcceleratorManager().getContext());
            return null;
        }
    }

    private static void handleEyeCareDataChange(Context context) {
        if (context == null) {
            return;
        }
        // CvtPreferencesUtil returns an empty string when the provider has no value or the query
        // fails, so both cases fall into the removal branch.
        String eyeCareBitmapPath = CvtPreferencesUtil.getString(context, "key_paper_drawable_path");
        if (TextUtils.isEmpty(eyeCareBitmapPath)) {
            Log.i(TAG, " eyeCareBitmapPath isEmpty removeEyeCareLayer");
            removeEyeCareLayer();
        } else {
            String eyeCareAlphaStr = CvtPreferencesUtil.getString(context, "key_paper_mode_alpha");
            // -1 marks a value that could not be parsed, including an empty string. A stored value
            // of -1 is treated the same way.
            int eyeCareAlpha = -1;
            try {
                eyeCareAlpha = Integer.parseInt(eyeCareAlphaStr);
            } catch (Exception exception) {
                Log.i(TAG, " handleEyeCareDataChange fail to parse int eyeCareAlphaStr=" + eyeCareAlphaStr,
                        exception);
            }

            if (eyeCareAlpha == -1) {
                Log.e(TAG, " handleEyeCareDataChange eyeCareAlpha == -1 removeEyeCareLayer");
                removeEyeCareLayer();
                return;
            }

            // Converts a percentage into an 8-bit alpha, rounding up. For 50: 50*255=12750,
            // 12750/100f=127.5, ceil gives 128. For 100 the result is 255. The integer product is
            // taken before the float division.
            int alpha = (int) (Math.ceil(eyeCareAlpha * 255 / 100f));

            Log.i(TAG, "CvtRenderAcceleratorManager initEyeCare eyeCareBitmapPath = " + eyeCareBitmapPath);
            Log.i(TAG, "CvtRenderAcceleratorManager initEyeCare eyeCareAlpha = " + eyeCareAlpha);
            Log.i(TAG, "CvtRenderAcceleratorManager initEyeCare alpha = " + alpha);

            Bitmap bitmap = null;
            try {
                // Declaring the file at the default density and targeting the display density
                // makes the decoder scale the image. For example, each side is doubled on a 320
                // dpi screen.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                bitmap = BitmapFactory.decodeFile(eyeCareBitmapPath,
                        options);
            } catch (Exception exception) {
                Log.e(TAG, " handleEyeCareDataChange fail to decodeFile to bitmap eyeCareBitmapPath="
                        + eyeCareBitmapPath, exception);
            }

            // decodeFile returns null for a missing or undecodable file, and that case is handled
            // the same way as a thrown exception.
            if (bitmap == null) {
                Log.e(TAG, " handleEyeCareDataChange bitmap == null removeEyeCareLayer");
                removeEyeCareLayer();
                return;
            }

            setEyeCareLayer(bitmap, alpha);
        }
    }

    /**
     * Passes the layer as enabled, with the alpha already converted from a percentage.
     */
    private static void setEyeCareLayer(Bitmap bitmap, int alpha) {
        if (bitmap == null) {
            Log.i(TAG, " setEyeCareLayer failed, bitmap == null");
            return;
        }
        CvtRenderNativeInterface.setPagerEyeCareLayer(bitmap, true, alpha);
    }

    /**
     * Shared by the unregister path and by every failure branch of the background task.
     */
    private static void removeEyeCareLayer() {
        CvtRenderNativeInterface.removePagerEyeCareLayer();
    }
}

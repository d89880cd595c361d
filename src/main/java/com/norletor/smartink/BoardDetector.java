/*
 * Identifies the board type from platform model checks and from a system settings service that is
 * looked up lazily and cached once found.
 */
package com.norletor.smartink;

import android.content.Context;
import android.os.IBinder;
import android.os.ISMARTSettingsBSqService;
import android.os.SMARTBuild;

public class BoardDetector {

    /**
     * Stays null while the service is unavailable, so every isBSq call retries the lookup.
     */
    private static ISMARTSettingsBSqService sSettingsBSqService;

    static boolean isBSq(Context context) {
        boolean isBsq = false;

        initSMARTSettingsBinder(context);

        try {
            // Any failure, including a failed binder call, is reported as not BSq.
            isBsq = null != sSettingsBSqService && sSettingsBSqService.isBSq();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBsq;
    }

    private static void initSMARTSettingsBinder(Context context) {
        if (null == sSettingsBSqService) {
            IBinder binder = (IBinder) context.getSystemService("SMARTSettingsBSqService");

            if (null != binder) {
                sSettingsBSqService = ISMARTSettingsBSqService.Stub.asInterface(binder);
            }
        }
    }

    public static boolean isScalerBoard() {
        return SMARTBuild.MODEL.isScalerBoard();
    }

    public static boolean isMooseBoard() {
        return SMARTBuild.MODEL.isPlatform995();
    }

    public static boolean isCasperBoard() {
        return SMARTBuild.MODEL.isPlatform811();
    }

    public static boolean hasChannelPickerBar(Context context) {
        // A failed BSq check counts as false, so the result then depends only on the scaler test.
        return !isScalerBoard() && !isBSq(context);
    }
}

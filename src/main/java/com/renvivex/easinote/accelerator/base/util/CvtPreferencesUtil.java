/*
 * Reads single string settings by key from a shared content provider.
 */
package com.renvivex.easinote.accelerator.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class CvtPreferencesUtil {
    private static final Uri COOMMON_URI = Uri.parse("content://com.renvivex.osservice.provider.VCommonContentProvider/key");

    public static String getString(Context context, String key) {
        return getString(context.getContentResolver(), key);
    }

    /**
     * Queries the provider with the key as the only projection column and returns column 0 of the
     * first row. It yields an empty string when no cursor or row comes back or the query throws.
     * The cursor is closed in finally on every path.
     */
    private static String getString(ContentResolver resolver, String key) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = resolver.query(COOMMON_URI, new String[]{key}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("PreferencesUtils", "Preferences#getString error, maybe URI is wrong.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

}

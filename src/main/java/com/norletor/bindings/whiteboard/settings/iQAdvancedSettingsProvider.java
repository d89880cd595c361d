/*
 * Reads string settings from an Android content provider, one query per key, and falls back to a
 * default supplied by the caller whenever the value cannot be read. The typed getters turn their
 * default into text, call getStringSetting and parse whatever comes back.
 */
package com.norletor.bindings.whiteboard.settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class iQAdvancedSettingsProvider
{
    private final static Uri ADVANCED_SETTINGS_URI =
            Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");

    Context _appContext;

    public iQAdvancedSettingsProvider(Context context)
    {
        _appContext = context;
    }

    public boolean getBooleanSetting(String key, boolean defaultValue)
    {
        // Boolean.parseBoolean is true only for "true" in any case, so a stored "yes" or "1"
        // yields false even when the default is true.
        String value = getStringSetting(key, Boolean.valueOf(defaultValue).toString());
        return Boolean.parseBoolean(value);
    }

    public float getFloatSetting(String key, float defaultValue)
    {
        String value = getStringSetting(key, Float.valueOf(defaultValue).toString());
        // Parsing happens outside getStringSetting's try block, so a stored value that is not a
        // number throws NumberFormatException to the caller; this also holds for the int getter.
        // The default itself always parses back, because 30f becomes "30.0".
        return Float.parseFloat(value);
    }

    public int getIntegerSetting(String key, int defaultValue)
    {
        String value = getStringSetting(key, Integer.valueOf(defaultValue).toString());
        return Integer.parseInt(value);
    }

    public String getStringSetting(String key, String defaultValue)
    {
        // The key becomes an encoded path segment of the provider URI; no selection arguments are
        // used.
        Uri settingsUri = ADVANCED_SETTINGS_URI.buildUpon().appendPath(key).build();
        Cursor cursor = null;
        try
        {
            cursor = _appContext.getContentResolver().query(settingsUri, null, null, null, null);
            if (cursor == null)
                return defaultValue;

            if (cursor.moveToFirst())
            {
                // Only the value column of the first row is read, and any further rows are
                // ignored.
                int column_idx = cursor.getColumnIndex("value");
                if (column_idx < 0)
                {
                    cursor.close();
                    // Setting the closed cursor to null keeps the finally block from closing it a
                    // second time.
                    cursor = null;
                    return defaultValue;
                }
                if (cursor.isNull(column_idx))
                    return defaultValue;
                String value = cursor.getString(column_idx);
                return value;
            }
            else
            {
                return defaultValue;
            }
        }
        catch (Exception ex)
        {
            // Any exception from the query or the cursor is logged at debug level and answered
            // with the default.
            Log.d("Whiteboard",
                    String.format("Unable to access AdvancedSettingsProvider, %s", ex.getMessage()));
            return defaultValue;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }
}

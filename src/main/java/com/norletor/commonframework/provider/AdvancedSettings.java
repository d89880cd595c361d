package com.norletor.commonframework.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the board's advanced settings from their provider. Each setting is a row under its key,
 * with its text in the "value" column; a setting that is not stored reads as the caller's
 * default.
 */
public final class AdvancedSettings {
    private static final Uri CONTENT_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");
    private static final String COLUMN_VALUE = "value";

    private static final String SHARE_DATA_USAGE = "Share data usage";
    private static final String WHITEBOARD_LIBRARY = "Enable whiteboard library";
    private static final String SHOW_ALL_APPS_IN_LIBRARY = "Show all installed apps in apps library";
    private static final String MAGIC_PEN_ENABLED = "magic_pen_enabled";
    private static final String SPOTLIGHT_ENABLED = "spotlight_enabled";

    private AdvancedSettings() {
    }

    /**
     * The uri of one setting, which the provider also notifies when that setting changes. The key
     * is appended as it is, so the uri's text holds it unchanged.
     */
    public static Uri buildFieldUri(String field) {
        return Uri.withAppendedPath(CONTENT_URI, field);
    }

    public static boolean isShareDataUsageEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, SHARE_DATA_USAGE, defaultValue);
    }

    public static boolean isWhiteboardLibraryEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, WHITEBOARD_LIBRARY, defaultValue);
    }

    public static boolean isAllAppsInLibraryShown(Context context, boolean defaultValue) {
        return getBoolean(context, SHOW_ALL_APPS_IN_LIBRARY, defaultValue);
    }

    public static boolean getMagicPenEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, MAGIC_PEN_ENABLED, defaultValue);
    }

    public static boolean getSpotlightEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, SPOTLIGHT_ENABLED, defaultValue);
    }

    /**
     * A stored value is true only for "true", in any case.
     */
    private static boolean getBoolean(Context context, String field, boolean defaultValue) {
        String value = getString(context, field);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Null when the setting is not stored, or when the board has no such provider.
     */
    private static String getString(Context context, String field) {
        try (Cursor cursor = context.getContentResolver().query(buildFieldUri(field), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(COLUMN_VALUE);
                if (column >= 0 && !cursor.isNull(column)) {
                    return cursor.getString(column);
                }
            }
        }
        return null;
    }
}

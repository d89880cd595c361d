/*
 * Serves named hardware settings through a content provider. Settings are kept in a map keyed by a
 * path that always begins with "/". Query looks a setting up by the request URI's path and returns
 * it as a cursor with "name" and "value" columns. Update decodes a new value from ContentValues
 * and stores it through the setting. Requests for unknown paths give an empty cursor or a count of
 * zero, and insert and delete store nothing.
 */
package com.norletor.iq;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HwSettingProvider extends ContentProvider {
    private final String mAuthority;
    private final Map<String, HwSetting> mSettings;

    public HwSettingProvider(String authority) {
        mAuthority = authority;
        mSettings = new HashMap<>();
    }

    public HwSettingProvider addSettings(HwSetting... settings) {
        for (HwSetting setting : settings) {
            addSetting(setting);
        }
        return this;
    }

    public HwSettingProvider addSetting(HwSetting setting) {
        String name = setting.getName();
        // Normalising the key lets "a/b" and "/a/b" register the same entry, and a later add with
        // the same key replaces the earlier one.
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        mSettings.put(name, setting);
        return this;
    }

    /**
     * Applies the same "/" prefix as addSetting, so a URI path such as "/system/hardware/allow"
     * finds a setting registered as "system/hardware/allow"; returns null when absent.
     */
    public HwSetting getSetting(String name) {
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        return mSettings.get(name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        MatrixCursor matrix = new MatrixCursor(new String[] {
            "name", "value"
        });
        // An unknown path leaves the cursor with its two columns but zero rows.
        HwSetting setting = getSetting(path);
        if (setting != null) {
            Context ctx = getContext();
            HwSettingCodec codec = setting.getCodec();
            String name = setting.getName();
            Object value = setting.getValue(ctx);
            codec.encode(value);
            matrix.newRow().add("name", name).add("value", value);
        }
        return matrix;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values != null) {
            HwSetting cfg = getSetting(uri.getPath());
            if (cfg != null) {
                // The value is looked up under the URI's last path segment, so for a path ending
                // in "/hardware/allow" the key is "allow".
                Object obj = values.get(uri.getLastPathSegment()), val = null;
                if (obj != null) {
                    try {
                        // Text goes through decode; other types are coerced first, falling back to
                        // decoding their toString() form when coercion throws ClassCastException.
                        if (obj instanceof String || obj instanceof CharSequence) {
                            val = cfg.getCodec().decode(obj.toString());
                        } else {
                            try {
                                val = cfg.getCodec().coerce(obj);
                            } catch (ClassCastException cce) {
                                // no cast, default to simple decode
                                val = cfg.getCodec().decode(obj.toString());
                            }
                        }
                    } catch (Exception e) {
                        // Any failure to convert leaves val null, so the update reports zero rows
                        // instead of throwing.
                        val = null;
                    }
                }
                if (val != null) {
                    cfg.setValue(getContext(), val);
                    // Observers of this URI are told only after the value is stored; returning 1
                    // reports one updated row.
                    getContext().getContentResolver().notifyChange(uri, null);
                    return 1;
                }
            }
        }
        return 0;
    }
}

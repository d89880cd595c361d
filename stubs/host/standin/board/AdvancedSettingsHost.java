package standin.board;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norletor.commonframework.provider.AdvancedSettings;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the board's advanced-settings provider (authority below), part of the board's
 * settings app. It keeps each setting as text under its key: content://AUTHORITY answers every
 * row, content://AUTHORITY/&lt;key&gt; the setting's row ("key", "value"), none when not stored.
 * update(base, values) stores the keys of values that are already stored and counts them,
 * insert(base, values) stores all of them, delete(base/&lt;key&gt;) drops one. Each change is
 * notified on AdvancedSettings.buildFieldUri(key). Nothing is stored at first.
 */
public final class AdvancedSettingsHost extends ContentProvider {
    public static final String AUTHORITY = "smart.settings.advanced.AdvancedSettingsProvider";

    private final Map<String, String> mValues = new LinkedHashMap<>();

    public static AdvancedSettingsHost install(Application application) {
        return Robolectric.buildContentProvider(AdvancedSettingsHost.class).create(AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String key = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        for (Map.Entry<String, String> setting : mValues.entrySet()) {
            if (key == null || key.equals(setting.getKey())) {
                cursor.addRow(new Object[]{setting.getKey(), setting.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String last = null;
        for (String key : values.keySet()) {
            store(key, values.getAsString(key));
            last = key;
        }
        return last != null ? AdvancedSettings.buildFieldUri(last) : null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (String key : values.keySet()) {
            if (mValues.containsKey(key)) {
                store(key, values.getAsString(key));
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        if (key == null || mValues.remove(key) == null) {
            return 0;
        }
        notifyChange(key);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void store(String key, String value) {
        mValues.put(key, value);
        notifyChange(key);
    }

    private void notifyChange(String key) {
        getContext().getContentResolver().notifyChange(AdvancedSettings.buildFieldUri(key), null);
    }
}

package standin.renvivex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the board vendor's OS-service provider
 * (com.renvivex.osservice.provider.VCommonContentProvider): key/value settings, read by querying
 * content://AUTHORITY/key with the keys as the projection. One row holds the values of the keys
 * it has; no row when it has none of them.
 */
public class OsServiceProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.renvivex.osservice.provider.VCommonContentProvider";

    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    public void putValue(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        boolean found = false;
        for (int i = 0; i < projection.length; i++) {
            row[i] = mValues.get(projection[i]);
            found |= row[i] != null;
        }
        if (found) {
            cursor.addRow(row);
        }
        return cursor;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

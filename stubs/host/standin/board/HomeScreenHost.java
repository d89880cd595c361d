package standin.board;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norletor.homescreen.clientapi.HomeScreenContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the board home screen's shortcuts provider (HomeScreenContract), part of the
 * board's home-screen app. Its tables live in an in-memory SQLite database: "shortcuts" (id, uri,
 * name, mimeType, appPackage, dateModified), "favourites" and "recent" (id, srefid). Query, update
 * and delete run on the table the uri names. Inserting shortcut values into favourites or recent
 * adds the shortcut with the same uri (stored first when new) to that list.
 */
public final class HomeScreenHost extends ContentProvider {
    private static final String SHORTCUTS = "shortcuts";

    private SQLiteDatabase mDatabase;

    public static HomeScreenHost install(Application application) {
        return Robolectric.buildContentProvider(HomeScreenHost.class).create(HomeScreenContract.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE shortcuts (id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, name TEXT,"
                + " mimeType TEXT, appPackage TEXT, dateModified INTEGER)");
        mDatabase.execSQL("CREATE TABLE favourites (id INTEGER PRIMARY KEY AUTOINCREMENT, srefid INTEGER)");
        mDatabase.execSQL("CREATE TABLE recent (id INTEGER PRIMARY KEY AUTOINCREMENT, srefid INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id;
        if (SHORTCUTS.equals(table) || values.containsKey("srefid")) {
            id = mDatabase.insert(table, null, values);
        } else {
            ContentValues entry = new ContentValues();
            entry.put("srefid", shortcutId(values));
            id = mDatabase.insert(table, null, entry);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDatabase.update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDatabase.delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private long shortcutId(ContentValues shortcut) {
        try (Cursor cursor = mDatabase.query(SHORTCUTS, new String[]{"id"}, "uri = ?",
                new String[]{shortcut.getAsString("uri")}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return mDatabase.insert(SHORTCUTS, null, shortcut);
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!SHORTCUTS.equals(table) && !"favourites".equals(table) && !"recent".equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}

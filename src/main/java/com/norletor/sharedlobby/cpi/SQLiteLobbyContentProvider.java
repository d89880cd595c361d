/*
 * Serves lobby entries, their metadata and a settings table from SQLite, opening a
 * LobbySQLiteStore and its writable database on first use rather than at construction. Each query,
 * insert, update and delete call begins with lazyDbInit, so a failed open is retried on the next
 * call. URI match codes choose the path: 2 is the entry collection, 6 a single entry by trailing
 * ID, 7 the settings table and 8 a named metadata field of an entry. Creating an entry turns
 * change notifications off until onContentTransfered turns them back on. FileObservers on entry
 * directories report file modifications as updates of the observed URI.
 */
package com.norletor.sharedlobby.cpi;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.FileObserver;
import android.util.Log;

import com.norletor.iq.featureflags.SMARTUserHandle;
import com.norletor.sharedlobby.db.DateBasedGroupingCursorWrapper;
import com.norletor.sharedlobby.db.LobbySQLiteStore;
import com.norletor.sharedlobby.db.WBDbMigration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteLobbyContentProvider extends BaseLobbyContentProvider {
    private static final String TAG = SQLiteLobbyContentProvider.class.getSimpleName();

    /**
     * Null until lazyDbInit succeeds, and set back to null when opening fails.
     */
    protected LobbySQLiteStore store;

    /**
     * Writable database taken from store; used directly only for the settings table.
     */
    protected SQLiteDatabase db;


    /**
     * Keyed by the parent directory of the observed file, so each directory has at most one
     * observer and the latest URI registered for it wins.
     */
    private Map<String, FileObserver> observers = new HashMap<String, FileObserver>();

    /**
     * Does nothing once store is set, so it is cheap to call from every entry point. Any
     * exception, including the failed-migration one, leaves both fields null so the next call
     * tries again.
     */
    private void lazyDbInit() {
        if (store == null) {
            // For the default user the db has to be migrated to shared storage first.
            try{
                // Migration runs before the store is built, so the default user never opens the
                // database at its old location.
                if (SMARTUserHandle.isDefaultUser() && !WBDbMigration.migrate(getContext())) {
                    throw new IllegalStateException("kappWhiteboard db should be moved to shared storage");
                }
                store = new LobbySQLiteStore(getContext());
                // An existing db handle is kept rather than replaced.
                if (db == null) {
                    db = store.getWritableDatabase();
                }
            } catch (Exception e) {
                // Can't create the database at the moment; retried on next access.
                Log.e(TAG, "Cannot create db this time!", e);
                store = null;
                db = null;
            }
        }
    }

    protected Cursor wrapEntryCursor(Cursor cursor) {
        lazyDbInit();
        return new DateBasedGroupingCursorWrapper(getContext(), cursor);
    }

    @Override
    protected Cursor buildEntryCursor(String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder) {

        lazyDbInit();
        // Rows come from the store unwrapped and are grouped by date in wrapEntryCursor.
        Cursor cursor = store.queryEntries(projection, selection, selectionArgs, sortOrder);
        Log.d(TAG, "Date based grouping cursor wrapper");
        return wrapEntryCursor(cursor);
    }

    @Override
    protected Cursor buildEntriesCursor(String[] projection) {
        lazyDbInit();
        return store.queryEntriesMetadata(projection);
    }

    @Override
    protected File getFileForEntry(long entryID, String filename, boolean forWrite) {
        lazyDbInit();
        // Write paths and read paths are resolved separately by the store.
        if (forWrite) {
            return store.writePathFromID(entryID, filename);
        }
        return store.readPathFromID(entryID, filename);
    }


    @Override
    public void shutdown() {
        // Stops all observers, but the map keeps them.
        for (FileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        super.shutdown();
    }

    @Override
    public boolean onCreate() {
        boolean ret = super.onCreate();
        lazyDbInit();
        return ret;
    }

    @Override
    protected void startObserving(final Uri uri, File path) {
        // The parent directory is watched, not the file, so a MODIFY of any file there triggers
        // onUpdate for this uri. sub_path is the file name relative to that directory.
        FileObserver observer = new FileObserver(path.getParent(), FileObserver.MODIFY) {
            @Override
            public void onEvent(int event, String sub_path) {
                Log.d(TAG, "Path: " + sub_path + ", Event: " + event);
                if (event == MODIFY) {
                    Log.d(TAG, "File updated: " + sub_path + " notifying: " + uri);
                    onUpdate(uri);
                }
            }
        };
        // The earlier observer for the same directory is stopped before being replaced, so events
        // are not reported twice.
        FileObserver previous = observers.get(path.getParent());
        if (previous != null) {
            previous.stopWatching();
        }
        observer.startWatching();
        observers.put(path.getParent(), observer);
    }

    @Override
    protected void stopObserving(Uri uri, File path) {
        // The observer is stopped but stays in the map, so shutdown calls stopWatching on it
        // again.
        FileObserver observer = observers.get(path.getParent());
        if (observer == null) {
            return;
        }
        observer.stopWatching();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        lazyDbInit();
        Log.d(TAG, "query: " + uri);

        int match = matcher.match(uri);
        // Metadata requests are answered here; every other code goes to the base class.
        if (match == 8) {
            return buildMetadataCursor(uri, projection, selection, selectionArgs, sortOrder);
        }

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void moveContentTransferToContent(long entryId) {
        lazyDbInit();
        store.moveContentTransferToContent(entryId);
    }

    @Override
    protected void onContentTransfered() {
        // Undoes the disableNotifications done when an entry is created in insert.
        enableNotifications();
    }

    private Cursor buildMetadataCursor(Uri uri, String[] projection,
                                       String selection, String[] selectionArgs, String sortOrder) {
        // Offset 1 takes the second-to-last segment: for path a/42/b the segments have size 3, so
        // index 3 - 2 = 1 gives 42.
        long entryID = getIDFromUri(uri, 1);
        String field = LobbyContentProviderUtils.parseMetadataFieldName(selection, selectionArgs);
        // A null cursor means no field name could be parsed, while an empty cursor means the field
        // has no stored value.
        if (field == null) {
            // Only support requesting fields by name
            return null;
        }
        String[] columns = { "value" };
        MatrixCursor cursor = new MatrixCursor(columns);

        String value = store.readMetadata(entryID, field);

        if (value != null) {
            cursor.addRow(new Object[] { value });
        }
        return cursor;
    }

    @Override
    protected Cursor queryByID(long path) {
        lazyDbInit();
        // For the default user a closed handle is reopened by closing the store and asking it
        // again for a writable database.
        if (SMARTUserHandle.isDefaultUser() && !db.isOpen()) {
            store.close();
            db = store.getWritableDatabase();
        }
        return wrapEntryCursor(store.queryEntry(path));
    }

    @Override
    protected Cursor buildSettingsCursor(String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        lazyDbInit();
        // Settings rows are read straight from the "settings" table, with no grouping or having
        // clause.
        return db.query("settings", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        lazyDbInit();
        Log.d(TAG, "insert: " + uri + " Content: " + values);
        final int match = matcher.match(uri);
        if (match == 2) {
            // Notifications stay off while the new entry's content is transferred. The returned
            // URI appends the new ID, so inserting at .../entries with ID 15 gives .../entries/15.
            disableNotifications();
            long entryId = store.createEntry(values);
            Uri retUri = uri.buildUpon().appendPath(Long.toString(entryId)).build();
            onUpdate(retUri);
            return retUri;
        } else if (match == 7) {
            db.insert("settings", null, values);
            // Saving the RetentionPolicyDays setting also purges entries at once, using its value
            // as the interval.
            if (values.getAsString("name").equals("RetentionPolicyDays")) {
                removeStaleEntries(values.getAsInteger("value"));
            }
            return null;
        } else if (match == 8) {
            long entryID = getIDFromUri(uri, 1);
            String field = values.getAsString("name");
            if (field == null) {
                return null;
            }
            // A missing "value" stores null for the field.
            store.writeMetadata(entryID, field, values.getAsString("value"));
            // The field name is appended unencoded to the metadata URI.
            return uri.buildUpon().appendEncodedPath(field).build();
        } else {
            return null;
        }
    }

    private void removeStaleEntries(int scanInterval) {
        // Receives the RetentionPolicyDays value from insert or update.
        store.deleteStaleEntries(scanInterval);
    }

    private int deleteEntry(long entryID) {
        return store.deleteEntry(entryID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        lazyDbInit();
        Log.d(TAG, "Delete: " + uri + " selection: " + selection + " Args: " + selectionArgs);
        final int match = matcher.match(uri);
        if (match == 6) {
            long id = ContentUris.parseId(uri);
            int rows = deleteEntry(id);
            Log.d(TAG, "Deleted: " + rows + " entries.");
            // Observers are notified only when the store deleted at least one row.
            if (rows > 0) {
                Log.d(TAG, "Notifying deletion of entry: " + uri);
                onUpdate(uri);
            }
            return rows;
        } else if (match == 8) {
            long entryID = getIDFromUri(uri, 1);
            String field = LobbyContentProviderUtils.parseMetadataFieldName(selection, selectionArgs);
            if (field == null) {
                return 0;
            }
            // Deleting metadata is done by writing null, and the store's return value is passed
            // through as the row count.
            return store.writeMetadata(entryID, field, null);
        } else if (match == 2) {
            // The count is taken before deleting, because the same selection would match nothing
            // afterwards.
            int rows = countEntries(selection, selectionArgs);
            deleteEntries(selection, selectionArgs);
            onUpdate(uri);
            return rows;
        }
        return 0;
    }

    private int countEntries(String selection, String[] selectionArgs) {
        Cursor cursor = store.queryEntries(null, selection, selectionArgs, null);
        try {
            // A result without an _id column counts as 0, consistent with deleteEntries deleting
            // nothing in that case.
            return cursor.getColumnIndex("_id") < 0 ? 0 : cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Delete multiple entries using a key-matching selection and its arguments.
     * @param selection The selection key-matchers.
     * @param selectionArgs Arguments for the matches.
     */
    private void deleteEntries(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = store.queryEntries(null, selection, selectionArgs, null);
            int colId = cursor.getColumnIndex("_id");
            // The check stops the loop below from reading column -1.
            if (colId < 0) {
                // Without an _id column no entries can be deleted.
                return;
            }
            // Entries are deleted one at a time by ID so the store handles each entry itself.
            // moveToFirst returns false on an empty result and the loop is skipped.
            for (boolean valid = cursor.moveToFirst(); valid; valid = cursor.moveToNext()) {
                long entryID = cursor.getLong(colId);
                store.deleteEntry(entryID);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void updateLastModified(Uri uri) {
        // The ID is the last path segment of the entry URI.
        long id = ContentUris.parseId(uri);
        lazyDbInit();
        store.updateLastModified(id, System.currentTimeMillis());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        lazyDbInit();
        Log.d(TAG, "update: " + uri + " values: " + values + " selection: " + selection
                + " Args: " + selectionArgs);

        final int match = matcher.match(uri);
        if (match == 6) {
            long id = ContentUris.parseId(uri);
            // autosaveAction is a command, not a column, so it is removed before the remaining
            // values reach the store.
            if (values.containsKey("autosaveAction")) {
                int action = values.getAsInteger("autosaveAction");
                Log.d(TAG, "Autosave action specified: " + action);
                values.remove("autosaveAction");
                executeAutosaveAction(id, action);
                // No other values to update: report one updated row.
                if (values.size() == 0) {
                    onUpdate(uri);
                    return 1;
                }
            }

            // Likewise removed and sent to the store's content-transfer size instead of the entry
            // row.
            if(values.containsKey("ExpectedContentSize")) {
                int contentSize = values.getAsInteger("ExpectedContentSize");
                Log.d(TAG, "Updating expected content size: " + contentSize);
                values.remove("ExpectedContentSize");
                store.setExpectedContentTransferSize(id, contentSize);
            }


            // Listeners are notified even when zero rows change.
            int rows = store.updateWithClientSpecifiableModifiedTime(id, values);
            onUpdate(uri);
            Log.d(TAG, "Updated: " + rows + " entries.");
            return rows;

        } else if (match == 7) {
            // Stale entries are purged before the settings row is rewritten. The row is matched by
            // its name value.
            if (values.getAsString("name").equals("RetentionPolicyDays")) {
                removeStaleEntries(values.getAsInteger("value"));
            }
            return db.update("settings", values, "name= ?",
                    new String[] { values.getAsString("name") });
        } else if (match == 8) {
            long entryID = getIDFromUri(uri, 1);
            String field = LobbyContentProviderUtils.parseMetadataFieldName(selection, selectionArgs);
            if (field == null) {
                return 0;
            }
            return store.writeMetadata(entryID, field, values.getAsString("value"));
        } else {
            return 0;
        }

    }

    /**
     * offset counts back from the end of the path: 0 is the last segment, 1 the one before it.
     */
    private long getIDFromUri(Uri uri, int offset) {
        List<String> segments = uri.getPathSegments();
        long entryID = Long.parseLong(segments.get(segments.size() - (offset + 1)));
        return entryID;
    }

    private void executeAutosaveAction(long entryId, int action) {
        // 1 = begin, 2 = commit, 3 = revert
        switch (action) {
            // Codes other than 1 to 3 are ignored without error.
            case 1:
                store.beginAutosaveEntry(entryId);
                break;
            case 2:
                store.commitAutosaveEntry(entryId);
                break;
            case 3:
                store.revertAutosaveEntry(entryId);
                break;
            default:
                break;
        }
    }
}

/*
 * Serves lobby entries from a LobbySQLiteStore: entry rows and the settings table live in its
 * database, and each entry's content, thumbnail and named files are reached through store paths
 * keyed by the entry id. Queries wrap store cursors in a grouping cursor wrapper and build entries
 * through two overridable factory methods. Entry writes call back into the outer class, which
 * stamps a modification time, re-reads the entry and passes it to the single registered listener.
 * Saving the retention setting also purges stale entries at once.
 */
package com.norletor.sharedlobby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.iq.featureflags.SMARTUserHandle;
import com.norletor.sharedlobby.GroupingType;
import com.norletor.sharedlobby.Lobby;
import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.LobbyEntryListener;
import com.norletor.sharedlobby.LobbyFilter;
import com.norletor.sharedlobby.LobbySource;
import com.norletor.sharedlobby.util.CloseNotifyingFileOutputStream;
import com.norletor.sharedlobby.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SQLiteBackedLobby implements Lobby, LobbySource {
    private static final String TAG = "SQLiteBackedLobby";
    private static final String SETTING_RETENTION_POLICY_DAYS = "RetentionPolicyDays";
    /**
     * Returned by getRetentionPolicyDays when no settings row or value column can be read.
     */
    protected static final int RETENTION_POLICY_DEFAULT = -1;

    /**
     * Takes a caller-supplied store and goes through the private constructor, so no database
     * migration runs.
     */
    static SQLiteBackedLobby createForTesting(
            Context context,
            SQLiteBackedLobby.Delegate delegate,
            LobbySQLiteStore store
    ) { return new SQLiteBackedLobby(context, delegate, store); }

    private SQLiteBackedLobby(
            Context context,
            Delegate delegate,
            LobbySQLiteStore store
    ) {
        this.context = context;
        this.delegate = delegate;
        this.store = store;
        // Kept open for direct work on the settings and entries tables, alongside the store's own
        // calls.
        this.db = this.store.getWritableDatabase();
    }

    /**
     * Receives entries passed to openEntry; when none is set, openEntry does nothing.
     */
    public interface Delegate {
        void openEntry(LobbyEntry entry);
    }

    protected final Context context;
    protected LobbySQLiteStore store;
    protected static final String FILES_ID = "files";
    protected static final String THUMBNAIL_ID = "thumbnail";

    /**
     * Raw SQL selection that queryItemList hands to store.queryEntries, so it also limits what
     * deleteAllEntries walks.
     */
    protected String selection;
    private final Delegate delegate;
    protected SQLiteDatabase db;
    /**
     * One listener slot: registering replaces whichever listener was there before.
     */
    protected LobbyEntryListener listener;

    public SQLiteBackedLobby(
            Context context,
            Delegate delegateIn
    ) {
        this.context = context;
        this.delegate = delegateIn;
        // Runs before the store is built, so the store opens its database only after the move
        // attempt; its result is not checked.
        if (SMARTUserHandle.isDefaultUser()) {
            // Migrate the lobby db to a new place only once, and only from default user.
            WBDbMigration.migrate(context);
        }
        this.store = new LobbySQLiteStore(context);
        db = store.getWritableDatabase();
    }

    /**
     * Entry whose mutations go to the store by id; the setters persist first and then update the
     * in-memory field, even when no row changed.
     */
    protected class SQLiteBackedCursorLobbyEntry extends CursorLobbyEntry implements LobbyEntry {

        public SQLiteBackedCursorLobbyEntry(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void setDescription(String desc) {
            ContentValues values = new ContentValues();
            // ShortDesc is also the column NameBasedGroupingCursorWrapper builds its group labels
            // from.
            values.put("ShortDesc", desc);
            SQLiteBackedLobby.this.update(id, values);
            description = desc;
        }

        @Override
        public void setPath(String path) {
            ContentValues values = new ContentValues();
            values .put("PATH", path);
            SQLiteBackedLobby.this.update(id, values);
            this.path = path;
        }

        /**
         * Returns false on any IOException; the last-modified stamp and listener call happen only
         * when the output stream is closed.
         */
        @Override public boolean writeContent(InputStream inStream) {
            try {
                CloseNotifyingFileOutputStream outStream =
                        new CloseNotifyingFileOutputStream(store.writePathFromID(id, "content"));
                outStream.setListener(new CloseNotifyingFileOutputStream.Listener() {
                    @Override
                    public void streamClosed() {
                        updateLastModified(id);
                    }
                });
                StreamUtils.transferStream(inStream, outStream);
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        /**
         * Same close-triggered timestamp as writeContent, but the bytes go to the thumbnail path.
         */
        @Override public boolean writeThumbnail(InputStream inStream) {
            try {
                CloseNotifyingFileOutputStream outStream =
                        new CloseNotifyingFileOutputStream(store.writePathFromID(id, THUMBNAIL_ID));
                outStream.setListener(new CloseNotifyingFileOutputStream.Listener() {
                    @Override public void streamClosed() {
                        updateLastModified(id);
                    }
                });
                StreamUtils.transferStream(inStream, outStream);
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        /**
         * Reports true whatever the store did with the id.
         */
        @Override public boolean delete() {
            SQLiteBackedLobby.this.deleteEntry(id);
            return true;
        }

        @Override public InputStream getThumbnailStream() throws FileNotFoundException {
            return new FileInputStream(store.readPathFromID(id, THUMBNAIL_ID));
        }

        @Override public InputStream getFileStream(String name) throws IOException {
            // A name with a ".." segment, such as "a/../b", is refused as not found before any
            // path is built; "a..b" is allowed.
            if (hasParentReference(name)) {
                throw new FileNotFoundException(name);
            }
            return new FileInputStream(store.readPathFromID(id, FILES_ID + File.separator + name));
        }

        @Override public InputStream getContent() throws IOException {
            return new FileInputStream(store.readPathFromID(id, "content"));
        }

        /**
         * A plain stream with no close listener, so writing here sets no modification time; append
         * true extends the existing content.
         */
        @Override public OutputStream continueContent(boolean append) throws IOException {
            return new FileOutputStream(store.writePathFromID(id, "content"), append);
        }

        @Override public OutputStream writeContent(Integer expectedSize) throws IOException {
            // The expected size is recorded before the stream opens. Bytes land in
            // content.transfer, and the store moves them to content only when the stream is
            // closed.
            store.setExpectedContentTransferSize(id, expectedSize);
            CloseNotifyingFileOutputStream outStream =
                    new CloseNotifyingFileOutputStream(store.writePathFromID(id, "content.transfer"));
            outStream.setListener(new CloseNotifyingFileOutputStream.Listener() {
                @Override public void streamClosed() {
                    store.moveContentTransferToContent(id);
                }
            });
            return outStream;
        }

        /**
         * Reports true whatever the store did.
         */
        @Override public boolean beginAutosave() {
            store.beginAutosaveEntry(id);
            return true;
        }

        @Override public boolean isAutosave() {
            return store.isAutosaveEntry(id);
        }

        @Override public void commitAutosave() {
            store.commitAutosaveEntry(id);
        }

        @Override public void revertAutosave() {
            store.revertAutosaveEntry(id);
        }

        @Override public void writeMetadata(String key, String value) {
            store.writeMetadata(id, key, value);
        }

        @Override public String readMetadata(String key) {
            return store.readMetadata(id, key);
        }

        @Override public int getContentProgress() {
            return store.getContentProgress(id);
        }

        /**
         * Same ".." rule as getFileStream, but it returns false instead of throwing; files are
         * stored under the files directory of the entry.
         */
        @Override
        public boolean writeStreamToFile(InputStream inputStream, String fileName) {
            if (hasParentReference(fileName)) {
                return false;
            }
            try {
                String path = FILES_ID + File.separator + fileName;
                CloseNotifyingFileOutputStream outStream =
                        new CloseNotifyingFileOutputStream(store.writePathFromID(id, path));
                outStream.setListener(new CloseNotifyingFileOutputStream.Listener() {
                    @Override
                    public void streamClosed() {
                        updateLastModified(id);
                    }
                });
                StreamUtils.transferStream(inputStream, outStream);
            } catch (IOException e) {
                return false;
            }
            return true;
        }

    }

    /**
     * Reads every row into a list up front and closes the cursor in the constructor, even if
     * building an entry throws.
     */
    protected class CursorWrapperEntryIterator implements Iterator<LobbyEntry> {
        ArrayList<LobbyEntry> entries = null;
        int i = 0;

        public CursorWrapperEntryIterator(Context context, Cursor cursor) {
            entries = new ArrayList<LobbyEntry>();
            entries.ensureCapacity(cursor.getCount());
            try {
                for (boolean hasItem = cursor.moveToFirst();
                     hasItem;
                     hasItem = cursor.moveToNext()) {
                    entries.add(createLobbyEntry(context, cursor));
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public boolean hasNext() {
            return i < entries.size();
        }

        /**
         * Returns null rather than throwing once the list is used up.
         */
        public LobbyEntry next() {
            if (!hasNext()) {
                return null;
            }

            return entries.get(i++);
        }

        /**
         * Removes the last returned entry from the in-memory list only; the store keeps it.
         */
        public void remove() {
            entries.remove(--i);
        }
    }

    /**
     * Splits on both slash and backslash. "files\..\x" gives segments files, .. and x and returns
     * true; null returns false.
     */
    private static boolean hasParentReference(String name) {
        if (name == null) {
            return false;
        }
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the date before notifying, so the entry that notifyChangeListener re-reads carries
     * the new value.
     */
    protected void updateLastModified(long id, long date) {
        store.updateLastModified(id, date);
        notifyChangeListener(id);
    }

    protected void updateLastModified(long id) {
        long date = System.currentTimeMillis();
        updateLastModified(id, date);
    }

    /**
     * Re-queries the entry so the listener gets current data; if the row is gone, queryEntry
     * returns null and nothing is sent.
     */
    private void notifyChangeListener(long id) {
        if (listener != null) {
            Log.d(TAG, "Notifying change in item: " + id);
            LobbyEntry item = queryEntry(id);
            if (item == null) {
                Log.d(TAG, "Notify change listener for null entry.  Not notifying.");
            } else {
                listener.entryUpdated(item, LobbyEntryListener.UpdatedField.FullEntry);
            }
        }
    }

    /**
     * Overridable factory; a subclass may return another GroupingCursorWrapper, such as
     * NameBasedGroupingCursorWrapper.
     */
    protected GroupingCursorWrapper createGroupingCursorWrapper(Context context, Cursor cursor) {
        return new GroupingCursorWrapper(context, cursor);
    }

    protected SQLiteBackedCursorLobbyEntry createLobbyEntry(Context context, Cursor cursor) {
        return new SQLiteBackedCursorLobbyEntry(context, cursor);
    }

    public void setSelection(String sql) {
        selection = sql;
    }

    @Override
    public LobbyEntry createEntry() {
        // The overloads fill in defaults step by step: no description, no source, expected size 0.
        return createEntry(null, 0);
    }

    @Override
    public LobbyEntry createEntry(String description) {
        return createEntry(description, 0);
    }

    @Override
    public LobbyEntry createEntry(String description, long expectedContentSize) {
        return createEntry(description, null, expectedContentSize);
    }

    @Override
    public LobbyEntry createEntry(String description, String source, long expectedContentSize) {
        // The store inserts the row, then it is read back so the caller gets a cursor-built entry,
        // or null if the read finds nothing.
        long id = store.createEntry(description, source, expectedContentSize);
        return queryEntry(id);
    }

    @Override
    public void setRetentionPolicyDays(int numberOfDays) {
        ContentValues values = new ContentValues();
        values.put("name", SETTING_RETENTION_POLICY_DAYS);
        values.put("value", numberOfDays);
        String whereClause = "name= ?";
        String [] whereArgs = new String [] { SETTING_RETENTION_POLICY_DAYS };
        // Upsert: update the existing row first, and insert only when no row matched the name.
        int numRowsAffected = db.update("settings", values, whereClause, whereArgs);
        if (numRowsAffected == 0) {
            db.insert("settings", null, values);
        }
        // Applying the policy purges right away, using the days just saved.
        removeStaleEntries(numberOfDays);
    }

    private void removeStaleEntries(int numberOfDays) {
        store.deleteStaleEntries(numberOfDays);
    }

    @Override
    public int getRetentionPolicyDays() {
        Cursor cur = null;
        try {
            String whereClause = "name= ?";
            String [] whereArgs = new String [] { SETTING_RETENTION_POLICY_DAYS };
            cur = db.query("settings",
                    new String [] { "value" }, whereClause, whereArgs, null, null, null);
            // No cursor, no row, or no value column each fall back to -1.
            if (cur == null) { return RETENTION_POLICY_DEFAULT; }

            if (!cur.moveToFirst()) {   return RETENTION_POLICY_DEFAULT; }
            int policyDaysIndex = cur.getColumnIndex("value");
            if (policyDaysIndex < 0) { return RETENTION_POLICY_DEFAULT; }

            return cur.getInt(policyDaysIndex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public int queryEntryCount() {
        Cursor cur = null;
        try {
            cur = db.query("entries",
                    new String [] {"count(*) AS count" }, null, null, null, null, null);
            if (cur == null) { return 0; }

            if (!cur.moveToFirst()) { return 0; }

            return cur.getInt(0);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public void deleteEntry(long id) {
        // Delegates to the store without notifying the listener.
        store.deleteEntry(id);
    }

    @Override
    public void deleteAllEntries() {
        // The walk follows the current selection, so only matching entries go through
        // store.deleteEntry; the raw delete below then clears every row of the table.
        Iterator<LobbyEntry> iter = queryItemList(null);
        while (iter.hasNext()) {
            LobbyEntry item = iter.next();
            store.deleteEntry(item.getID());
        }
        db.delete("entries", null, null);
    }

    @Override
    public Iterator<LobbyEntry> queryItemList(LobbyFilter filter) {
        // Rows come from the selection field, and the grouping wrapper is what each entry is built
        // from.
        Cursor cur = store.queryEntries(null, selection, null, null);
        return new CursorWrapperEntryIterator(context, createGroupingCursorWrapper(context, cur));
    }

    @Override
    public Iterator<LobbyEntry> queryItemList(LobbyFilter filter, GroupingType group) {
        // The grouping type is ignored
        return queryItemList(filter);
    }

    @Override
    public Iterator<String> querySubDirectories(String path) {
        // Normalizes to a trailing slash: null or empty becomes "", and "docs" becomes "docs/".
        path = TextUtils.isEmpty(path) ?
                "" : path.endsWith("/") ?
                path : path + "/";
        // SQLite appends the wildcard to the bound value, so "docs/" matches "docs/a/b.txt".
        String selection = "Path LIKE ? || '%'";
        String[] selectionArgs = new String[]{ path };
        Cursor cursor = store.queryEntries(new String[]{"Path"}, selection, selectionArgs, null);
        if (cursor == null) {
            return Collections.<String>emptyList().listIterator();
        }
        Set<String> subDirs = new HashSet<>();
        try {
            while (cursor.moveToNext()) {
                String entryPath = cursor.getString(cursor.getColumnIndex("Path"));
                // Strips the prefix and keeps the first segment: with path "docs/", "docs/a/b.txt"
                // yields "a" and "docs/x" yields "x". The set drops duplicates.
                String subDir = entryPath.substring(path.length());
                int slash = subDir.indexOf('/');
                if (slash < 0) {
                    subDirs.add(subDir);
                } else {
                    subDirs.add(subDir.substring(0, slash));
                }
            }
        } finally {
            cursor.close();
        }
        return subDirs.iterator();
    }

    @Override
    public LobbyEntry queryEntry(long id) {
        Cursor cursor = null;
        try {
            cursor = store.queryEntry(id);

            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }

            // The entry is built while the cursor sits on its first row; the cursor is then closed
            // in the finally block.
            return createLobbyEntry(context, createGroupingCursorWrapper(context, cursor));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void openEntry(LobbyEntry entry, Bundle options) {
        // The options bundle is not passed on; only the entry reaches the delegate.
        if (delegate != null) {
            delegate.openEntry(entry);
        }
    }

    @Override
    public void registerChangeListener(LobbyEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregisterChangeListener(LobbyEntryListener listener) {
        // Clears the slot whichever listener is passed in.
        this.listener = null;
    }

    protected boolean update (long id, ContentValues values) {
        // True only when the store reports at least one changed row.
        return store.updateWithModifiedTime(id, values) > 0;
    }

}

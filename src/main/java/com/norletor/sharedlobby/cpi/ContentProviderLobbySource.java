/*
 * Exposes lobby entries stored behind a content provider as a LobbySource, turning delete, query
 * and open requests into ContentResolver calls on URIs under baseUri/entries. The constructor
 * registers one content observer on baseUri and its descendants, and onDestroy has to be called to
 * unregister it. Change notifications arrive on the main thread. The observer turns each one into
 * a listener callback by querying the affected entry again. Query results are copied in full into
 * a list of entries by CursorLobbyIterator, which closes the cursor before iteration begins.
 */
package com.norletor.sharedlobby.cpi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.sharedlobby.GroupingType;
import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.LobbyEntryListener;
import com.norletor.sharedlobby.LobbyFilter;
import com.norletor.sharedlobby.LobbySource;
import com.norletor.sharedlobby.db.NameBasedGroupingCursorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ContentProviderLobbySource implements LobbySource {

    private static final String TAG = "CPISourceProxy";
    protected final ContentResolver resolver;
    protected Uri baseUri;
    protected Context context;
    /**
     * One observer serves the constructor, onDestroy and listener registration, and it holds at
     * most one listener at a time.
     */
    private final LobbySourceContentObserver observer;

    public ContentProviderLobbySource(Context context, Uri baseUri) {
        super();
        this.resolver = context.getContentResolver();
        this.baseUri = baseUri;
        this.context = context;

        observer = new LobbySourceContentObserver();
        // Passing true for notifyForDescendants lets changes to child URIs such as
        // entries/7/thumbnail reach the observer, not only changes to baseUri itself.
        resolver.registerContentObserver(baseUri, true, observer);
    }

    /**
     * Call this once the source is no longer used; until then the resolver keeps the observer
     * registered.
     */
    public void onDestroy() {
        resolver.unregisterContentObserver(observer);
    }

    @Override
    public void deleteEntry(long id) {
        Uri entryUri = LobbyContentProviderUtils.entryUriFromBaseUri(baseUri, id);

        // With a null selection, the provider gets only the entry URI, so the row is identified by
        // the id path segment.
        resolver.delete(entryUri, null, null);
    }

    @Override
    public void deleteAllEntries() {
        Uri entriesUri = baseUri.buildUpon().appendPath("entries").build();
        resolver.delete(entriesUri, null, null);
    }

    /**
     * Returns the first row of the entry URI as a ContentProviderCursorLobbyEntry. Returns null
     * when the resolver gives no cursor or the cursor is empty. The entry is built while the
     * cursor is on its first row, and the cursor is closed right after.
     */
    public LobbyEntry queryItem(long itemID) {
        Log.v(TAG, "queryItem(" + itemID +")");

        Uri entryUri = LobbyContentProviderUtils.entryUriFromBaseUri(baseUri, itemID);
        Cursor cursor = resolver.query(entryUri, null, null, null, null);
        LobbyEntry entry = null;
        if (cursor == null) {
            Log.d(TAG, "NULL cursor returned.");
            return null;
        }
        if (cursor.moveToFirst()) {
            entry = new ContentProviderCursorLobbyEntry(this.context, cursor, this.baseUri);
        }
        cursor.close();

        return entry;
    }

    @Override
    public Iterator<LobbyEntry> queryItemList(LobbyFilter filter) {
        Uri entriesUri = baseUri.buildUpon().appendPath("entries").build();

        String selection = null;
        String queryArgs[] = null;

        // Builds a one-parameter selection. For criterion "Path" and value "a", EXACT gives "Path=
        // ?", and STARTS_WITH gives "Path LIKE ? || '%'", which matches "a%". Any other behavior
        // matches "%a%". The value is bound through queryArgs, while the criterion is placed into
        // the text as given.
        if (filter != null) {
            String filterCriterion = filter.getCriterion();
            String filterValue = filter.getValue();

            if (filter.getMatchingBehavior() == LobbyFilter.MatchingBehavior.EXACT) {
                selection = filterCriterion + "= ?";
            } else if (filter.getMatchingBehavior() == LobbyFilter.MatchingBehavior.STARTS_WITH) {
                selection = filterCriterion + " LIKE ? || '%'";
            } else {
                selection = filterCriterion + " LIKE '%' || ? || '%'";
            }

            queryArgs = new String[] { filterValue };
        }

        // Without a filter the selection is null and every entry is returned; the null sort order
        // leaves row order to the provider.
        Cursor cursor = resolver.query(entriesUri, null, selection, queryArgs, null);
        if (cursor == null) {
            Log.d(TAG, "NULL cursor returned.");
            return null;
        }

        return new CursorLobbyIterator(this.context, cursor, this.baseUri);
    }

    @Override
    public Iterator<LobbyEntry> queryItemList(LobbyFilter filter, GroupingType groupingType) {
        // Null and DEFAULT grouping both fall back to the ungrouped query, which passes no sort
        // order.
        if (groupingType == null || groupingType == GroupingType.DEFAULT) {
            return queryItemList(filter);
        }

        Uri entriesUri = baseUri.buildUpon().appendPath("entries").build();

        String selection = null;
        String queryArgs[] = null;

        if (filter != null) {
            String filterCriterion = filter.getCriterion();
            String filterValue = filter.getValue();

            if (filter.getMatchingBehavior() == LobbyFilter.MatchingBehavior.EXACT) {
                selection = filterCriterion + "= ?";
            } else if (filter.getMatchingBehavior() == LobbyFilter.MatchingBehavior.STARTS_WITH) {
                selection = filterCriterion + " LIKE ? || '%'";
            } else {
                selection = filterCriterion + " LIKE '%' || ? || '%'";
            }

            queryArgs = new String[] { filterValue };
        }

        // A case-insensitive sort on the short description, so "apple" comes before "Banana" when
        // the rows reach NameBasedGroupingCursorWrapper.
        String sortClause = LobbyContentProviderContract.COLUMN_SHORT_DESC + " COLLATE NOCASE";

        Cursor cursor = resolver.query(entriesUri, null, selection, queryArgs, sortClause);
        NameBasedGroupingCursorWrapper wrappedCursor = new NameBasedGroupingCursorWrapper(this.context, cursor);

        if (cursor == null) {
            Log.d(TAG, "NULL cursor returned.");
            return null;
        }

        return new CursorLobbyIterator(this.context, wrappedCursor, this.baseUri);
    }

    /**
     * Lists the immediate child names under supplierPath. It takes the distinct Path values that
     * begin with that prefix, strips the prefix and keeps the text up to the next slash.
     */
    @Override
    public Iterator<String> querySubDirectories(String supplierPath) {
        // Makes the prefix end with a slash, so "docs" becomes "docs/". A null or empty prefix
        // stands for the root and matches every path.
        if (TextUtils.isEmpty(supplierPath)) {
            supplierPath = "";
        } else if (!supplierPath.endsWith("/")) {
            supplierPath = supplierPath + "/";
        }

        Uri entriesUri = this.baseUri.buildUpon().appendPath("entries").build();

        // The DISTINCT placed inside the projection column asks the provider for each path only
        // once. Names that repeat after trimming collapse in the HashSet below.
        String[] projection = new String[] {
                "DISTINCT " + LobbyContentProviderContract.COLUMN_PATH
        };
        String selection = LobbyContentProviderContract.COLUMN_PATH + " LIKE ? || '%'";
        String[] queryParams = new String[] { supplierPath };
        Cursor cursor = this.resolver.query(entriesUri, projection, selection, queryParams, null);
        if (cursor == null) {
            return Collections.emptyListIterator();
        }

        Set<String> paths = new HashSet<String>();
        try {
            while (cursor.moveToNext()) {
                int pathColumn = cursor.getColumnIndex(LobbyContentProviderContract.COLUMN_PATH);
                String path = cursor.getString(pathColumn);
                // Example: with prefix "docs/", the path "docs/a/b" becomes "a/b" and yields "a",
                // and the path "docs/x" yields "x".
                path = path.substring(supplierPath.length());

                int firstSlash = path.indexOf('/');
                if (firstSlash < 0) {
                    paths.add(path);
                } else {
                    paths.add(path.substring(0, firstSlash));
                }
            }
        } finally {
            cursor.close();
        }

        // HashSet order is unspecified, so the names come back unsorted. A cursor with no rows
        // gives an empty iterator.
        return paths.iterator();
    }

    @Override
    public void openEntry(LobbyEntry entry, Bundle options) {
        ContentProviderCursorLobbyEntry contentProviderEntry =
                (ContentProviderCursorLobbyEntry) entry;
        Log.d(TAG, "open: " + contentProviderEntry.getGroupName() + " -- " + contentProviderEntry.getDescription() + " " + contentProviderEntry.getURI());

        final Intent intent = new Intent(Intent.ACTION_VIEW, contentProviderEntry.getContentURI());

        Log.d(TAG, "Intent: " + intent);
        Log.d(TAG, "Options specified: " + options);

        context.startActivity(intent, options);
    }

    @Override
    public void registerChangeListener(LobbyEntryListener listener) {
        // Replaces any listener set before, so only the latest one gets callbacks.
        this.observer.setListener(listener);
    }

    @Override
    public void unregisterChangeListener(LobbyEntryListener listener) {
        // @todo handle multiple listeners.
        this.observer.setListener(null);
    }

    /**
     * The handler is bound to the main looper, so onChange, including the queryItem call inside
     * it, runs on the main thread.
     */
    private class LobbySourceContentObserver extends ContentObserver {
        private LobbyEntryListener listener;

        public LobbySourceContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        public void setListener(LobbyEntryListener listener) {
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The single-argument callback is routed to the two-argument form with a null URI,
            // which counts as a change to the whole entry set.
            onChange(selfChange, null);
        }

        /**
         * Classifies a URI by its last path segment. "content.transfer" gives ContentProgress,
         * "content" gives Content and "thumbnail" gives Thumbnail. Anything else, such as
         * entries/7, gives FullEntry.
         */
        protected LobbyEntryListener.UpdatedField findUpdatedField(Uri uri) {
            if (LobbyContentProviderUtils.isContentTransferURI(uri)) {
                return LobbyEntryListener.UpdatedField.ContentProgress;
            } else if (LobbyContentProviderUtils.isContentURI(uri)) {
                return LobbyEntryListener.UpdatedField.Content;
            } else if (LobbyContentProviderUtils.isThumbnailURI(uri)) {
                return LobbyEntryListener.UpdatedField.Thumbnail;
            } else {
                return LobbyEntryListener.UpdatedField.FullEntry;
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange: " + selfChange + " URI: " + uri);

            // With no listener set, notifications are dropped before any query is made.
            if (listener == null) {
                return;
            }

            // If the uri is the base uri, we should call entriesUpdated
            if (uri == null || ContentProviderLobbySource.this.baseUri.toString().equals(uri.toString())) {
                listener.entriesUpdated();
                return;
            }

            // Find the entry that was changed by extracting the entry
            // ID from the URI.  Then, call either entryUpdated() or
            // entryDeleted(), depending on if the entry still exists.
            Long id = LobbyContentProviderUtils.findParentEntryID(ContentProviderLobbySource.this.baseUri, uri);
            if (id == null) {
                Log.d(TAG, "Unable to find entry id from changed URI: " + uri);
                return;
            }
            // Querying again tells an update from a deletion: if the row is missing, the entry is
            // reported as deleted.
            LobbyEntry entry = queryItem(id);
            if (entry != null) {
                LobbyEntryListener.UpdatedField field = findUpdatedField(uri);
                Log.d(TAG, "Calling listener entry updated: " + id + " Field: " + field);
                listener.entryUpdated(entry, field);
            } else {
                Log.d(TAG, "Calling listener entry deleted: " + id);
                listener.entryDeleted(id);
            }

        }
    }

    /**
     * Snapshot iterator: the constructor copies every row into a list, so the cursor is closed
     * before iteration starts and later provider changes are not seen.
     */
    protected static class CursorLobbyIterator implements Iterator<LobbyEntry> {
        ArrayList<LobbyEntry> entries = null;
        int index = 0;
        private final Uri baseURI;

        public CursorLobbyIterator(Context context, Cursor cursor, Uri baseURI) {
            this.baseURI = baseURI;

            entries = new ArrayList<LobbyEntry>();
            // The row count presizes the list so it does not grow while rows are copied.
            entries.ensureCapacity(cursor.getCount());
            try {
                boolean found = cursor.moveToFirst();
                while (found) {
                    LobbyEntry entry = new ContentProviderCursorLobbyEntry(context, cursor, baseURI);
                    entries.add(entry);

                    found = cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        @Override
        public boolean hasNext() {
            return index < entries.size();
        }

        @Override
        public LobbyEntry next() {
            // Once the list is used up, next returns null instead of throwing
            // NoSuchElementException.
            if (!hasNext()) {
                return null;
            }

            return entries.get(index++);
        }

        @Override
        public void remove() {
            // Removes the last returned element from the list only, not the provider row, and
            // steps the index back so the next element is not skipped.
            entries.remove(--index);
        }
    }
}

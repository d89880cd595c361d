package com.norletor.sharedlobby.cpi;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * This class implements most (all but storage-specific methods)
 * of the actual work of implementing LobbyContentProvider
 */
public abstract class BaseLobbyContentProvider extends ContentProvider {
    private static final String TAG = BaseLobbyContentProvider.class.getSimpleName();

    /**
     * openFile subtracts these lengths from the URI string, so each must match the trailing path
     * exactly.
     */
    protected static final String CONTENT_SUFFIX = "/content";
    protected static final String CONTENT_TRANSFER_SUFFIX = "/content.transfer";
    protected static final String FILES_SUFFIX = "/files";
    protected static final String METADATA_SUFFIX = "/metadata";
    protected static final String THUMBNAIL_SUFFIX = "/thumbnail";

    protected static final String FILTERS_PATH = "filters";
    protected static final String SORT_PATH = "sortCriteria";
    protected static final String ENTRIES_PATH = "entries";
    protected static final String ENTRIES_WITH_APP_SOURCE_PATH = "entries_app";
    /**
     * UriMatcher's # matches one numeric segment, so this is entries/<id>; the per-entry paths
     * below build on it.
     */
    protected static final String ENTRIES_d_PATH = ENTRIES_PATH + "/#";
    protected static final String SETTINGS_PATH = "settings";
    protected static final String ENTRIES_d_CONTENT_PATH = ENTRIES_d_PATH + CONTENT_SUFFIX;
    protected static final String ENTRIES_d_CONTENT_TRANSFER_PATH = ENTRIES_d_PATH + CONTENT_TRANSFER_SUFFIX;
    /**
     * * matches one segment of any text, the file name under files.
     */
    protected static final String ENTRIES_d_FILES = ENTRIES_d_PATH + FILES_SUFFIX + "/*";
    protected static final String ENTRIES_d_THUMBNAIL = ENTRIES_d_PATH + THUMBNAIL_SUFFIX;
    protected static final String ENTRIES_d_METADATA = ENTRIES_d_PATH + METADATA_SUFFIX;

    public static final String BASE_LOBBY_CONTENT_TYPE = "vnd.smart.lobby/";
    /**
     * Codes returned by matcher.match; each must differ from the others and from
     * UriMatcher.NO_MATCH (-1).
     */
    protected final static int ID_FILTERS = 1;
    protected final static int ID_ENTRIES = 2;
    protected final static int ID_CONTENT = 3;
    protected final static int ID_THUMBNAIL = 4;
    protected final static int ID_SORT_CRITERIA = 5;
    protected final static int ID_SINGLE_ENTRY = 6;
    protected final static int ID_SETTINGS = 7;
    protected final static int ID_ENTRY_METADATA = 8;
    protected final static int ID_CONTENT_TRANSFER = 9;
    protected final static int ID_FILES = 10;
    protected final static int ID_ENTRIES_APP_SOURCE = 11;

    /**
     * URIs are only added in onCreate; before that, every match returns NO_MATCH.
     */
    protected final UriMatcher matcher;
    private HandlerThread handlerThread;
    private Handler handler;
    private Uri baseUri;
    /**
     * While false, onUpdate only sets modelUpdated, and enableNotifications later sends one
     * notification for the base URI.
     */
    protected boolean notificationsEnabled = true;
    protected boolean modelUpdated = false;

    public BaseLobbyContentProvider() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        String lBase = getBaseAuthority();
        baseUri = Uri.parse("content://" + lBase);
        matcher.addURI(lBase, FILTERS_PATH, ID_FILTERS);
        matcher.addURI(lBase, SORT_PATH, ID_SORT_CRITERIA);
        matcher.addURI(lBase, ENTRIES_PATH, ID_ENTRIES);
        matcher.addURI(lBase, ENTRIES_WITH_APP_SOURCE_PATH, ID_ENTRIES_APP_SOURCE);
        matcher.addURI(lBase, ENTRIES_d_PATH, ID_SINGLE_ENTRY);
        matcher.addURI(lBase, ENTRIES_d_CONTENT_PATH, ID_CONTENT);
        matcher.addURI(lBase, ENTRIES_d_CONTENT_TRANSFER_PATH, ID_CONTENT_TRANSFER);
        matcher.addURI(lBase, ENTRIES_d_THUMBNAIL, ID_THUMBNAIL);
        matcher.addURI(lBase, ENTRIES_d_METADATA, ID_ENTRY_METADATA);
        matcher.addURI(lBase, SETTINGS_PATH, ID_SETTINGS);
        matcher.addURI(lBase, ENTRIES_d_FILES, ID_FILES);

        // Dedicated looper thread for file close listeners and posted notifications, so they run
        // off the caller's thread.
        handlerThread = new HandlerThread("LobbyContentProvider");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        return true;
    }

    @Override
    public void shutdown() {
        // quitSafely still delivers messages already due, such as queued close callbacks, before
        // the thread stops.
        handlerThread.quitSafely();
        super.shutdown();
    }

    /**
     * Any URI not handled below returns null, including the content, thumbnail and file URIs that
     * openFile serves.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query: " + uri);
        Cursor lReturn = null;
        int lMatch = matcher.match(uri);
        Long lID = null;

        switch (lMatch) {
            case ID_FILTERS:
                lReturn = buildFiltersCursor();
                break;
            case ID_SORT_CRITERIA:
                lReturn = buildSortCursor();
                break;
            case ID_ENTRIES_APP_SOURCE:
                lReturn = buildEntriesCursor(selectionArgs);
                break;
            case ID_ENTRIES:
                lReturn = buildEntryCursor(projection, selection, selectionArgs, sortOrder);
                break;
            case ID_SINGLE_ENTRY:
                // The # pattern only matched digits, so the last segment is the entry ID.
                lID = ContentUris.parseId(uri);
                if (lID == null) break;
                lReturn = queryByID(lID);
                break;
            case ID_SETTINGS:
                lReturn = buildSettingsCursor(projection, selection, selectionArgs, sortOrder);
                break;
        }
        return lReturn;
    }

    /**
     * Gets a Cursor for retrieving enough information to display the specified entries
     *
     * @param selectedUris the URIs of the entries to include in the cursor
     * @return null if unable to create a valid cursor
     */
    protected abstract Cursor buildEntriesCursor(String[] selectedUris);

    /**
     * Builds a cursor for the entries
     *
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return null if unable to build a cursor given the provided constraints
     */
    protected abstract Cursor buildEntryCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Cursor for the single entry matched by entries/<id>.
     */
    protected abstract Cursor queryByID(long pID);

    /**
     * @param selection     - which settings to obtain
     * @param selectionArgs - unused
     * @return Cursor that contains the selected settings
     */
    protected abstract Cursor buildSettingsCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType(): " + uri);
        String lType = null;
        // Only filters, entries, content and content.transfer get a type; settings and every other
        // URI yield null.
        switch (matcher.match(uri)) {
            case ID_FILTERS:
                lType = "vnd.smart.lobby/filterList";
                break;
            case ID_ENTRIES:
                lType = "vnd.smart.lobby/entryList";
                break;
            case ID_SETTINGS:
                break;
            case ID_CONTENT:
            case ID_CONTENT_TRANSFER:
                lType = getContentType();
                break;
        }
        return lType;
    }

    /**
     * Look through provider metadata in manifest to create a Bundle containing the metadata
     *
     * @return the provider's metadata {@link Bundle}, or an empty one if the provider info is unavailable
     */
    protected Bundle getMetadataBundle() {
        // getProviderInfo returns null when the package manager cannot find this component.
        ProviderInfo lInfo = getProviderInfo();
        if (lInfo == null) return new Bundle();
        Log.d(TAG, "metadata: " + lInfo.metaData);
        // metaData is null when the manifest declares no meta-data for the provider, unlike the
        // empty Bundle returned above.
        return lInfo.metaData != null ? lInfo.metaData : new Bundle();
    }

    protected ProviderInfo getProviderInfo() {
        // Looks this class up by its canonical name in the app's own package, so the manifest
        // entry must use exactly that class name.
        ComponentName lComponent = new ComponentName(getContext().getPackageName(), getClass().getCanonicalName());
        ProviderInfo lInfo = null;
        try {
            lInfo = getContext().getPackageManager().getProviderInfo(lComponent, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to get provider info: ", e);
        }
        return lInfo;
    }

    /**
     * Gets the authority of this provider from its provider info
     *
     * @return URI string
     */
    protected String getBaseAuthority() {
        String lAuthority = null;
        lAuthority = getProviderInfo().authority;
        return lAuthority;
    }

    protected String getContentType() {
        Bundle lMetadata = getMetadataBundle();
        // Reads the manifest meta-data key "Content-Type"; returns null when the key is absent.
        String lContentType = lMetadata.getString("Content-Type");
        Log.d(TAG, "Content type for provider: " + lContentType);
        return lContentType;
    }

    /**
     * Gets the Filters available from this content provider
     *
     * @return null if unable to build a list of filters
     */
    protected Cursor buildFiltersCursor() {
        // Default offers no filters; subclasses override this to provide them.
        return null;
    }

    /**
     * Gets the sort criteria available from this content provider
     *
     * @return null if unable to build a list of sort criteria
     */
    protected Cursor buildSortCursor() {
        // Default offers no sort criteria; subclasses override this to provide them.
        return null;
    }

    /**
     * Gets the file for the named target of the specified LobbyEntry
     *
     * @param pEntryID ID of LobbyEntry
     * @return the file backing the target
     */
    protected abstract File getFileForEntry(long pEntryID, String pTargetFileName, boolean pIsWriting);

    /**
     * Runs when a content.transfer descriptor opened for writing closes, after stopObserving and
     * before onContentTransfered.
     */
    protected abstract void moveContentTransferToContent(long pEntryID);

    /**
     * Receives the content.transfer URI and its file before the descriptor is opened;
     * stopObserving gets the same pair when a written descriptor closes.
     */
    protected abstract void startObserving(Uri pUri, File pFilePath);

    protected abstract void stopObserving(Uri pUri, File pFilePath);

    /**
     * Default does nothing. openFile calls this only for writes to content or content.transfer,
     * and before the file is opened.
     */
    protected void updateLastModified(Uri pUri) {
    }

    protected abstract void onContentTransfered();

    /**
     * Serves thumbnail, content, content.transfer and files/<name> URIs; any other URI returns
     * null rather than throwing. Writes get a close listener that notifies observers of the opened
     * URI on the handler thread.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d(TAG, "openFile: " + uri + " --> " + mode);
        int lMatch = matcher.match(uri);
        // check access mode
        boolean lWriting = mode.contains("w");
        // Any "w" means write-only with create. For "rw", the MODE_READ_ONLY added below combined
        // with MODE_WRITE_ONLY equals MODE_READ_WRITE.
        int lAccessMode = lWriting ? (ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE) : 0;
        // Truncate on "w" and any mode with "t", as ParcelFileDescriptor.parseMode reads them
        if (lWriting && (mode.contains("t") || mode.equals("w"))) {
            lAccessMode |= ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if (mode.contains("r")) {
            lAccessMode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        // Marks the open as a write, so the close listener and the last-modified update also apply
        // to modes like "r+".
        if (mode.contains("+") || mode.contains("a")) {
            lAccessMode |= ParcelFileDescriptor.MODE_APPEND;
            lWriting = true;
        }
        ParcelFileDescriptor lReturn = null;
        ParcelFileDescriptor.OnCloseListener lCloseListener = null;
        String lSuffix = null;
        Uri lBaseUri = null;
        boolean lModify = true;
        if (lMatch == ID_THUMBNAIL) {
            Log.d(TAG, "Matches thumbnail");
            String lUri = uri.toString();
            lBaseUri = Uri.parse(lUri.substring(0, lUri.length() - THUMBNAIL_SUFFIX.length()));
            lCloseListener = new ParcelFileDescriptor.OnCloseListener() {
                @Override
                public void onClose(IOException e) {
                    Log.d(TAG, "Thumbnail updated.  Will notify content observers.");
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            };
            lSuffix = "thumbnail";
            // Thumbnail writes leave the entry's last-modified time unchanged.
            lModify = false;
        } else if (lMatch == ID_CONTENT) {
            Log.d(TAG, "Content");
            String lUri = uri.toString();
            lBaseUri = Uri.parse(lUri.substring(0, lUri.length() - CONTENT_SUFFIX.length()));
            lCloseListener = new ParcelFileDescriptor.OnCloseListener() {
                @Override
                public void onClose(IOException e) {
                    Log.d(TAG, "Content updated.  Will notify content observers.");
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            };
            lSuffix = "content";
        } else if (lMatch == ID_CONTENT_TRANSFER) {
            Log.d(TAG, "Content transfer");
            String lUri = uri.toString();
            lBaseUri = Uri.parse(lUri.substring(0, lUri.length() - CONTENT_TRANSFER_SUFFIX.length()));
            // Needed here, not only below, because the observer and the close listener both use
            // the ID and file.
            final long lID = ContentUris.parseId(lBaseUri);
            final File lPath = getFileForEntry(lID, "content.transfer", lWriting);
            if (lWriting) startObserving(uri, lPath);
            lCloseListener = new ParcelFileDescriptor.OnCloseListener() {
                @Override
                public void onClose(IOException e) {
                    stopObserving(uri, lPath);
                    if (e != null) {
                        // The writer failed: its partial transfer is dropped, so the move below
                        // keeps the old content and still ends the transfer.
                        Log.e(TAG, "Content transfer did not complete", e);
                        lPath.delete();
                    }
                    // The order matters: observation stops, the transferred file replaces the
                    // content, the subclass is told, and only then are observers notified.
                    moveContentTransferToContent(lID);
                    onContentTransfered();
                    Log.d(TAG, "Content updated.  Will notify content observers.");
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            };
            lSuffix = "content.transfer";
        } else if (lMatch == ID_FILES) {
            Log.d(TAG, "Matches file");
            String lUri = uri.toString();
            List<String> lPath = uri.getPathSegments();
            int lMax = lPath.size();
            String lFileName = lPath.get(lMax - 1);
            // Segments are decoded, so a %2F in the URI arrives as a separator; this rejects names
            // that would leave the entry's files directory.
            if (lFileName.contains(File.separator) || ".".equals(lFileName) || "..".equals(lFileName)) {
                throw new FileNotFoundException("Invalid file name: " + uri);
            }
            // For …/entries/42/files/a.png, the suffix is files/a.png.
            lSuffix = lPath.get(lMax - 2) + File.separator + lFileName;
            lBaseUri = Uri.parse(lUri.substring(0, lUri.lastIndexOf('/', lUri.lastIndexOf('/') - 1)));
            // File writes also leave the entry's last-modified time unchanged.
            lModify = false;
            lCloseListener = new ParcelFileDescriptor.OnCloseListener() {
                @Override
                public void onClose(IOException e) {
                    Log.d(TAG, "File updated.  Will notify content observers.");
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            };
        } else {
            Log.d(TAG, "No match URL: " + uri);
            return null;
        }
        long lID = ContentUris.parseId(lBaseUri);
        if (lWriting && lModify) {
            updateLastModified(lBaseUri);
        }
        // Reads get no close listener, so closing a read-only descriptor notifies nobody and never
        // moves a content.transfer file.
        if (!lWriting) lCloseListener = null;

        // The log line below calls exists() on the result, so getFileForEntry must not return
        // null.
        File lFile = getFileForEntry(lID, lSuffix, lWriting);
        Log.d(TAG, "Path mapping: " + lFile + " exists: " + lFile.exists() + " size = " + lFile.length());
        try {
            if (lCloseListener != null) {
                // The listener runs on the handler thread after close; only the content.transfer
                // listener checks the close error, and drops the partial transfer on failure.
                lReturn = ParcelFileDescriptor.open(lFile, lAccessMode, handler, lCloseListener);
            } else {
                lReturn = ParcelFileDescriptor.open(lFile, lAccessMode);
            }
        } catch (FileNotFoundException e) {
            // Must stay before the IOException catch because FileNotFoundException is its
            // subclass; other IOExceptions are only logged and give a null return.
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "Unable to open stream for " + lFile, e);
            lReturn = null;
        } finally {
            if (lReturn == null && lWriting && lMatch == ID_CONTENT_TRANSFER) {
                stopObserving(uri, lFile);
            }
        }
        return lReturn;
    }

    /**
     * Disables change notifications until re-enabled.  This can be used
     * if the underlying model broadcasts a lot of changes that really are
     * for one business level.
     */
    protected void disableNotifications() {
        notificationsEnabled = false;
        // Cleared so that only changes made while notifications are disabled trigger the catch-up
        // notification.
        modelUpdated = false;
    }

    /**
     * Re-enables change notifications, posting a notification for the
     * base URI if the model was updated while they were disabled.
     */
    protected void enableNotifications() {
        // The single catch-up notification goes to the base URI, not to the URIs that changed, and
        // is posted to the handler thread.
        notificationsEnabled = true;
        if (modelUpdated) {
            modelUpdated = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getContext().getContentResolver().notifyChange(baseUri, null);
                }
            });
        }
    }

    /**
     * Triggers a notification that the model has been changed, or records
     * the change if notifications are currently disabled.
     */
    protected void onUpdate(Uri pUri) {
        // Without a context the change is only recorded, and it is sent only when
        // enableNotifications runs later.
        if ((getContext() != null) && notificationsEnabled) {
            getContext().getContentResolver().notifyChange(pUri, null);
        } else {
            modelUpdated = true;
        }
    }
}

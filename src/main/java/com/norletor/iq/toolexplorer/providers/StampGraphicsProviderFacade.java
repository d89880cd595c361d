/*
 * Gives a typed front end over a content provider that stores blocks and their graphic BLOBs,
 * building every URI through Contracts. Inserts and updates stream the graphic from a source URI
 * into the provider. They then report completion through a CompletableFuture, which a task on the
 * caller's executor completes by polling the staging-blocks table until the block's row is gone.
 * Queries wrap the provider's cursor in a StampGraphicQueryCursor created with the same dimension
 * flag used to choose the projection. One resolver talks to the provider and a second reads source
 * graphics. A per-user-authority flag selects which URI form Contracts builds.
 */
package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import com.norletor.toolsense.block.BlockKey;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class StampGraphicsProviderFacade {
    // -------------------------------------------------------------------------
    // Private members
    // -------------------------------------------------------------------------
    private ContentResolver _cr;
    /**
     * Resolver used only to read the source graphic. It equals _cr unless createForTest replaces
     * it.
     */
    private ContentResolver _graphicCr;
    /**
     * Passed to every Contracts URI builder. It is true in production and can be overridden only
     * through createForTest.
     */
    private boolean _usePerUserAuthority;
    private static final String LOG_TAG = "StampGraphicsProviderFacade";

    /**
     * With the defaults, polling makes at most 5 staging queries with a 1 ms sleep after each
     * non-empty result, so the wait lasts only a few milliseconds plus query time before the
     * future is completed with false.
     */
    private int _waitUntilGraphicBLOBTransferIsCompletedMaxRetryCount = 5;
    private int _waitUntilGraphicBLOBTransferIsCompletedSleepMs = 1;

    public StampGraphicsProviderFacade(ContentResolver cr) {
        _cr = cr;
        _graphicCr = cr;
        _usePerUserAuthority = true;
    }

    // -------------------------------------------------------------------------
    // Create facade object for unit testing.
    // -------------------------------------------------------------------------
    static StampGraphicsProviderFacade createForTest(ContentResolver cr, ContentResolver graphicCr, boolean usePerUserAuthority) {
        // Built through the public constructor first, then the graphic resolver and authority flag
        // are overwritten, so test and production instances share the same defaults.
        StampGraphicsProviderFacade facade = new StampGraphicsProviderFacade(cr);
        facade._graphicCr = graphicCr;
        facade._usePerUserAuthority = usePerUserAuthority;

        return facade;
    }

    // -------------------------------------------------------------------------
    // Set the wait parameters used when waiting for the graphic BLOB transfer
    // to be completed.
    // -------------------------------------------------------------------------
    public void setWaitUntilGraphicBLOBTransferIsCompletedParams(int maxRetryCount, int sleepMs) {
        // New values apply to polling tasks that start after this call, because the task reads the
        // fields when it runs, not when it is enqueued.
        _waitUntilGraphicBLOBTransferIsCompletedMaxRetryCount = maxRetryCount;
        _waitUntilGraphicBLOBTransferIsCompletedSleepMs = sleepMs;
    }

    // ------------------------------------------------------------------------
    // Inserts the graphic's BLOB (binary large object) that is provided by the
    // URI. A CompletableFuture object is returned to allow the caller to wait
    // for the operation to be completed.
    // ------------------------------------------------------------------------
    public Pair<Uri, CompletableFuture<Boolean>> insertGraphic(BlockKey key, Uri sourceUri, Executor executor) throws Exception {
        // The content values carry only the block key, and the graphic bytes travel separately,
        // either as a file descriptor in the insert extras or written through an output stream
        // after the row exists.
        final ContentValues cv = new ContentValues();

        Contracts.populate(cv, key);
        Uri uri = Contracts.makeGraphicPathUri(_usePerUserAuthority).build();
        Uri resultUri = null;

        CompletableFuture<Boolean> future = new CompletableFuture<>();
        ParcelFileDescriptor sourceFd = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The file-descriptor path is taken only for file: source URIs. It completes the
                // future with true at once and skips staging-table polling.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && ContentResolver.SCHEME_FILE.equals(sourceUri.getScheme())) {
                    // Opened read-only through the graphic resolver. The descriptor is closed in
                    // the finally block once the insert call has returned or failed.
                    sourceFd = _graphicCr.openFileDescriptor(sourceUri, "r");
                    Bundle extras = new Bundle();
                    extras.putParcelable("graphicFd", sourceFd);
                    resultUri = _cr.insert(uri, cv, extras);
                    future.complete(true);
                }

                // sourceFd stays null for any non-file scheme, so those sources take the
                // stream-copy path below.
                if (sourceFd == null) {
                    resultUri = _cr.insert(uri, cv);
                    // A null insert result means there is no row to write to. The future is then
                    // completed with true and no copy or polling takes place.
                    if (resultUri != null) {
                        // The nested try-with-resources closes the input and then the output
                        // before the wait is enqueued, so polling starts only after the whole
                        // stream has been written and closed.
                        try (OutputStream os = _cr.openOutputStream(resultUri, "w")) {
                            try (InputStream is = _graphicCr.openInputStream(sourceUri)) {
                                FileIOHelper.copy(is, os);
                            }
                        }
                        enqueueWaitUntilGraphicBLOBTransferIsCompleted(executor, key, future);
                    } else {
                        future.complete(true);
                    }
                }

                // Whatever insert returned, the caller receives the block-key URI built from the
                // key.
                resultUri = Contracts.makeBlockKeyPathUri(key, _usePerUserAuthority).build();
            } else {
                resultUri = _cr.insert(uri, cv);
                if (resultUri != null) {
                    try (OutputStream os = _cr.openOutputStream(resultUri, "w")) {
                        try (InputStream is = _graphicCr.openInputStream(sourceUri)) {
                            FileIOHelper.copy(is, os);
                        }
                    }
                    enqueueWaitUntilGraphicBLOBTransferIsCompleted(executor, key, future);
                } else {
                    future.complete(true);
                }

                resultUri = Contracts.makeBlockKeyPathUri(key, _usePerUserAuthority).build();
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown. The pair is still returned, with resultUri
            // holding whatever was assigned before the failure and the future completed with false
            // if it was not already completed.
            Log.d(LOG_TAG, String.format("insertGraphics exception: %s", e.getMessage()));
            future.complete(false);
        } finally {
            // Closed whether the insert succeeded or threw. If close itself throws, that exception
            // propagates from insertGraphic.
            if (sourceFd != null) {
                sourceFd.close();
            }
        }

        return Pair.create(resultUri, future);
    }

    // ------------------------------------------------------------------------
    // Wait on a background thread until the graphic BLOB transfer is completed.
    // ------------------------------------------------------------------------
    private void enqueueWaitUntilGraphicBLOBTransferIsCompleted(Executor executor, BlockKey key, CompletableFuture<Boolean> future) {
        if (executor == null) {
            // With no executor nothing can poll, so the future is cancelled, and get() on it then
            // throws CancellationException.
            future.cancel(true);
        } else {
            // Runs the blocking poll on the executor so the caller's thread returns at once. The
            // future completes with true or false depending on whether the staging row disappeared
            // within the retries.
            executor.execute(() -> {
                try {
                    Boolean isTransferCompleted = waitUntilGraphicBLOBTransferIsCompleted(key, _waitUntilGraphicBLOBTransferIsCompletedMaxRetryCount, _waitUntilGraphicBLOBTransferIsCompletedSleepMs);
                    future.complete(isTransferCompleted);
                } catch (InterruptedException e) {
                    // An interrupted sleep cancels the future rather than reporting false.
                    future.cancel(true);
                }
            });
        }
    }

    // -------------------------------------------------------------------------
    // openInputStream
    // -------------------------------------------------------------------------
    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        // Reads through the provider resolver, not the graphic resolver, so the URI must point
        // into the provider.
        return _cr.openInputStream(uri);
    }

    public InputStream openInputStream(UUID resourceUuid) throws FileNotFoundException {
        Uri uri = Contracts.makeGraphicPathUri(resourceUuid, _usePerUserAuthority).build();
        return _cr.openInputStream(uri);
    }

    // -------------------------------------------------------------------------
    // getImageUri creates the Uri to the image based on UUID value of the graphic.
    // -------------------------------------------------------------------------
    public Uri getImageUri(UUID resourceUUID) {
        return Contracts.makeGraphicPathUri(resourceUUID, _usePerUserAuthority).build();
    }

    // -------------------------------------------------------------------------
    // updateGraphic
    // -------------------------------------------------------------------------
    public CompletableFuture<Boolean> updateGraphic(BlockKey key, Uri sourceUri, Executor executor) throws Exception {
        // Unlike insertGraphic, exceptions from opening or copying propagate to the caller, and
        // the future is returned only after the copy finishes. It writes to the existing block-key
        // URI and creates no row.
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        Uri uri = Contracts.makeBlockKeyPathUri(key, _usePerUserAuthority).build();

        try (OutputStream os = _cr.openOutputStream(uri, "w")) {
            try (InputStream is = _graphicCr.openInputStream(sourceUri)) {
                FileIOHelper.copy(is, os);
            }
        }
        enqueueWaitUntilGraphicBLOBTransferIsCompleted(executor, key, future);
        return future;
    }

    // -------------------------------------------------------------------------
    // deleteGraphic
    // -------------------------------------------------------------------------
    public int deleteGraphic(UUID resourceUUID) {
        Uri graphicsUri = Contracts.makeGraphicsPathUri(_usePerUserAuthority).build();

        // Returns the number of rows the provider reports as deleted, with the resource UUID's
        // string form as the single selection argument.
        return _cr.delete(graphicsUri, Contracts.GRAPHIC_DELETE_PARAMETERIZED_WHERE, new String[] {resourceUUID.toString()});
    }

    // -------------------------------------------------------------------------
    // deleteBlock
    // -------------------------------------------------------------------------
    public int deleteBlock(BlockKey key) {
        Uri blocksUri = Contracts.makeBlocksPathUri(_usePerUserAuthority).build();

        // Returns the provider's deleted-row count. The selection arguments come from the block
        // key through Contracts.
        return _cr.delete(blocksUri, Contracts.BLOCK_DELETE_PARAMETERIZED_WHERE, Contracts.convertToStringArray(key));
    }

    // -------------------------------------------------------------------------
    // queryBlocks
    // -------------------------------------------------------------------------
    public StampGraphicQueryCursor queryBlocks(BlockKey key, boolean includeGraphicDimension) {
        Uri blocksUri = Contracts.makeBlocksPathUri(_usePerUserAuthority).build();

        String[] parameterizedSelectionArgs = Contracts.convertToStringArray(key);
        // The projection and the flag passed to StampGraphicQueryCursor must match, or the cursor
        // constructor throws for missing dimension columns.
        String[] projection = includeGraphicDimension ? Contracts.PROJECTION_ALL_COLUMNS : Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION;

        // When no selection arguments are produced, the selection is also null, so the query is
        // unfiltered. A null cursor from the resolver is passed on, and the wrapper then acts as
        // empty.
        Cursor queryCursor = _cr.query(blocksUri,
                projection,
                ((parameterizedSelectionArgs == null) ? null : Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION),
                parameterizedSelectionArgs,
                null /* Sort order */);

        return new StampGraphicQueryCursor(queryCursor, includeGraphicDimension);
    }

    // -------------------------------------------------------------------------
    // queryGraphics
    // -------------------------------------------------------------------------
    public StampGraphicQueryCursor queryGraphics(UUID filterByResourceUUID, boolean includeGraphicDimension) {
        Uri graphicsUri = Contracts.makeGraphicsPathUri(_usePerUserAuthority).build();

        // A null filter queries all graphics, and a non-null one selects by the UUID's string
        // form.
        String[] parameterizedSelectionArgs = (filterByResourceUUID != null) ? new String[] {filterByResourceUUID.toString()} : null;
        String[] projection = includeGraphicDimension ? Contracts.PROJECTION_ALL_COLUMNS : Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION;

        Cursor queryCursor = _cr.query(graphicsUri,
                                        projection,
                                        ((parameterizedSelectionArgs == null) ? null : Contracts.GRAPHICS_QUERY_PARAMETERIZED_SELECTION),
                                        parameterizedSelectionArgs,
                                        null /* Sort order */);

        return new StampGraphicQueryCursor(queryCursor, includeGraphicDimension);
    }

    // -------------------------------------------------------------------------
    // queryStagingBlocks is helpful for understanding what in-progress busy graphic in staging tables in the provider.
    // -------------------------------------------------------------------------
    public StampGraphicQueryCursor queryStagingBlocks(BlockKey key) {
        // Staging rows are queried without dimensions, which is why the wrapper is created with
        // false.
        Uri stagingBlocksUri = Contracts.makeStagingBlocksPathUri(_usePerUserAuthority).build();

        String[] parameterizedSelectionArgs = Contracts.convertToStringArray(key);

        Cursor queryCursor = _cr.query(stagingBlocksUri,
                    Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION,
                    ((parameterizedSelectionArgs == null) ? null : Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION),
                    parameterizedSelectionArgs,
                    null /* Sort order */);

        return new StampGraphicQueryCursor(queryCursor, false);
    }

    // -------------------------------------------------------------------------
    // waitUntilGraphicBLOBTransferIsCompleted will sleep until the provider's staging block is removed from the table.
    // Note: This method will block execution until either the staging block is removed or until the max retry count
    //        is exceeded.
    // -------------------------------------------------------------------------
    private boolean waitUntilGraphicBLOBTransferIsCompleted(BlockKey key, int maxWaitForTransferCompleteRetryCount, int maxWaitForTransferCompleteSleepMs) throws InterruptedException {
        // Post-decrement means a count of 5 gives at most 5 queries, and a count of 0 or less
        // returns false without querying. A sleep also follows the last non-empty check before
        // false is returned.
        while (maxWaitForTransferCompleteRetryCount-- > 0) {
            int stagingBlockCount;
            // Each poll opens a new cursor and closes it right after counting, so no cursor stays
            // open during the sleep.
            try (StampGraphicQueryCursor stagingCursor = queryStagingBlocks(key)) {
                stagingBlockCount = stagingCursor.getCount();
            }
            if (stagingBlockCount == 0) {
                // The in-progress graphic has been removed from the stagingBlocks table. The transfer is complete.
                return true;
            } else {
                Thread.sleep(maxWaitForTransferCompleteSleepMs);
            }
        }

        return false;
    }
}

package standin.iq;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;

import com.norletor.iq.toolexplorer.providers.Contracts;
import com.norletor.iq.toolexplorer.providers.ContractsQueryMatrixCursorHelper;
import com.norletor.iq.toolexplorer.providers.FileIOHelper;
import com.norletor.iq.toolexplorer.providers.GraphicsFileStore;
import com.norletor.toolsense.block.BlockKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the board's stamp graphics provider app (authorities Contracts.GLOBAL_AUTHORITY
 * and Contracts.PER_USER_AUTHORITY), built on the contract's own parsing helpers and file store.
 * Images live in a GraphicsFileStore under the provider's files folder. An image written through
 * a block or staging URI is staged and becomes the block's image when its stream is closed, on
 * the provider's own thread; its staging row disappears then.
 */
public class StampGraphicsProviderStandIn extends ContentProvider {
    private GraphicsFileStore mStore;
    private Handler mCommitHandler;

    @Override
    public boolean onCreate() {
        mStore = new GraphicsFileStore(new File(getContext().getFilesDir(), "stampgraphics/graphics").getPath());
        HandlerThread commitThread = new HandlerThread("stampgraphics-commit");
        commitThread.start();
        mCommitHandler = new Handler(commitThread.getLooper());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return Contracts.parseQueryRequest(Contracts.replaceWithGlobalAuthorityInUri(uri), projection, selection, selectionArgs, sortOrder,
                new Contracts.QueryHandlerStub() {
                    @Override
                    public Cursor handleQueryBlocks(BlockKey blockKey, boolean forAllColumns) {
                        return toCursor(mStore.getEntries(blockKey, forAllColumns), forAllColumns);
                    }

                    @Override
                    public Cursor handleQueryGraphics(UUID resourceUuid, boolean forAllColumns) {
                        return toCursor(mStore.getEntries(resourceUuid, forAllColumns), forAllColumns);
                    }

                    @Override
                    public Cursor handleQueryStagingBlocks(BlockKey blockKey) {
                        return toCursor(mStore.getStagingEntries(blockKey), false);
                    }
                });
    }

    private static Cursor toCursor(List<GraphicsFileStore.Entry> entries, boolean forAllColumns) {
        MatrixCursor cursor = forAllColumns ? ContractsQueryMatrixCursorHelper.createAllColumnsCursor()
                : ContractsQueryMatrixCursorHelper.createAllColumnsExceptGraphicDimensionCursor();
        for (GraphicsFileStore.Entry entry : entries) {
            if (forAllColumns) {
                ContractsQueryMatrixCursorHelper.addRow(cursor, entry.blockKey, entry.resourceUuid, entry.dimension);
            } else {
                ContractsQueryMatrixCursorHelper.addRow(cursor, entry.blockKey, entry.resourceUuid);
            }
        }
        return cursor;
    }

    /**
     * Stages an empty image for the block and answers the staging URI to write it through.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Contracts.parseInsertRequest(Contracts.replaceWithGlobalAuthorityInUri(uri), values, new Contracts.InsertRequestHandlerStub() {
            @Override
            public Uri handleGraphicRequest(BlockKey blockKey) {
                try {
                    mStore.createStagingImage(blockKey);
                } catch (IOException e) {
                    return null;
                }
                return Contracts.makeStagingBlockKeyPathUri(blockKey, false).build();
            }
        });
    }

    /**
     * Stores the image read from the descriptor at once and answers its graphic URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values, Bundle extras) {
        return Contracts.parseInsertRequest(Contracts.replaceWithGlobalAuthorityInUri(uri), values, extras, new Contracts.InsertWithBundleRequestHandlerStub() {
            @Override
            public Uri handleGraphicRequest(BlockKey blockKey, ParcelFileDescriptor fd) {
                try {
                    UUID uuid = mStore.saveImage(blockKey, fd);
                    return Contracts.makeEmptyPathUri(false).appendPath(Contracts.PATH_GRAPHIC).appendPath(uuid.toString()).build();
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int fileMode = FileIOHelper.mapToParcelFileDescriptorMode(mode);
        File[] file = new File[1];
        BlockKey[] stagedKey = new BlockKey[1];
        IOException[] failure = new IOException[1];
        Contracts.parseUri(Contracts.replaceWithGlobalAuthorityInUri(uri), new Contracts.ParseUriHandlerStub() {
            @Override
            public void handleGraphicPath(Uri uri, UUID uuid) {
                try {
                    Path path = mStore.getImagePath(uuid.toString());
                    file[0] = path != null ? path.toFile() : null;
                } catch (IOException e) {
                    failure[0] = e;
                }
            }

            @Override
            public void handleBlockKeyPath(Uri uri, BlockKey blockKey) {
                try {
                    file[0] = mStore.createStagingImage(blockKey).first;
                    stagedKey[0] = blockKey;
                } catch (IOException e) {
                    failure[0] = e;
                }
            }

            @Override
            public void handleStagingBlockKeyPath(Uri uri, BlockKey blockKey) {
                try {
                    file[0] = mStore.getStagingImageFile(blockKey);
                    stagedKey[0] = blockKey;
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        });
        if (file[0] == null || fileMode == -1 || (stagedKey[0] == null) != (fileMode == ParcelFileDescriptor.MODE_READ_ONLY)) {
            throw new FileNotFoundException("No graphic for " + uri + " in mode " + mode + (failure[0] != null ? ": " + failure[0] : ""));
        }
        if (stagedKey[0] == null) {
            return ParcelFileDescriptor.open(file[0], fileMode);
        }
        try {
            return ParcelFileDescriptor.open(file[0], fileMode, mCommitHandler, e -> {
                try {
                    mStore.commitStagingImageFile(stagedKey[0]);
                } catch (IOException commitFailure) {
                    // The staging row stays: the client sees the transfer as not completed.
                }
            });
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection == null) {
            return 0;
        }
        int[] count = new int[1];
        Contracts.parseWhereClause(selection, selectionArgs, new Contracts.IWhereClauseHandler() {
            @Override
            public void handleBlockKey(BlockKey blockKey) {
                count[0] = mStore.deleteBlockKeyDir(blockKey) ? 1 : 0;
            }

            @Override
            public void handleResourceUuid(UUID resourceUuid) {
                try {
                    count[0] = mStore.deleteImageFile(resourceUuid) ? 1 : 0;
                } catch (IOException e) {
                    count[0] = 0;
                }
            }

            @Override
            public void handleUnsupportedClause(String selection, String[] selectionArgs) {
            }
        });
        return count[0];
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

package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.norletor.iq.toolexplorer.providers.Contracts;
import com.norletor.iq.toolexplorer.providers.StampGraphicQueryCursor;
import com.norletor.iq.toolexplorer.providers.StampGraphicsProviderFacade;
import com.norletor.toolsense.block.BlockKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

/**
 * The custom stamp images kept by the stamp graphics provider, reached through
 * StampGraphicsProviderFacade.
 */
public class ToolExplorerStampCustomImageContentResolverBridge implements IToolExplorerStampCustomImageRepository {
    static final String LOG_TAG = "ToolExplorer";
    private final Context _context;
    private StampGraphicsProviderFacade _facade;

    public ToolExplorerStampCustomImageContentResolverBridge(Context context) {
        _context = context;
        _facade = new StampGraphicsProviderFacade(context.getContentResolver());
    }

    @Override
    public void reinitialize() {
        _facade = new StampGraphicsProviderFacade(_context.getContentResolver());
    }

    /**
     * Whether the stamp graphics provider can be reached.
     */
    @Override
    public boolean isOperational() {
        try (ContentProviderClient client = _context.getContentResolver().acquireContentProviderClient(Contracts.PER_USER_AUTHORITY)) {
            return client != null;
        }
    }

    /**
     * The image is read through the given resolver. Returns once the provider has taken the whole
     * image; null when it did not.
     */
    @Override
    public UUID saveImage(BlockKey blockKey, ContentResolver contentResolver, Uri imageUri) throws FileNotFoundException, IOException {
        try {
            Pair<Uri, CompletableFuture<Boolean>> result = new StampGraphicsProviderFacade(contentResolver).insertGraphic(blockKey, imageUri, ForkJoinPool.commonPool());
            if (!result.second.get()) {
                Log.w(LOG_TAG, "Stamp image transfer did not complete");
                return null;
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        ImageEntry entry = lookupEntry(blockKey);
        return entry != null ? entry.resource_uuid : null;
    }

    @Override
    public InputStream getInputStream(String imageUUID) throws IOException {
        try {
            return _facade.openInputStream(UUID.fromString(imageUUID));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ImageEntry lookupEntry(BlockKey blockKey) {
        try (StampGraphicQueryCursor cursor = _facade.queryBlocks(blockKey, true)) {
            StampGraphicQueryCursor.CursorElement element = cursor.nextElement();
            if (element == null) {
                return null;
            }
            ImageEntry entry = new ImageEntry();
            entry.resource_uuid = element.resourceUuid;
            entry.dimension = element.graphicDimension;
            return entry;
        }
    }

    @Override
    public void deleteBlockKeyDir(BlockKey blockKey) {
        _facade.deleteBlock(blockKey);
    }

    @Override
    public Uri getImageUri(String imageUUID) throws IOException {
        UUID uuid = UUID.fromString(imageUUID);
        try (StampGraphicQueryCursor cursor = _facade.queryGraphics(uuid, false)) {
            if (cursor.getCount() == 0) {
                //Possible to have a non-existent image
                return null;
            }
        }
        return _facade.getImageUri(uuid);
    }
}

package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Size;

import com.norletor.toolsense.block.BlockKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Store of the custom images users give stamp blocks, one image per block key.
 */
public interface IToolExplorerStampCustomImageRepository {
    /**
     * The UUID naming a block's image and the image's pixel size.
     */
    class ImageEntry {
        public UUID resource_uuid;
        public Size dimension;
    }

    void reinitialize();

    boolean isOperational();

    /**
     * Stores the image read from imageUri as the block's image, replacing an older one. Returns
     * the new image's UUID, or null when nothing was stored.
     */
    UUID saveImage(BlockKey blockKey, ContentResolver contentResolver, Uri imageUri) throws FileNotFoundException, IOException;

    /**
     * Null when no image has this UUID.
     */
    InputStream getInputStream(String imageUUID) throws IOException;

    /**
     * Null when the block has no image.
     */
    ImageEntry lookupEntry(BlockKey blockKey);

    void deleteBlockKeyDir(BlockKey blockKey);

    /**
     * Null when no image has this UUID.
     */
    Uri getImageUri(String imageUUID) throws IOException;
}

/*
 * Adapts a StampCustomizer image asset repository to the whiteboard's IImageAssetRepository and
 * two tool metadata interfaces. Image lookups by resource UUID try a custom stamp image repository
 * first, but only on Android 8.0 (API 26) and up, and fall back to the asset repository on a miss
 * or an error. The custom repository is built lazily by a factory on first use. It gets a null
 * context unless initializeStampCustomImageRepository(Context) ran first. Metadata lookups build a
 * BlockKey from vendor, part or product, and section ids, plus a serial number for the
 * serial-number provider.
 */
package com.norletor.bindings.whiteboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.norletor.boardtoolid.DarwinStamp;
import com.norletor.iq.toolexplorer.StampCustomizer.IToolExplorerStampCustomImageRepository;
import com.norletor.iq.toolexplorer.StampCustomizer.ToolExplorerStampCustomImageRepositoryFactory;
import com.norletor.toolsense.block.BlockKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class ImageAssetRepository implements IImageAssetRepository, IToolSenseBlockToolMetadataOverlay, IToolSenseSerialNumberBlockToolMetadataProvider {
    private static final String LOG_TAG = "ImageAssetRepository";
    /**
     * Backing asset store; contains, isEmpty and every fallback lookup go here.
     */
    com.norletor.iq.toolexplorer.StampCustomizer.ImageAssetRepository _imageAssetRepository;
    /**
     * Null until first needed; set by either initializer and cleared again by destroy.
     */
    IToolExplorerStampCustomImageRepository _stampCustomImageRepository;

    public ImageAssetRepository() {
        super();
        _imageAssetRepository = new com.norletor.iq.toolexplorer.StampCustomizer.ImageAssetRepository();
        _stampCustomImageRepository = null;
    }

    /**
     * Copies URI and UUID between the two same-named AssetEntry types; null maps to null, so
     * getInputStream(null) hands null to the backing repository.
     */
    static com.norletor.iq.toolexplorer.StampCustomizer.IImageAssetRepository.AssetEntry Convert(IImageAssetRepository.AssetEntry assetEntry) {
        if (assetEntry == null) {
            return null;
        }
        return new com.norletor.iq.toolexplorer.StampCustomizer.IImageAssetRepository.AssetEntry(assetEntry.getUri(), assetEntry.imageResourceUUID());
    }

    static IImageAssetRepository.AssetEntry Convert(com.norletor.iq.toolexplorer.StampCustomizer.IImageAssetRepository.AssetEntry assetEntry) {
        if (assetEntry == null) {
            return null;
        }
        return new IImageAssetRepository.AssetEntry(assetEntry.getUri(), assetEntry.imageResourceUUID());
    }

    public void setAssetManager(AssetManager assetManager) {
        _imageAssetRepository.setAssetManager(assetManager);
    }

    public void setAssetManager(AssetManager assetManager, String relativeAssetPath) {
        _imageAssetRepository.setAssetManager(assetManager, relativeAssetPath);
    }

    /**
     * Returns true only when this call created the repository with the given context. Returns
     * false if one already exists, so calling it after any lookup, which creates one with a null
     * context, has no effect.
     */
    public boolean initializeStampCustomImageRepository(Context context) {
        if (_stampCustomImageRepository != null) {
            return false;
        }
        _stampCustomImageRepository = ToolExplorerStampCustomImageRepositoryFactory.construct(context);
        return true;
    }

    @Override
    public boolean contains(String assetName) {
        return _imageAssetRepository.contains(assetName);
    }

    @Override
    public boolean isEmpty() {
        return _imageAssetRepository.isEmpty();
    }

    @Override
    public IImageAssetRepository.AssetEntry getEntry(String resourceUUID) {
        // On versions below O the custom repository is never consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                initializeStampCustomImageRepository();
                Uri img_uri = _stampCustomImageRepository.getImageUri(resourceUUID);
                // A null URI means no custom image for this UUID; an IOException is swallowed and
                // also falls through to the asset repository.
                if (img_uri != null) {
                    return new IImageAssetRepository.AssetEntry(img_uri, resourceUUID);
                }
            } catch (IOException ex) {
            }
        }

        return Convert(_imageAssetRepository.getEntry(resourceUUID));
    }

    @Override
    public InputStream getInputStream(String resourceUUID) throws IOException {
        // Null here means a miss or a swallowed exception in the custom repository.
        InputStream inputStream = getInputStreamFromCustomImageRepository(resourceUUID);
        if (inputStream != null) {
            return inputStream;
        }

        return _imageAssetRepository.getInputStream(resourceUUID);
    }

    @Override
    public InputStream getInputStream(IImageAssetRepository.AssetEntry assetEntry) throws IOException {
        // A null entry skips the custom lookup entirely.
        if (assetEntry != null) {
            InputStream inputStream = getInputStreamFromCustomImageRepository(assetEntry.imageResourceUUID());
            if (inputStream != null) {
                return inputStream;
            }
        }

        return _imageAssetRepository.getInputStream(Convert(assetEntry));
    }

    @Override
    public IToolSenseBlockToolMetadataOverlay.MetadataOverride lookupMetadataOverride(int vendor_id, int part_id, int section_id) {
        // Unlike getEntry there is no API level check or catch here, so an exception from the
        // factory or lookup reaches the caller; a null entry means no override.
        initializeStampCustomImageRepository();
        BlockKey key = new BlockKey(vendor_id, part_id, section_id);
        IToolExplorerStampCustomImageRepository.ImageEntry imageEntry = _stampCustomImageRepository.lookupEntry(key);
        if (imageEntry == null) {
            return null;
        }

        return new MetadataOverride(imageEntry.resource_uuid, imageEntry.dimension);
    }

    private InputStream getInputStreamFromCustomImageRepository(String resourceUUID) {
        InputStream inputStream = null;

        // Catches any Exception, not just IOException, and then returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                initializeStampCustomImageRepository();
                inputStream = _stampCustomImageRepository.getInputStream(resourceUUID);
            } catch (Exception ex) {
            }
        }

        return inputStream;
    }

    @Override
    public IToolSenseSerialNumberBlockToolMetadataProvider.BlockMetadata lookupMetadata(int section_id, DarwinStamp stamp) {
        try {
            initializeStampCustomImageRepository();
            // Adding the stamp's serial number, boxed in an Optional, narrows the key to one tool
            // unit. Any exception, including one from a null stamp, is logged at debug level and
            // yields null.
            BlockKey key = new BlockKey(stamp.getToolVendorId(), stamp.getToolProductId(), section_id, Optional.of(Long.valueOf(stamp.getToolSerialNumber())));
            IToolExplorerStampCustomImageRepository.ImageEntry serialNumberImage = _stampCustomImageRepository.lookupEntry(key);
            if (serialNumberImage == null) {
                return null;
            }

            return new BlockMetadata(serialNumberImage.resource_uuid, serialNumberImage.dimension.getWidth(), serialNumberImage.dimension.getHeight());
        } catch (Exception exception) {
            Log.d(LOG_TAG, String.format("exist exception: %s", exception.getMessage()));
            return null;
        }
    }

    @Override
    public boolean exist(int section_id, DarwinStamp stamp) {
        // True only when lookupMetadata found an entry; a lookup that threw counts as absent.
        return lookupMetadata(section_id, stamp) != null;
    }


    /**
     * The factory gets a null context on this path.
     */
    private void initializeStampCustomImageRepository() {
        if (_stampCustomImageRepository == null) {
            _stampCustomImageRepository = ToolExplorerStampCustomImageRepositoryFactory.construct(null);
        }
    }

    public void destroy() {
        // Only the custom repository is dropped; the asset repository stays usable, and the next
        // lookup builds a new custom repository.
        _stampCustomImageRepository = null;
    }
}

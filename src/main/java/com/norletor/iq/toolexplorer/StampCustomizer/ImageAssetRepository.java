package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The stamp images bundled as assets: each file in the asset folder whose name (before any
 * extension) is a UUID is the image of the graphic with that UUID.
 */
public class ImageAssetRepository implements IImageAssetRepository {
    static final String LOG_TAG = "ImageAssetRepository";
    static final String ASSET_URI_PREFIX = "file:///android_asset/";

    private AssetManager _assetManager;
    private String _relativeAssetPath = "";
    private final Map<String, AssetEntry> _entries = new TreeMap<>();

    public ImageAssetRepository() {
    }

    /**
     * Indexes the images at the root of the assets.
     */
    public void setAssetManager(AssetManager assetManager) {
        setAssetManager(assetManager, "");
    }

    /**
     * Indexes the images in the given asset folder.
     */
    public void setAssetManager(AssetManager assetManager, String relativeAssetPath) {
        _assetManager = assetManager;
        _relativeAssetPath = relativeAssetPath == null ? "" : relativeAssetPath;
        _entries.clear();
        String[] fileNames;
        try {
            fileNames = assetManager.list(_relativeAssetPath);
        } catch (IOException e) {
            Log.w(LOG_TAG, String.format("Unable to list assets in '%s'", _relativeAssetPath), e);
            return;
        }
        for (String fileName : fileNames) {
            int dot = fileName.indexOf('.');
            String name = dot < 0 ? fileName : fileName.substring(0, dot);
            try {
                String uuid = UUID.fromString(name).toString();
                _entries.put(uuid, new AssetEntry(Uri.parse(ASSET_URI_PREFIX + assetPath(fileName)), uuid));
            } catch (IllegalArgumentException e) {
                // not a stamp image
            }
        }
    }

    private String assetPath(String fileName) {
        return _relativeAssetPath.isEmpty() ? fileName : _relativeAssetPath + "/" + fileName;
    }

    @Override
    public boolean contains(String uuid) {
        return uuid != null && _entries.containsKey(uuid.toLowerCase(Locale.ROOT));
    }

    @Override
    public AssetEntry getEntry(String uuid) {
        return uuid == null ? null : _entries.get(uuid.toLowerCase(Locale.ROOT));
    }

    /**
     * Null for a null entry or before an asset manager is set.
     */
    @Override
    public InputStream getInputStream(AssetEntry assetEntry) throws IOException {
        if (assetEntry == null || _assetManager == null) {
            return null;
        }
        return _assetManager.open(assetPath(assetEntry.getFileName()));
    }

    @Override
    public InputStream getInputStream(String uuid) throws IOException {
        return getInputStream(getEntry(uuid));
    }

    @Override
    public boolean isEmpty() {
        return _entries.isEmpty();
    }
}

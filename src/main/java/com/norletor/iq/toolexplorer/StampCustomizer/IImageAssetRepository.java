package com.norletor.iq.toolexplorer.StampCustomizer;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stamp images by the UUID of their graphic.
 */
public interface IImageAssetRepository {
    /**
     * An image: where it is and the UUID of its graphic.
     */
    class AssetEntry {
        private final Uri _uri;
        private final String _uuid;

        public AssetEntry(Uri uri, String uuid) {
            _uri = uri;
            _uuid = uuid;
        }

        public Uri getUri() {
            return _uri;
        }

        /**
         * The folder of the image file, without a trailing separator.
         */
        public String getPath() {
            String fullName = getFullyQualifiedFileName();
            int end = fullName.lastIndexOf('/');
            return end < 0 ? "" : fullName.substring(0, end);
        }

        public String getFileName() {
            return _uri.getLastPathSegment();
        }

        public String imageResourceUUID() {
            return _uuid;
        }

        public String getFullyQualifiedFileName() {
            return _uri.getPath();
        }
    }

    boolean contains(String uuid);

    AssetEntry getEntry(String uuid);

    InputStream getInputStream(AssetEntry assetEntry) throws IOException;

    InputStream getInputStream(String uuid) throws IOException;

    boolean isEmpty();
}

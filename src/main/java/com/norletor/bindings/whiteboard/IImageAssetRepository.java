/*
 * Looks up image assets by path and returns AssetEntry records and input streams for their
 * content. AssetEntry is a thin wrapper that forwards each accessor to an inner StampCustomizer
 * AssetEntry built from a Uri and a resource UUID string.
 */
package com.norletor.bindings.whiteboard;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface IImageAssetRepository {
    class AssetEntry {

        public AssetEntry makeCopy() {
            // The copy is rebuilt from the wrapped entry's Uri and UUID, so it gets its own inner
            // entry instead of sharing the original's.
            return new AssetEntry(_entry.getUri(), _entry.imageResourceUUID());
        }

        /**
         * Package-private, so entries are created only inside this package or through makeCopy.
         */
        AssetEntry(Uri uri, String uuid) {
            _entry = new com.norletor.iq.toolexplorer.StampCustomizer.IImageAssetRepository.AssetEntry(uri, uuid);
        }

        public Uri getUri() {
            return _entry.getUri();
        }

        public String getPath() {
            return _entry.getPath();
        }

        public String getFileName() {
            return _entry.getFileName();
        }

        public String imageResourceUUID() {
            return _entry.imageResourceUUID();
        }

        public String getFullyQualifiedFileName() {
            return _entry.getFullyQualifiedFileName();
        }

        private com.norletor.iq.toolexplorer.StampCustomizer.IImageAssetRepository.AssetEntry _entry;
    }

    boolean contains(String path);
    AssetEntry getEntry(String path);
    InputStream getInputStream(AssetEntry assetEntry) throws IOException;
    InputStream getInputStream(String path) throws IOException;
    boolean isEmpty();
}

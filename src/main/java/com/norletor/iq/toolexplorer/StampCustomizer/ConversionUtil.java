package com.norletor.iq.toolexplorer.StampCustomizer;

import com.norletor.iq.toolexplorer.providers.ImageEntry;

public class ConversionUtil {
    /**
     * Copies the UUID and size into the repository's entry type. Null gives null.
     */
    public static IToolExplorerStampCustomImageRepository.ImageEntry Convert(ImageEntry imageEntry) {
        if (imageEntry == null) {
            return null;
        }
        IToolExplorerStampCustomImageRepository.ImageEntry result = new IToolExplorerStampCustomImageRepository.ImageEntry();
        result.resource_uuid = imageEntry.resource_uuid;
        result.dimension = imageEntry.dimension;
        return result;
    }
}

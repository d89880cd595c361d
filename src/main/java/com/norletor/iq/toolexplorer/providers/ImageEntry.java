/*
 * Mutable holder for a block image's UUID and, when decoded, its pixel size.
 */
package com.norletor.iq.toolexplorer.providers;

import android.util.Size;

import java.util.UUID;

public class ImageEntry {
    public UUID resource_uuid;
    public Size dimension;
}

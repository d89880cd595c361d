/*
 * Static bridge from an annotation record handle to native code: each public method unwraps the
 * handle's native pointer and raw version number and forwards both to a matching native method.
 * Width and height come back as doubles, and image resource IDs come back as a UUID array.
 */
package com.norletor.bindings.cwbdocument;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ImageAnnotationRecordHelper {
    public static Set<UUID> getAllImageResources(AnnotationRecordHandle annotationRecordHandle) {
        // The array is copied into a HashSet, so duplicate IDs collapse into one and the native
        // order is not kept.
        return new HashSet<>(Arrays.asList(getAllImageResources(annotationRecordHandle.getHandle(), annotationRecordHandle.getVersion().getRaw())));
    }

    private static native UUID[] getAllImageResources(long nativeHandle, int version);

    public static void setAllImageResourcesNull(AnnotationRecordHandle handle) {
        setAllNullImageResources(handle.getHandle(), handle.getVersion().getRaw());
    }

    public static double getImageWidth(AnnotationRecordHandle annotationRecordHandle) {
        return getImageWidth(annotationRecordHandle.getHandle(), annotationRecordHandle.getVersion().getRaw());
    }

    public static double getImageHeight(AnnotationRecordHandle annotationRecordHandle) {
        return getImageHeight(annotationRecordHandle.getHandle(), annotationRecordHandle.getVersion().getRaw());
    }

    private static native void setAllNullImageResources(long nativeHandle, int version);

    private static native double getImageWidth(long nativeHandle, int version);

    private static native double getImageHeight(long nativeHandle, int version);
}

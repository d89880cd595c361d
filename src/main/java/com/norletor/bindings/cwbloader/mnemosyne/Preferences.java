/*
 * Exposes settings shared by the whole process as static getter and setter pairs that forward
 * straight to native code. No value is cached in Java, so each get reads the current native state.
 * The native library must be loaded before any call, or the JVM throws UnsatisfiedLinkError.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

import android.util.Size;

public class Preferences {
    /**
     * The native boolean is boxed to Boolean on return, so the result is never null.
     */
    public static Boolean getPieLoadBuildPath() { return nativeGetPieLoadBuildPath(); }
    public static void setPieLoadBuildPath(boolean buildPath) { nativeSetPieLoadBuildPath(buildPath); }

    public static Boolean getUseStaticResourceIdsForMeasurementTools() { return nativeGetUseStaticResourceIdsForMeasurementTools(); }
    /**
     * Takes a Boolean but the native call needs a boolean, so passing null throws
     * NullPointerException on unboxing.
     */
    public static void setUseStaticResourceIdsForMeasurementTools(Boolean useStaticResourceIds) { nativeSetUseStaticResourceIdsForMeasurementTools(useStaticResourceIds); }

    public static Size getBrushPatternSize() { return nativeGetBrushPatternSize(); }
    /**
     * Splits the Size into width and height because the native setter takes two ints, and a null
     * size throws NullPointerException.
     */
    public static void setBrushPatternSize(Size size) { nativeSetBrushPatternSize(size.getWidth(), size.getHeight()); }

    public static String getAddonCacheRoot() { return nativeGetAddonCacheRoot(); }
    public static void setAddonCacheRoot(String cacheRoot) { nativeSetAddonCacheRoot(cacheRoot); }

    public static Boolean getAlwaysReturnPageStyleAndBackgroundAnnotations() { return nativeGetAlwaysReturnPageStyleAndBackgroundAnnotations(); }
    public static void setAlwaysReturnPageStyleAndBackgroundAnnotations(boolean alwaysReturnPageStyleAndBackgroundAnnotations) {
        nativeSetAlwaysReturnPageStyleAndBackgroundAnnotations(alwaysReturnPageStyleAndBackgroundAnnotations);
    }

    // ---- native calls ----
    private native static boolean nativeGetPieLoadBuildPath();
    private native static void nativeSetPieLoadBuildPath(boolean buildPath);

    private native static boolean nativeGetUseStaticResourceIdsForMeasurementTools();
    private native static void nativeSetUseStaticResourceIdsForMeasurementTools(boolean useStaticResourceIds);

    private native static Size nativeGetBrushPatternSize();
    private native static void nativeSetBrushPatternSize(int width, int height);

    private native static String nativeGetAddonCacheRoot();
    private native static void nativeSetAddonCacheRoot(String cacheRoot);

    private native static boolean nativeGetAlwaysReturnPageStyleAndBackgroundAnnotations();
    private native static void nativeSetAlwaysReturnPageStyleAndBackgroundAnnotations(boolean alwaysReturnPageStyleAndBackgroundAnnotations);
}

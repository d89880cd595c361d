package standin.engine;

import android.util.Size;

import com.norletor.bindings.cwbloader.mnemosyne.Preferences;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in (see Engine): the notebook loader's preferences, kept as they are set. Until
 * set, switches are off, the brush pattern size is empty and the add-on cache root is "".
 */
@Implements(Preferences.class)
public class ShadowPreferences {
    private static boolean sPieLoadBuildPath;
    private static boolean sUseStaticResourceIdsForMeasurementTools;
    private static Size sBrushPatternSize = new Size(0, 0);
    private static String sAddonCacheRoot = "";
    private static boolean sAlwaysReturnPageStyleAndBackgroundAnnotations;

    @Resetter
    public static void reset() {
        sPieLoadBuildPath = false;
        sUseStaticResourceIdsForMeasurementTools = false;
        sBrushPatternSize = new Size(0, 0);
        sAddonCacheRoot = "";
        sAlwaysReturnPageStyleAndBackgroundAnnotations = false;
    }

    @Implementation
    protected static boolean nativeGetPieLoadBuildPath() {
        return sPieLoadBuildPath;
    }

    @Implementation
    protected static void nativeSetPieLoadBuildPath(boolean buildPath) {
        sPieLoadBuildPath = buildPath;
    }

    @Implementation
    protected static boolean nativeGetUseStaticResourceIdsForMeasurementTools() {
        return sUseStaticResourceIdsForMeasurementTools;
    }

    @Implementation
    protected static void nativeSetUseStaticResourceIdsForMeasurementTools(boolean useStaticResourceIds) {
        sUseStaticResourceIdsForMeasurementTools = useStaticResourceIds;
    }

    @Implementation
    protected static Size nativeGetBrushPatternSize() {
        return sBrushPatternSize;
    }

    @Implementation
    protected static void nativeSetBrushPatternSize(int width, int height) {
        sBrushPatternSize = new Size(width, height);
    }

    @Implementation
    protected static String nativeGetAddonCacheRoot() {
        return sAddonCacheRoot;
    }

    @Implementation
    protected static void nativeSetAddonCacheRoot(String cacheRoot) {
        sAddonCacheRoot = cacheRoot;
    }

    @Implementation
    protected static boolean nativeGetAlwaysReturnPageStyleAndBackgroundAnnotations() {
        return sAlwaysReturnPageStyleAndBackgroundAnnotations;
    }

    @Implementation
    protected static void nativeSetAlwaysReturnPageStyleAndBackgroundAnnotations(boolean alwaysReturnPageStyleAndBackgroundAnnotations) {
        sAlwaysReturnPageStyleAndBackgroundAnnotations = alwaysReturnPageStyleAndBackgroundAnnotations;
    }
}

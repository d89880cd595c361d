package standin.engine;

import com.norletor.bindings.whiteboard.settings.SettingsBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the whiteboard settings. Applied values are kept by key and read
 * back by the getters of the same settings.
 */
@Implements(SettingsBridge.class)
public class ShadowSettingsBridge {
    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static int applySetting(long nativeHandle, String key, int value) {
        return Engine.get(nativeHandle, Board.class).applySetting(key, value);
    }

    @Implementation
    protected static int applySetting(long nativeHandle, String key, float value) {
        return Engine.get(nativeHandle, Board.class).applySetting(key, value);
    }

    @Implementation
    protected static int applySetting(long nativeHandle, String key, String value) {
        return Engine.get(nativeHandle, Board.class).applySetting(key, value);
    }

    @Implementation
    protected static boolean getEnableSingleTapCanvas(long nativeHandle) {
        return Engine.get(nativeHandle, Board.class).setting("ENABLE_SINGLE_TAP_CANVAS");
    }

    @Implementation
    protected static boolean getEnableDoubleTapCanvas(long nativeHandle) {
        return Engine.get(nativeHandle, Board.class).setting("ENABLE_DOUBLE_TAP_CANVAS");
    }

    @Implementation
    protected static boolean getEnableSingleTapAnnotation(long nativeHandle) {
        return Engine.get(nativeHandle, Board.class).setting("ENABLE_SINGLE_TAP_ANNOTATION");
    }

    @Implementation
    protected static boolean getUnboundWorkspace(long nativeHandle) {
        return Engine.get(nativeHandle, Board.class).setting("ENABLE_UNBOUND_WORKSPACE");
    }

    @Implementation
    protected static boolean enableHardwarePenMagicToolSupport(long nativeHandle) {
        return Engine.get(nativeHandle, Board.class).setting("ENABLE_HW_PENMAGIC_TOOL_SUPPORT");
    }

    @Implementation
    protected static boolean enableHardwarePenPressureSupport(long nativeHandle) {
        return Engine.get(nativeHandle, Board.class).setting("ENABLE_HW_PEN_PRESSURE_SUPPORT");
    }

    /**
     * The DISPLAY_PIXEL_DENSITY applied, 0 until one is.
     */
    @Implementation
    protected static float getDisplayPixelDensity(long nativeHandle) {
        Object density = Engine.get(nativeHandle, Board.class).settings.get("DISPLAY_PIXEL_DENSITY");
        return density instanceof Number ? ((Number) density).floatValue() : 0f;
    }
}

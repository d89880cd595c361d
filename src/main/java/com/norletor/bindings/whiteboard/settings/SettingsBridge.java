/*
 * Exposes a native whiteboard settings object to Java through a single long handle. Each interface
 * method passes that handle to a static native function and returns its value unchanged, except
 * applySetting, whose integer status goes through mapSettingsCode. One instance implements every
 * settings interface, and each getXxxSettings accessor returns this same object, so all views
 * share the one handle. The handle is released by dispose, whether it is called directly or from
 * finalize, and after that the field holds 0.
 */
package com.norletor.bindings.whiteboard.settings;

import android.graphics.PointF;
import android.util.Pair;

/**
 * This is a bridge which provide the access between the Whiteboard settings in the native side and Java code
 */
public class SettingsBridge implements ISettings,
        IApplySettings,
        IDisplaySettings,
        IGestureSettings,
        IHitTestToleranceSettings,
        IImageResourceLimitSettings,
        IPanZoomSettings,
        IAutoGroupSettings,
        IHardwareToolSettings,
        IRenderingSettings
{
    /**
     * Native handle passed to every native call; 0 means there is no handle or it has already been
     * released. It is not final because dispose clears it.
     */
    private long _nativeHandle;

    /**
     * The bridge takes over release of this handle, which dispose frees, so the handle lives as
     * long as this object or until dispose is called.
     */
    public SettingsBridge(long nativeHandle) {
        _nativeHandle = nativeHandle;
    }

    /**
     * Frees only a non-zero handle and then sets it to 0, so a second call does nothing, such as
     * finalize running after an explicit dispose. Calls made after dispose still pass the zeroed
     * handle to native code.
     */
    public void dispose()
    {
        if(_nativeHandle != 0)
            freeNativeHandle(_nativeHandle);

        _nativeHandle = 0;
    }

    /**
     * Releases the handle when the object is collected without an explicit dispose. super.finalize
     * runs first, and dispose is safe to repeat.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        dispose();
    }

    /*-----------------------
    /  IApplySettings Interface
    /----------------------*/
    @Override
    public SettingsCode applySetting(String key, int value) {
        // Java picks the overload from the static type of value, and that selects the matching
        // native applySetting; an int 5 goes to the int variant. The native status is then mapped,
        // so for example 1 becomes ValueOutOfRangeError.
        return mapSettingsCode(applySetting(_nativeHandle, key, value));
    }

    @Override
    public SettingsCode applySetting(String key, float value) {
        // Float overload: a double argument such as 1.5 matches no overload and must be written
        // 1.5f or cast.
        return mapSettingsCode(applySetting(_nativeHandle, key, value));
    }

    @Override
    public SettingsCode applySetting(String key, String value) {
        // String overload; its status is mapped the same way as the numeric overloads.
        return mapSettingsCode(applySetting(_nativeHandle, key, value));
    }

    /*-----------------------
    /  IDisplaySettings Interface
    /----------------------*/
    @Override
    public Pair<Float, Float> getDisplayPhysicalSizeInMillimeter() {
        // The Pair is created by the native function and returned as is; the Java side does no
        // conversion or validation.
        return getDisplayPhysicalSizeInMillimeter(_nativeHandle);
    }

    @Override
    public Pair<Integer, Integer> getDisplayResolutionInPixel() {
        return getDisplayResolutionInPixel(_nativeHandle);
    }

    /*-----------------------
    /  IGestureSettings Interface
    /----------------------*/
    @Override
    public boolean getAnnotationSingleGestureDetectionMode() {
        return getAnnotationSingleGestureDetectionMode(_nativeHandle);
    }

    @Override
    public boolean getEnableSingleTapCanvas() {
        return getEnableSingleTapCanvas(_nativeHandle);
    }

    @Override
    public boolean getEnableDoubleTapCanvas() {
        return getEnableDoubleTapCanvas(_nativeHandle);
    }

    @Override
    public boolean getEnableSingleTapAnnotation() {
        return getEnableSingleTapAnnotation(_nativeHandle);
    }

    @Override
    public int getDoubleTapDebounceTime() {
        return getDoubleTapDebounceTime(_nativeHandle);
    }

    /*-----------------------
    | IHitTestToleranceSettings Interface
    /----------------------*/
    @Override
    public float getTolerance() {
        return getTolerance(_nativeHandle);
    }

    /*-----------------------
    | IImageResourceLimitSettings Interface
    /----------------------*/
    @Override
    public int getMaximumMemoryUsage() {
        return getMaximumMemoryUsage(_nativeHandle);
    }

    @Override
    public int getMinimumTextureSize() {
        return getMinimumTextureSize(_nativeHandle);
    }

    @Override
    public int getMaximumTextureSize() {
        return getMaximumTextureSize(_nativeHandle);
    }

    @Override
    public boolean getUseSystemMaximumTextureSize() {
        return getUseSystemMaximumTextureSize(_nativeHandle);
    }

    /*-----------------------
    | IPanZoomSettings Interface
    /----------------------*/
    @Override
    public Pair<Float, Float> getZoomRange() {
        // Each call goes into native code again; nothing is cached on the Java side.
        return getZoomRange(_nativeHandle);
    }

    @Override
    public boolean getUnboundWorkspace() {
        return getUnboundWorkspace(_nativeHandle);
    }

    @Override
    public PointF getMinimumPanCoordinate() {
        // The PointF comes straight from native code, and the bridge keeps no reference to it.
        return getMinimumPanCoordinate(_nativeHandle);
    }

    @Override
    public PointF getMaximumPanCoordinate() {
        return getMaximumPanCoordinate(_nativeHandle);
    }

    /*-----------------------
    | IAutoGroupSettings Interface
    /----------------------*/
    @Override
    public Long getAutoGroupExpiryTime() {
        // The native function returns a primitive long, which is autoboxed here into Long, so this
        // getter never returns null.
        return getAutoGroupExpiryTime(_nativeHandle);
    }

    @Override
    public boolean getEnableZoomAwareInkThickness() {
        return getEnableZoomAwareInkThickness(_nativeHandle);
    }

    @Override
    public Float getAutoGroupMinDistanceCoefHorizontal() {
        // Same autoboxing as above: the native float becomes a non-null Float.
        return getAutoGroupMinDistanceCoefHorizontal(_nativeHandle);
    }

    @Override
    public Float getAutoGroupMinDistanceCoefVertical() {
        return getAutoGroupMinDistanceCoefVertical(_nativeHandle);
    }

    @Override
    public Float getAutoGroupMinRadius() {
        return getAutoGroupMinRadius(_nativeHandle);
    }

    /*-----------------------------
    | IHardwareToolSettings Interface
    |----------------------------*/
    @Override
    public boolean enableHardwareBlockToolSupport() {
        return enableHardwareBlockToolSupport(_nativeHandle);
    }

    @Override
    public boolean enableHardwarePenMagicToolSupport() {
        return enableHardwarePenMagicToolSupport(_nativeHandle);
    }

    @Override
    public boolean enableHardwareHighlighterToolSupport() {
        return enableHardwareHighlighterToolSupport(_nativeHandle);
    }

    @Override
    public boolean enableHardwarePenPressureSupport() {
        return enableHardwarePenPressureSupport(_nativeHandle);
    }

    @Override
    public long getHardwarePenPressurePrecisionMultiplier() {
        return getHardwarePenPressurePrecisionMultiplier(_nativeHandle);
    }

    @Override
    public boolean enableHardwarePenInkDeferredPointSmoothing() {
        return enableHardwarePenInkDeferredPointSmoothing(_nativeHandle);
    }

    @Override
    public boolean enableFingerInkDeferredPointSmoothing() {
        return enableFingerInkDeferredPointSmoothing(_nativeHandle);
    }

    @Override
    public boolean enableToolIDToolSerialNumberSupport() {
        return enableToolIDToolSerialNumberSupport(_nativeHandle);
    }

    /*----------------------------
    | IRenderingSettings Interface
    |---------------------------*/
    @Override
    public float getDryInkAntiAliasingOffset(int toolType)
    {
        // toolType is passed to native code unchecked, so any int reaches it, and the offset
        // returned depends on that value.
        return getDryInkAntiAliasingOffset(_nativeHandle, toolType);
    }

    @Override
    public float getDisplayPixelDensity() {
        return getDisplayPixelDensity(_nativeHandle);
    }

    /*-----------------------
    | Internal Implementation
    /----------------------*/
    private static native void freeNativeHandle(long nativeHandle);

    //IApplySettings
    private static native int applySetting(long nativeHandle, String key, int value);
    /**
     * The natives are static and take the handle as an argument, so only the instance wrappers and
     * dispose decide which handle is used.
     */
    private static native int applySetting(long nativeHandle, String key, float value);
    private static native int applySetting(long nativeHandle, String key, String value);

    //IDisplaySetting
    private static native Pair<Float, Float> getDisplayPhysicalSizeInMillimeter(long nativeHandle);
    private static native Pair<Integer, Integer>  getDisplayResolutionInPixel(long nativeHandle);

    //IGestureSettings
    private static native boolean getAnnotationSingleGestureDetectionMode(long nativeHandle);

    //IGestureSetting
    private static native boolean getEnableSingleTapCanvas(long nativeHandle);
    private static native boolean getEnableDoubleTapCanvas(long nativeHandle);
    private static native boolean getEnableSingleTapAnnotation(long nativeHandle);
    private static native int     getDoubleTapDebounceTime(long nativeHandle);

    //IHitTestTolerance Interface
    private static native float getTolerance(long nativeHandle);

    //IImageResourceLimitSettings
    private static native int getMaximumMemoryUsage(long nativeHandle);
    private static native int getMinimumTextureSize(long nativeHandle);
    private static native int getMaximumTextureSize(long nativeHandle);
    private static native boolean getUseSystemMaximumTextureSize(long nativeHandle);

    //IPanZoomSettings
    private static native Pair<Float, Float> getZoomRange(long nativeHandle);
    private static native boolean getUnboundWorkspace(long nativeHandle);
    private static native PointF getMinimumPanCoordinate(long nativeHandle);
    private static native PointF getMaximumPanCoordinate(long nativeHandle);

    //IAutoGroupSettings
    private static native long getAutoGroupExpiryTime(long nativeHandle);
    private static native boolean getEnableZoomAwareInkThickness(long nativeHandle);
    private static native float getAutoGroupMinDistanceCoefHorizontal(long nativeHandle);
    private static native float getAutoGroupMinDistanceCoefVertical(long nativeHandle);
    private static native float getAutoGroupMinRadius(long nativeHandle);

    //IHardwareToolSettings
    private static native boolean enableHardwareBlockToolSupport(long nativeHandle);
    private static native boolean enableHardwarePenMagicToolSupport(long nativeHandle);
    private static native boolean enableHardwareHighlighterToolSupport(long nativeHandle);
    private static native boolean enableHardwarePenPressureSupport(long nativeHandle);
    private static native long getHardwarePenPressurePrecisionMultiplier(long nativeHandle);
    private static native boolean enableHardwarePenInkDeferredPointSmoothing(long nativeHandle);
    private static native boolean enableFingerInkDeferredPointSmoothing(long nativeHandle);
    private static native boolean enableToolIDToolSerialNumberSupport(long nativeHandle);

    //IRenderingSettings
    private static native float getDryInkAntiAliasingOffset(long nativeHandle, int toolType);
    private static native float getDisplayPixelDensity(long nativeHandle);

    /**
     * Any value outside 0 to 3, such as -1 or 4, falls to UnknownError instead of throwing, so
     * callers always get a non-null code. For example, a native 2 becomes ValueTypeInvalidError.
     */
    private static SettingsCode mapSettingsCode(int code)
    {
        switch (code)
        {
            case 0:
                return SettingsCode.Successful;
            case 1:
                return SettingsCode.ValueOutOfRangeError;
            case 2:
                return SettingsCode.ValueTypeInvalidError;
            case 3:
                return SettingsCode.SettingNotFoundError;
            default:
                return SettingsCode.UnknownError;
        }
    }

    /**
     * Each accessor returns this instance, so every view shares one native handle, and disposing
     * the bridge affects them all.
     */
    @Override
    public IApplySettings getApplySettings() {
        return this;
    }

    @Override
    public IDisplaySettings getDisplaySettings() {
        return this;
    }

    @Override
    public IGestureSettings getGestureSettings() { return this; }

    @Override
    public IHitTestToleranceSettings getHitTestToleranceSettings()
    {
        return this;
    }

    @Override
    public IImageResourceLimitSettings getImageResourceLimitSettings()
    {
        return this;
    }

    @Override
    public IPanZoomSettings getPanZoomSettings() {return this; }

    @Override
    public IAutoGroupSettings getAutoGroupSettings() {return this; }

    @Override
    public IHardwareToolSettings getHardwareToolSettings() {return this; }

    @Override
    public IRenderingSettings getRenderingSettings() {return this; }
}

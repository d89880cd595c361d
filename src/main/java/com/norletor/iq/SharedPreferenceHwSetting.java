/*
 * Stores a typed setting as a string in an Android SharedPreferences file, using a codec to
 * convert between the value and its stored text. The file name and the key (the setting name) are
 * fixed at construction. Reads fall back to the encoded default, and writes replace the stored
 * string. Static factories pair each codec constant with its matching value type, with or without
 * a change callback.
 */
package com.norletor.iq;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHwSetting<T> extends HwSetting<T> {
    /**
     * Name of the SharedPreferences file, opened in private mode on every access rather than
     * cached.
     */
    private final String mPreference;
    
    public SharedPreferenceHwSetting(String preference, String name, HwSettingCodec<T> codec, T defaultValue, OnHwSettingChange<T> onChange) {
        super(name, codec, defaultValue, onChange);
        mPreference = preference;
    }
    
    public SharedPreferenceHwSetting(String preference, String name, HwSettingCodec<T> codec, T defaultValue) {
        super(name, codec, defaultValue);
        mPreference = preference;
    }
    
    /**
     * Looked up from the Context passed to each read and write, so this object holds no Context of
     * its own.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(mPreference, Context.MODE_PRIVATE);
    }

    @Override
    protected T readFromStorage(Context context) {
        final HwSettingCodec<T> codec = getCodec();
        return codec.decode(getSharedPreferences(context).getString(getName(), codec.encode(getDefault())));
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        getSharedPreferences(context).edit().putString(getName(), getCodec().encode(value)).commit();
    }
    
    /**
     * Each factory pair differs only in whether a change callback is passed, and the primitive
     * default is boxed to the codec's type. For example, createIntegerSetting("prefs", "volume",
     * 5) stores under key "volume" in file "prefs".
     */
    public static SharedPreferenceHwSetting<Boolean> createBooleanSetting(String preference, String name, boolean defaultValue, OnHwSettingChange<Boolean> onChange) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.BOOLEAN, defaultValue, onChange);
    }
    
    public static SharedPreferenceHwSetting<Boolean> createBooleanSetting(String preference, String name, boolean defaultValue) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.BOOLEAN, defaultValue);
    }
    
    public static SharedPreferenceHwSetting<Integer> createIntegerSetting(String preference, String name, int defaultValue, OnHwSettingChange<Integer> onChange) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.INTEGER, defaultValue, onChange);
    }
    
    public static SharedPreferenceHwSetting<Integer> createIntegerSetting(String preference, String name, int defaultValue) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.INTEGER, defaultValue);
    }
    
    public static SharedPreferenceHwSetting<Long> createLongSetting(String preference, String name, long defaultValue, OnHwSettingChange<Long> onChange) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.LONG, defaultValue, onChange);
    }
    
    public static SharedPreferenceHwSetting<Long> createLongSetting(String preference, String name, long defaultValue) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.LONG, defaultValue);
    }
    
    public static SharedPreferenceHwSetting<Float> createFloatSetting(String preference, String name, float defaultValue, OnHwSettingChange<Float> onChange) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.FLOAT, defaultValue, onChange);
    }
    
    public static SharedPreferenceHwSetting<Float> createFloatSetting(String preference, String name, float defaultValue) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.FLOAT, defaultValue);
    }
    
    public static SharedPreferenceHwSetting<Double> createDoubleSetting(String preference, String name, double defaultValue, OnHwSettingChange<Double> onChange) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.DOUBLE, defaultValue, onChange);
    }
    
    public static SharedPreferenceHwSetting<Double> createDoubleSetting(String preference, String name, double defaultValue) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.DOUBLE, defaultValue);
    }
    
    public static SharedPreferenceHwSetting<String> createStringSetting(String preference, String name, String defaultValue, OnHwSettingChange<String> onChange) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.STRING, defaultValue, onChange);
    }
    
    public static SharedPreferenceHwSetting<String> createStringSetting(String preference, String name, String defaultValue) {
        return new SharedPreferenceHwSetting<>(preference, name, HwSettingCodec.STRING, defaultValue);
    }
}

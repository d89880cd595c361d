/*
 * Keeps a setting's stored value in a field of the object instead of persistent storage. The
 * HwSetting storage read and write hooks are overridden to return and replace that field, which
 * starts as the initial value handed to the constructor. The static factories pair each value type
 * with its matching codec and initial value, with or without a change listener. Values live only
 * as long as the instance, so they are gone once it is discarded.
 */
package com.norletor.iq;

import android.content.Context;

public class InMemoryHwSetting<T> extends HwSetting<T> {
    private T mInMemoryValue;

    protected InMemoryHwSetting(String name, HwSettingCodec<T> codec, T initial, HwSetting.OnHwSettingChange<T> listener) {
        super(name, codec, initial, listener);
        // The backing field starts equal to the value also given to HwSetting, so a read before
        // any write returns the initial value.
        mInMemoryValue = initial;
    }

    protected InMemoryHwSetting(String name, HwSettingCodec<T> codec, T initial) {
        super(name, codec, initial);
        mInMemoryValue = initial;
    }

    @Override
    protected T readFromStorage(Context context) {
        // The context is not used; the value comes from the field alone.
        return mInMemoryValue;
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // Replaces the held value and writes nothing elsewhere, so a new instance starts again
        // from its own initial value.
        mInMemoryValue = value;
    }

    /**
     * Primitive arguments are boxed to match the codec's type, e.g. false becomes Boolean.FALSE
     * for the BOOLEAN codec.
     */
    public static InMemoryHwSetting<Boolean> createBooleanSetting(
            final String name, final boolean def, OnHwSettingChange<Boolean> listener) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.BOOLEAN, def, listener);
    }

    public static InMemoryHwSetting<Boolean> createBooleanSetting(
            final String name, final boolean def) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.BOOLEAN, def);
    }

    public static InMemoryHwSetting<Integer> createIntegerSetting(
            final String name, final int def, OnHwSettingChange<Integer> listener) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.INTEGER, def, listener);
    }

    public static InMemoryHwSetting<Integer> createIntegerSetting(
            final String name, final int def) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.INTEGER, def);
    }

    public static InMemoryHwSetting<Long> createLongSetting(
            final String name, final long def, OnHwSettingChange<Long> listener) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.LONG, def, listener);
    }

    public static InMemoryHwSetting<Long> createLongSetting(
            final String name, final long def) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.LONG, def);
    }

    public static InMemoryHwSetting<Float> createFloatSetting(
            final String name, final float def, OnHwSettingChange<Float> listener) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.FLOAT, def, listener);
    }

    public static InMemoryHwSetting<Float> createFloatSetting(
            final String name, final float def) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.FLOAT, def);
    }

    public static InMemoryHwSetting<Double> createDoubleSetting(
            final String name, final double def, OnHwSettingChange<Double> listener) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.DOUBLE, def, listener);
    }

    public static InMemoryHwSetting<Double> createDoubleSetting(
            final String name, final double def) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.DOUBLE, def);
    }

    public static InMemoryHwSetting<String> createStringSetting(
            final String name, final String def, OnHwSettingChange<String> listener) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.STRING, def, listener);
    }

    public static InMemoryHwSetting<String> createStringSetting(
            final String name, final String def) {
        return new InMemoryHwSetting<>(name, HwSettingCodec.STRING, def);
    }
}

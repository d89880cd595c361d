/*
 * Backs a HwSetting with a caller-supplied getter and setter instead of stored data:
 * readFromStorage calls the supplier, writeToStorage hands the new value to the consumer, and both
 * ignore the Context argument. The static factories fix the type parameter by pairing each boxed
 * type with the HwSettingCodec constant of that name. The name, default and optional change
 * listener pass straight to the HwSetting constructor.
 */
package com.norletor.iq;

import android.content.Context;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class FunctionalHwSetting<T> extends HwSetting<T> {

    /**
     * Neither function is checked for null here, so a null one fails with NullPointerException
     * only when it is first used.
     */
    private final Supplier<T> mSupplier;
    private final Consumer<T> mConsumer;

    public FunctionalHwSetting(Supplier<T> supplier, Consumer<T> consumer, String name, HwSettingCodec<T> codec, T defValue, OnHwSettingChange<T> onChanged) {
        super(name, codec, defValue, onChanged);
        mSupplier = supplier;
        mConsumer = consumer;
    }

    /**
     * Same as the constructor above but leaves the change listener out of the super call, and
     * HwSetting decides what happens without one.
     */
    public FunctionalHwSetting(Supplier<T> supplier, Consumer<T> consumer, String name, HwSettingCodec<T> codec, T defValue) {
        super(name, codec, defValue);
        mSupplier = supplier;
        mConsumer = consumer;
    }

    /**
     * Because the supplier is queried live, the result can change between reads without any write
     * through this setting.
     */
    @Override
    protected T readFromStorage(Context context) {
        return mSupplier.get();
    }

    /**
     * Does nothing but pass newValue to the consumer, with no check or conversion here.
     */
    @Override
    protected void writeToStorage(Context context, T newValue) {
        mConsumer.accept(newValue);
    }

    /**
     * Each factory pair differs only in the listener argument. The codec constant fixes T, so the
     * compiler rejects a supplier, consumer or default of another type, e.g. Integer lambdas
     * cannot be given to createBooleanSetting.
     */
    public static FunctionalHwSetting<Boolean> createBooleanSetting(Supplier<Boolean> supplier, Consumer<Boolean> consumer, String name, Boolean defValue, OnHwSettingChange<Boolean> onChanged) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.BOOLEAN, defValue, onChanged);
    }

    public static FunctionalHwSetting<Boolean> createBooleanSetting(Supplier<Boolean> supplier, Consumer<Boolean> consumer, String name, Boolean defValue) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.BOOLEAN, defValue);
    }

    public static FunctionalHwSetting<Integer> createIntegerSetting(Supplier<Integer> supplier, Consumer<Integer> consumer, String name, Integer defValue, OnHwSettingChange<Integer> onChanged) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.INTEGER, defValue, onChanged);
    }

    public static FunctionalHwSetting<Integer> createIntegerSetting(Supplier<Integer> supplier, Consumer<Integer> consumer, String name, Integer defValue) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.INTEGER, defValue);
    }

    public static FunctionalHwSetting<Long> createLongSetting(Supplier<Long> supplier, Consumer<Long> consumer, String name, Long defValue, OnHwSettingChange<Long> onChanged) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.LONG, defValue, onChanged);
    }

    public static FunctionalHwSetting<Long> createLongSetting(Supplier<Long> supplier, Consumer<Long> consumer, String name, Long defValue) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.LONG, defValue);
    }

    public static FunctionalHwSetting<Float> createFloatSetting(Supplier<Float> supplier, Consumer<Float> consumer, String name, Float defValue, OnHwSettingChange<Float> onChanged) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.FLOAT, defValue, onChanged);
    }

    public static FunctionalHwSetting<Float> createFloatSetting(Supplier<Float> supplier, Consumer<Float> consumer, String name, Float defValue) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.FLOAT, defValue);
    }

    /**
     * Double settings get HwSettingCodec.DOUBLE, so a Float supplier must use createFloatSetting
     * instead, because the boxed types do not convert.
     */
    public static FunctionalHwSetting<Double> createDoubleSetting(Supplier<Double> supplier, Consumer<Double> consumer, String name, Double defValue, OnHwSettingChange<Double> onChanged) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.DOUBLE, defValue, onChanged);
    }

    public static FunctionalHwSetting<Double> createDoubleSetting(Supplier<Double> supplier, Consumer<Double> consumer, String name, Double defValue) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.DOUBLE, defValue);
    }

    /**
     * String settings use HwSettingCodec.STRING, and the default, even null, is passed on
     * unchanged.
     */
    public static FunctionalHwSetting<String> createStringSetting(Supplier<String> supplier, Consumer<String> consumer, String name, String defValue, OnHwSettingChange<String> onChanged) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.STRING, defValue, onChanged);
    }

    public static FunctionalHwSetting<String> createStringSetting(Supplier<String> supplier, Consumer<String> consumer, String name, String defValue) {
        return new FunctionalHwSetting<>(supplier, consumer, name, HwSettingCodec.STRING, defValue);
    }
}

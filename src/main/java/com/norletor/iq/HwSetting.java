/*
 * Holds one named setting whose value subclasses read and write. getValue reads storage on first
 * use and caches the result; if the read throws, it returns the default and leaves mLoaded false,
 * so the next call tries again. setValue writes through and calls the listener only when the new
 * value differs from the cache.
 */
package com.norletor.iq;

import android.content.Context;

/**
 * HW related setting with a cached value and an optional change listener.
 */
public abstract class HwSetting<T> {
  private final String mName;
  private final HwSettingCodec<T> mCodec;

  OnHwSettingChange<T> mListener;
  private final T mDefault;

  private boolean mLoaded = false;

  private T mValue = null;

  /**
   * Leaves the name empty and the codec and default null.
   */
  protected HwSetting() {
    mName = "";
    mCodec = null;
    mDefault = null;
    mListener = null;
  }

  protected HwSetting(String name, HwSettingCodec<T> codec, T defaultValue,
      OnHwSettingChange<T> changeListener) {
    mName = name;
    mCodec = codec;
    mDefault = defaultValue;
    mListener = changeListener;
  }

  protected HwSetting(String name, HwSettingCodec<T> codec, T defaultValue) {
    this(name, codec, defaultValue, null);
  }

  public String getName() {
    return mName;
  }

  public HwSettingCodec<T> getCodec() {
    return mCodec;
  }

  public T getDefault() {
    return mDefault;
  }

  /**
   * Replaces any previous listener and returns this for chaining.
   */
  public HwSetting<T> withListener(OnHwSettingChange<T> listener) {
    mListener = listener;
    return this;
  }

  /**
   * Null until a load or set, or the default after a failed load.
   */
  protected T getCachedValue() {
    return mValue;
  }

  public T getValue(Context context) {
    if (!mLoaded) {
      try {
        mValue = readFromStorage(context);
        mLoaded = true;
      } catch (Exception e) {
        mValue = mDefault;
      }
    }

    return mValue;
  }

  public void setValue(Context context, T value) {
    // The cache is null before any load, so a first set always writes; with "a" cached, setting
    // "a" writes nothing and fires no callback.
    if (mValue == null || !mValue.equals(value)) {
      mValue = value;
      writeToStorage(context, value);

      if (mListener != null) {
        mListener.onHwSettingChange(this, value);
      }
    }
  }

  protected abstract T readFromStorage(Context context);

  protected abstract void writeToStorage(Context context, T value);

  @FunctionalInterface
  public interface OnHwSettingChange<V> {
    void onHwSettingChange(HwSetting<V> setting, V newValue);
  }
}

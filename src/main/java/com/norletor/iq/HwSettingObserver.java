package com.norletor.iq;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * This class provides support for observing configuration setting changes, which also decodes
 * setting values using the specified {@link HwSettingCodec} passed to the constructor.
 *
 * <p>
 * A {@link HwSettingObserver} instance can be constructed by providing the corresponding content
 * provider's authority, setting name path, and the codec (a {@link HwSettingCodec}).
 * Typical usage follows. Reading and writing the setting value operates on the underlying
 * content provider; a local default value is used when no value can be read from it.
 *
 * <pre>{@code
 * // Create a settings observer for the boolean setting exposed as "/system/hardware/allow"
 * // using the given authority and path parameters, with a local default of 'true'
 * // (used if it can't be retrieved from the system)
 * HwSettingObserver<Boolean> observer =
 *     new HwSettingObserver<Boolean>(authority, "/system/hardware/allow", HwSettingCodec.BOOLEAN)
 *         .withDefault(true)
 *         .withChangeListener(this::onSettingChange)
 *         .register(context);
 * ... some other code and later ...
 *
 * // Get the value (reloaded only if not loaded yet or older than the max age)
 * boolean allow = observer.getValue();
 * ... flip flop value and then update the setting ...
 * observer.setValue(!allow);
 * // assume allow is now flipped unless unexpected updating error occurred
 *
 * // Finished with this observer, will stop observing changes
 * observer.unregister();
 *
 * // Callback from change registration
 * public void onSettingChange(HwSettingObserver observer, boolean value) { ... }
 * }</pre>
 *
 * @param <T> Value type of this setting
 */
public class HwSettingObserver<T> extends ContentObserver {
    /**
     * The change listener interface used to notify changes of a {@link HwSettingObserver}.
     *
     * @param <V> The value type of the used {@link HwSettingObserver}
     */
    @FunctionalInterface
    public interface OnHwSettingChange<V> {
        void onHwSettingChange(HwSettingObserver<V> setting, V value);
    }

    /**
     * Both queried on reload and observed for changes; its last path segment is the field name
     * used as the key when writing.
     */
    private final Uri mUri;

    private final HwSettingCodec<T> mCodec;

    private OnHwSettingChange<T> mListener;

    /**
     * Kept apart from mResolver because register() skips observer registration when no listener is
     * set, and unregister() must only undo a registration that happened.
     */
    private boolean mRegistered = false;

    private T mDefault = null;

    private T mValue = null;

    /**
     * Any negative value means nothing has been loaded yet; otherwise it holds the wall-clock
     * millis of the last successful load or local write.
     */
    private long mAge = Long.MIN_VALUE;

    /**
     * Zero or negative means that once a value is loaded it is never refreshed by age.
     */
    private long mMaxAge = -1;

    private Context mContext = null;

    private ContentResolver mResolver = null;

    private AndroidSettings.Wrapper mAndroidSettings = null;

    public final LogWrapper Log = new LogWrapper();

    public HwSettingObserver(Uri uri, HwSettingCodec<T> codec, OnHwSettingChange<T> listener) {
        // Change notifications, and so onChange() and the listener calls they trigger, run on the
        // main thread whatever thread built the observer.
        super(new Handler(Looper.getMainLooper()));
        mUri = uri;
        mCodec = codec;
        mListener = listener;
    }

    public HwSettingObserver(String authority, String path, HwSettingCodec<T> codec, OnHwSettingChange<T> listener) {
        // The path is appended as already encoded, so it is not escaped a second time. A leading
        // "/" is dropped, since the builder adds one: "/a/b" and "a/b" give the same URI.
        this(new Uri.Builder().scheme("content").authority(authority).appendEncodedPath(path.startsWith("/") ? path.substring(1) : path).build(), codec, listener);
    }

    public HwSettingObserver(String authority, String path, HwSettingCodec<T> codec) {
        this(authority, path, codec, null);
    }

    public HwSettingObserver(Uri uri, HwSettingCodec<T> codec) {
        this(uri, codec, null);
    }

    public HwSettingObserver<T> withChangeListener(OnHwSettingChange<T> listener) {
        mListener = listener;
        return this;
    }

    public HwSettingObserver<T> withDefault(T dflt) {
        mDefault = dflt;
        return this;
    }

    public HwSettingObserver<T> withLogTag(String tag) {
        Log.withTag(tag);
        return this;
    }

    public HwSettingObserver<T> withLogPrefix(String prefix) {
        Log.withPrefix(prefix);
        return this;
    }

    public HwSettingObserver<T> withMinLogLevel(int minLogLevel) {
        Log.withMinLogLevel(minLogLevel);
        return this;
    }

    public HwSettingObserver<T> withMaxAge(long maxAgeMs) {
        mMaxAge = maxAgeMs;
        return this;
    }

    public HwSettingObserver<T> withAndroidSettings(AndroidSettings.Wrapper wrap) {
        mAndroidSettings = wrap;
        return this;
    }

    public boolean isReloadNecessary() {
        return isReloadNecessary(System.currentTimeMillis());
    }

    /**
     * Example: max age 5000, loaded at 1000, now 6000 gives 6000 - 1000 >= 5000, so a reload is
     * due.
     */
    public boolean isReloadNecessary(long now) {
        if (mAge < 0) {
            return true; // not loaded yet
        }
        if (mMaxAge > 0) { // <= 0: no refresh once loaded
            if (now - mAge >= mMaxAge) {
                return true; // too old
            }
        }
        return false;
    }

    /**
     * Returns the "value" column of the first row, or null when there is no cursor, no row, no
     * such column or a null cell. Other rows are ignored, and the cursor is closed on every path.
     */
    private String reload(ContentResolver res) {
        String data = null;
        Log.d("reload: querying: " + mUri);
        Cursor cr = res.query(mUri, new String[] { "name", "value" }, null, null, null);
        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    int index = cr.getColumnIndex("value");
                    if (index >= 0) {
                        data = cr.getString(index);
                        if (data == null) {
                            Log.w("reload: column [value] at index [%d] returned null", index);
                        } else {
                            Log.d("reload: column [value] at index [%d] returned [%s]", index, data);
                        }
                    } else {
                        Log.e("reload: no column [value] defined for %s", mUri);
                    }
                } else {
                    Log.w("reload: cursor returned no results for %s", mUri);
                }
            } finally {
                cr.close(); // Close ASAP!
            }
        } else {
            Log.w("reload: no cursor returned for %s", mUri);
        }

        return data;
    }

    /**
     * Reload setting value unconditionally. You can refresh conditionally according to the
     * maximum age set using {@link #withMaxAge(long)} with {@link #reloadIfNecessary()} or
     * {@link #getValue()}; {@link #getInstantValue(Context)} reloads through the given context.
     *
     * @see #getInstantValue(Context)
     * @see #getValue()
     * @see #withMaxAge(long)
     */
    public HwSettingObserver<T> reload() {
        String data = null;
        if (mResolver != null) {
            // Always use an instance-registered content resolver preferentially.
            data = reload(mResolver);
        } else {
            Log.w("reload: not registered: %s", mUri);
        }
        // The age is invalidated before decoding, so a missing value or a throwing decode leaves
        // it invalid and the next getValue() tries again.
        mAge = Long.MIN_VALUE; // invalidate age
        if (data != null) {
            mValue = mCodec.decode(data);
            mAge = System.currentTimeMillis();

            Log.d("reload: string [%s] decoded to value: [%s]", data, mValue);
        } else {
            // The default is used only when nothing is held yet. An earlier value is kept, but its
            // age stays invalid.
            if (mValue == null) {
                Log.d("reload: no data to decode, using default: [%s]", mDefault);
                mValue = mDefault;
            } else {
                Log.d("reload: no data to decode, using existing value: [%s]", mValue);
            }
        }
        return this;
    }

    public HwSettingObserver<T> reloadIfNecessary() {
        if (isReloadNecessary()) {
            return reload();
        }
        return this;
    }

    public long getAge() {
        return getAge(System.currentTimeMillis());
    }

    public long getAge(long now) {
        if (mAge < 0) {
            return -1;
        }
        return now - mAge;
    }

    public T getDefault() {
        return mDefault;
    }

    public T getValueWithoutReload() {
        return mValue;
    }

    public T getValue() {
        reloadIfNecessary();
        return mValue;
    }

    /**
     * Same steps as reload(), but through the resolver of the given context, so it works without
     * register(). Nothing is registered by this call.
     */
    public T getInstantValue(Context ctx) {
        String data = null;
        ContentResolver res = ctx.getContentResolver();
        if (res != null) {
            data = reload(res);
        } else {
            Log.w("getInstantValue: no content resolver from context");
        }
        mAge = Long.MIN_VALUE; // invalidate age
        if (data != null) {
            mValue = mCodec.decode(data);
            mAge = System.currentTimeMillis();

            Log.d("reload: string [%s] decoded to value: [%s]", data, mValue);
        } else {
            if (mValue == null) {
                Log.d("reload: no data to decode, using default: [%s]", mDefault);
                mValue = mDefault;
            } else {
                Log.d("reload: no data to decode, using existing value: [%s]", mValue);
            }
        }
        return mValue;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getAuthority() {
        return mUri.getAuthority();
    }

    public String getPath() {
        return mUri.getPath();
    }

    public String getField() {
        return mUri.getLastPathSegment();
    }

    /**
     * All path segments but the last, re-encoded and joined with "/". Example:
     * "/system/hardware/allow" gives "/system/hardware". A one-segment or empty path gives "/".
     */
    public String getNamespace() {
        List<String> segm = mUri.getPathSegments();
        StringBuilder builder = new StringBuilder(segm.size());
        builder.append('/');
        for (int i = 0, size = segm.size() - 1; i < size; ++i) {
            if (i > 0)
                builder.append('/');
            builder.append(Uri.encode(segm.get(i)));
        }
        return builder.toString();
    }

    /**
     * The local value and age are set before the write, so if the write throws the new value is
     * already held locally. The listener is called directly, on the caller's thread.
     */
    private void update(final ContentResolver res, final T value) {
        mValue = value;
        mAge = System.currentTimeMillis();
        final String name = getField();
        final String data = mCodec.encode(value);
        Log.d("setValue: name: [%s], encoded: [%s]", name, data);
        // Without the Android settings wrapper, the value goes into ContentValues keyed by the
        // field name. HwSettingProvider.update() reads it back under the URI's last path segment.
        if (mAndroidSettings != null) {
            mAndroidSettings.put(res, name, mCodec.prepare(value));
        } else {
            final ContentValues values = new ContentValues();
            HwSettingCodec.put(values, name, value);
            res.update(mUri, values, null, null);
        }
        if (mListener != null) {
            Log.d("setValue: notify listener value: [%s]", value);
            mListener.onHwSettingChange(this, value);
        }
    }

    /**
     * Assigns the value for this setting, or writes it to persistent storage.
     *
     * @param value The new value to write
     *
     * This method can still work also when the setting is not connected to a valid content
     * resolver, by simply assigning it in local memory. Upon next call to
     * {@link #register(Context)} or {@link #reload()}, the locally assigned value may be
     * overwritten by the system value. In either case, if there is a provided listener, the
     * listener will be notified of the new value.
     */
    public void setValue(final T value) {
        // mValue may be the default rather than a stored value, so setting a value equal to the
        // default is then skipped and nothing is written. With mValue null, nothing is ever
        // skipped.
        if (mValue != null && mValue.equals(value)) {
            Log.d("setValue: value is already: [%s]", value);
            return;
        }
        Log.d("setValue: new value: [%s]", value);
        if (mResolver != null) {
            update(mResolver, value);
        } else {
            // When not registered, the value is held only in memory. The listener is still
            // notified.
            Log.w("setValue: not registered for %s", mUri);
            mValue = value;
            mAge = System.currentTimeMillis();
            if (mListener != null) {
                Log.d("setValue: notify listener value: [%s]", value);
                mListener.onHwSettingChange(this, value);
            }
        }
    }

    /**
     * Assigns the value for this setting, or writes it to persistent storage.
     *
     * @param ctx The {@link Context} used for an "instant" access to the {@link ContentResolver}
     * @param value The new value to write
     *
     * As different from {@link #setValue(T)} the value is always written, even when unchanged
     * or when not registered.
     *
     * @see #setValue
     */
    public void setInstantValue(final Context ctx, final T value) {
        // No equality check here: the value is always written through the context's resolver, and
        // the listener is always notified.
        Log.d("setInstantValue: new value: [%s]", value);
        mValue = value;
        mAge = System.currentTimeMillis();
        update(ctx.getContentResolver(), value);
    }

    public boolean isRegistered() {
        return mResolver != null;
    }

    /**
     * Registering the same context again is a no-op; another context needs unregister() first. The
     * content observer is only registered if a listener is set at this point, so a listener added
     * later gets no external changes until the next unregister()/register().
     */
    public HwSettingObserver<T> register(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Null context provided");
        }
        if (mContext == ctx) {
            Log.d("register: already registered to same context");
            return this;
        }
        if (mContext != null) {
            throw new IllegalStateException("register: already registered with another context, unregister from it first");
        }
        Log.d("register: will register with new context");
        mContext = ctx;
        mResolver = mContext.getContentResolver();
        if (mListener != null) {
            mResolver.registerContentObserver(mUri, false, this);
            mRegistered = true;
            Log.d("register: registered content observer");
        } else {
            Log.d("register: not registering content observer for change notifications because no listener set");
        }
        // Does the first load, and if a listener is set delivers the first value right away on the
        // calling thread.
        onChange(false);
        return this;
    }

    public HwSettingObserver<T> unregister() {
        if (mContext != null) {
            Log.d("unregister: will unregister from context");
            if (mRegistered && mResolver != null) {
                mResolver.unregisterContentObserver(this);
                mRegistered = false;
                Log.d("unregister: unregistered content observer from change notifications");
            } else {
                Log.d("unregister: did not previous register for change notifications");
            }
            // After this, isRegistered() is false and reload()/setValue() act on memory only. The
            // last value and its age are kept.
            mResolver = null;
            mContext = null;
        } else {
            Log.d("unregister: not registered");
        }
        return this;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Change notifications caused by this observer itself are not delivered back to it.
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Reloads regardless of max age. The listener gets the current value even when it is
        // unchanged, or the default when no data came back.
        reload();

        if (mListener != null) {
            Log.d("onChange: notify listener value: [%s]", mValue);
            mListener.onHwSettingChange(this, mValue);
        }
    }

    public static HwSettingObserver<Boolean> createBooleanSettingObserver(
            final String authority, final String path,
            final boolean def, OnHwSettingChange<Boolean> listener) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.BOOLEAN, listener).withDefault(def);
    }

    public static HwSettingObserver<Boolean> createBooleanSettingObserver(
            final String authority, final String path,
            final boolean def) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.BOOLEAN).withDefault(def);
    }

    public static HwSettingObserver<Integer> createIntegerSettingObserver(
            final String authority, final String path, final int def,
            OnHwSettingChange<Integer> listener) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.INTEGER, listener).withDefault(def);
    }

    public static HwSettingObserver<Integer> createIntegerSettingObserver(
            final String authority, final String path, final int def) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.INTEGER).withDefault(def);
    }

    public static HwSettingObserver<Long> createLongSettingObserver(
            final String authority, final String path, final long def,
            OnHwSettingChange<Long> listener) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.LONG, listener).withDefault(def);
    }

    public static HwSettingObserver<Long> createLongSettingObserver(
            final String authority, final String path, final long def) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.LONG).withDefault(def);
    }

    public static HwSettingObserver<Float> createFloatSettingObserver(
            final String authority, final String path, final float def,
            OnHwSettingChange<Float> listener) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.FLOAT, listener).withDefault(def);
    }

    public static HwSettingObserver<Float> createFloatSettingObserver(
            final String authority, final String path, final float def) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.FLOAT).withDefault(def);
    }

    public static HwSettingObserver<Double> createDoubleSettingObserver(
            final String authority, final String path, final double def,
            OnHwSettingChange<Double> listener) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.DOUBLE, listener).withDefault(def);
    }

    public static HwSettingObserver<Double> createDoubleSettingObserver(
            final String authority, final String path, final double def) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.DOUBLE).withDefault(def);
    }

    public static HwSettingObserver<String> createStringSettingObserver(
            final String authority, final String path, final String def,
            OnHwSettingChange<String> listener) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.STRING, listener).withDefault(def);
    }

    public static HwSettingObserver<String> createStringSettingObserver(
            final String authority, final String path, final String def) {
        return new HwSettingObserver<>(authority, path, HwSettingCodec.STRING).withDefault(def);
    }
}

/*
 * Sends formatted messages to android.util.Log under a settable tag and prefix, and drops any call
 * whose level is below mMinLogLevel. The with* setters return this for chaining. The keyed d
 * overload logs a given key once and then stays silent until clearChatty resets that key or all
 * keys.
 */
package com.norletor.iq;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Simple wrapper for {@link Log}, with additional features:
 * <p>
 * <ul>
 * <li>[chatty] support to prevent super-frequent logging
 * <li>option to log only starting from a certain log level
 * </ul>
 * </p>
 */
public class LogWrapper {
    /**
     * Keys already logged by the keyed d. A key is recorded only when its message actually passed
     * the level check.
     */
    private HashMap<Integer, Boolean> mChatty = new HashMap<>();

    private String TAG = "HwSetting";
    private String PREFIX = "";
    /**
     * Levels follow the Log constants, from VERBOSE lowest to ERROR highest, so the INFO default
     * drops d and v calls until the level is lowered to DEBUG or VERBOSE.
     */
    private int mMinLogLevel = Log.INFO;

    public String getTag() {
        return TAG;
    }

    public LogWrapper withTag(String tag) {
        this.TAG = tag;
        return this;
    }

    public String getPrefix() {
        return PREFIX;
    }

    public LogWrapper withPrefix(String prefix) {
        this.PREFIX = prefix;
        return this;
    }

    public int getMinLogLevel() {
        return mMinLogLevel;
    }

    public LogWrapper withMinLogLevel(int minLogLevel) {
        mMinLogLevel = minLogLevel;
        return this;
    }

    public void clearChatty() {
        mChatty.clear();
    }

    public void clearChatty(int what) {
        mChatty.remove(what);
    }

    /**
     * When the level filter drops the message, the key is not marked, so the message can still log
     * once after the level is lowered.
     */
    public void d(int what, String format, Object... args) {
        if (mMinLogLevel <= Log.DEBUG) {
            Boolean prev = mChatty.get(what);
            if ((prev == null) || !prev) {
                // Formatting runs only when there are arguments, so a message with a literal '%'
                // and no arguments prints as written. Locale.ROOT keeps number formatting the same
                // under every device locale.
                String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
                Log.d(TAG, PREFIX + text);
                mChatty.put(what, true);
            }
        }
    }

    public void d(String format, Object... args) {
        if (mMinLogLevel <= Log.DEBUG) {
            String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
            Log.d(TAG, PREFIX + text);
        }
    }

    public void v(String format, Object... args) {
        if (mMinLogLevel <= Log.VERBOSE) {
            String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
            Log.v(TAG, PREFIX + text);
        }
    }

    public void i(String format, Object... args) {
        if (mMinLogLevel <= Log.INFO) {
            String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
            Log.i(TAG, PREFIX + text);
        }
    }

    public void w(String format, Object... args) {
        if (mMinLogLevel <= Log.WARN) {
            String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
            Log.w(TAG, PREFIX + text);
        }
    }

    public void e(String format, Object... args) {
        if (mMinLogLevel <= Log.ERROR) {
            String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
            Log.e(TAG, PREFIX + text);
        }
    }

    public void e(Throwable e, String format, Object... args) {
        if (mMinLogLevel <= Log.ERROR) {
            String text = (args.length > 0) ? String.format(Locale.ROOT, format, args) : format;
            Log.e(TAG, PREFIX + text, e);
        }
    }
}

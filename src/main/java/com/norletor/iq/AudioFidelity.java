/*
 * Maps audio sample width between a stored number, a bit count, free text and a short rt() code,
 * with bits() giving a nominal width for each entry. The lookups differ at the edges: withNumber
 * and withBits send every value above their table to GREATER_THAN_32_BIT, but withName returns
 * NONE for anything unknown, so unknown text and "none" give the same result.
 */
package com.norletor.iq;

public enum AudioFidelity {
    NONE(0, "none", 0, null),
    _8_BIT(1, "8-bit", 8, "8ba"),
    _16_BIT(2, "16-bit", 16, "16ba"),
    _24_BIT(3, "24-bit", 24, "24ba"),
    /**
     * The range entries carry representative widths, 24 here and 32 for GREATER_THAN_32_BIT, so
     * bits() equals that of _24_BIT or of the 32-bit entries rather than an exact width.
     */
    LESS_THAN_32_BIT(4, "< 32-bit", 24, "lt32ba"),
    _32_BIT_INT(5, "32-bit", 32, "32ba"),
    _32_BIT_FLOAT(6, "32-bit float", 32, "fpa"),
    GREATER_THAN_32_BIT(7, "> 32-bit", 32, "gt32ba");

    private final int mNumber;
    private final String mName;
    private final int mBits;
    private final String mRt;

    AudioFidelity(int number, String name, int bits, String rt) {
        mNumber = number;
        mName = name;
        mBits = bits;
        mRt = rt;
    }

    public String rt() {
        return mRt;
    }

    public static AudioFidelity withNumber(int audioBpsNum) {
        if (audioBpsNum <= 0) {
            return NONE;
        } else if (audioBpsNum == 1) {
            return _8_BIT;
        } else if (audioBpsNum == 2) {
            return _16_BIT;
        } else if (audioBpsNum == 3) {
            return _24_BIT;
        } else if (audioBpsNum == 4) {
            return LESS_THAN_32_BIT;
        } else if (audioBpsNum == 5) {
            return _32_BIT_INT;
        } else if (audioBpsNum == 6) {
            return _32_BIT_FLOAT;
        } else {
            return GREATER_THAN_32_BIT;
        }
    }

    /**
     * Works on an actual bit count: 20 or 12 is not 8, 16 or 24 but is below 32, so it gives
     * LESS_THAN_32_BIT, and 40 gives GREATER_THAN_32_BIT.
     */
    public static AudioFidelity withBits(int audioBpsNum) {
        if (audioBpsNum <= 0) {
            return NONE;
        } else if (audioBpsNum == 8) {
            return _8_BIT;
        } else if (audioBpsNum == 16) {
            return _16_BIT;
        } else if (audioBpsNum == 24) {
            return _24_BIT;
        } else if (audioBpsNum < 32) {
            return LESS_THAN_32_BIT;
        } else if (audioBpsNum == 32) {
            return _32_BIT_FLOAT;
        } else {
            return GREATER_THAN_32_BIT;
        }
    }

    /**
     * Unrecognised text maps to NONE, not to a catch-all entry. Bare "32" and "32ba" both yield
     * the integer entry, while withBits(32) gives the float one.
     */
    public static AudioFidelity withName(CharSequence audioBpsStr) {
        // Only "none" is compared with equalsIgnoreCase, and all other aliases go through
        // Strings.matches. Bare digits here mean bit widths, so "8" gives _8_BIT while
        // withNumber(8) gives GREATER_THAN_32_BIT.
        if (Strings.isNothing(audioBpsStr) || Strings.equalsIgnoreCase("none", audioBpsStr)) {
            return NONE;
        } else if (Strings.matches(audioBpsStr, "8", "8ba", "8-bit", "8 bit")) {
            return _8_BIT;
        } else if (Strings.matches(audioBpsStr, "16", "16ba", "16-bit", "16 bit")) {
            return _16_BIT;
        } else if (Strings.matches(audioBpsStr, "24", "24ba", "24-bit", "24 bit")) {
            return _24_BIT;
        } else if (Strings.matches(audioBpsStr, "32", "32ba", "32-bit", "32 bit")) {
            return _32_BIT_INT;
        } else if (Strings.matches(audioBpsStr, "float", "fpa", "32-bit float", "32 bit float", "floating point", "fp", "32-bit floating point", "32 bit floating point")) {
            return _32_BIT_FLOAT;
        } else if (Strings.matches(audioBpsStr, "< 32", "lt32ba", "< 32-bit", "< 32 bit")) {
            return LESS_THAN_32_BIT;
        } else if (Strings.matches(audioBpsStr, "> 32", "gt32ba", "> 32-bit", "> 32 bit")) {
            return GREATER_THAN_32_BIT;
        } else {
            return NONE;
        }
    }

    public int number() {
        return mNumber;
    }

    public String display() {
        return mName;
    }

    public int bits() { return mBits; }
}

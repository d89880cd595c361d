/*
 * Maps color depth between a stored number, free text, a bits-per-pixel value and an rt() code.
 * There is no empty entry, so _8_BIT is the fallback for low numbers, empty or unknown text and
 * small widths. bpp() is three times the per-channel depth, except GREATER_THAN_12_BIT, which
 * reports 48.
 */
package com.norletor.iq;

public enum ColorDepth {
    _8_BIT(0, "8-bit", 24, "24bpp"),
    _10_BIT(1, "10-bit", 30, "30bpp"),
    _12_BIT(2, "12-bit", 36, "36bpp"),
    GREATER_THAN_12_BIT(3, "> 12-bit", 48, "gt36bpp");

    private final int mNumber;
    private final String mName;
    private final int mBits;
    private final String mRt;

    ColorDepth(int number, String name, int bits, String rt) {
        mNumber = number;
        mName = name;
        mBits = bits;
        mRt = rt;
    }

    public String rt() {
        return mRt;
    }

    public static ColorDepth withNumber(int colorDepthNum) {
        if (colorDepthNum <= 0) {
            return _8_BIT;
        } else if (colorDepthNum == 1) {
            return _10_BIT;
        } else if (colorDepthNum == 2) {
            return _12_BIT;
        } else {
            return GREATER_THAN_12_BIT;
        }
    }

    public static ColorDepth withName(CharSequence colorDepthStr) {
        // Both per-channel and per-pixel spellings are listed, so "8-bit" and "24-bit" name the
        // same entry.
        if (Strings.isNothing(colorDepthStr) || Strings.matches(colorDepthStr, "8bc", "8-bit", "24-bit", "24 bpp", "24bpp")) {
            return _8_BIT;
        } else if (Strings.matches(colorDepthStr, "10-bit", "10bc", "30-bit", "30 bpp", "30bpp")) {
            return _10_BIT;
        } else if (Strings.matches(colorDepthStr, "12-bit", "12bc", "36-bit", "36 bpp", "36bpp")) {
            return _12_BIT;
        } else if (Strings.matches(colorDepthStr, "> 12-bit", ">12-bit", ">12bc", "gt12bc", "> 36-bit", ">36-bit", "> 36 bpp", ">36bpp", "gt36bpp")) {
            return GREATER_THAN_12_BIT;
        } else {
            return _8_BIT;
        }
    }

    /**
     * Takes either a per-channel or a per-pixel width, split at 16. Both 10 and 30 give _10_BIT
     * and 16 gives GREATER_THAN_12_BIT, while 20 falls in the 17 to 24 band and gives _8_BIT.
     * Every bpp() value maps back to its own entry.
     */
    public static ColorDepth withBitsPerPixel(int bpp) {
        if (bpp <= 8) {
            return _8_BIT;
        } else if (bpp <= 10) {
            return _10_BIT;
        } else if (bpp <= 12) {
            return _12_BIT;
        } else if (bpp <= 16) {
            return GREATER_THAN_12_BIT;
        } else if (bpp <= 24) {
            return _8_BIT;
        } else if (bpp <= 30) {
            return _10_BIT;
        } else if (bpp <= 36) {
            return _12_BIT;
        } else {
            return GREATER_THAN_12_BIT;
        }
    }
    
    public int number() { return mNumber; }
    public int bpp() { return mBits; }
    public String display() {
        return mName;
    }
}

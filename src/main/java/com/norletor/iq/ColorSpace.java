/*
 * Maps a color space between a stored number, free text and a short rt() code. It falls back to
 * sRGB for low numbers, empty text and "none", and to OTHER for unused numbers and unknown text.
 */
package com.norletor.iq;

public enum ColorSpace {
    sRGB(0, "sRGB", "srgb"),
    Rec609(1, "Rec. 609", "rec609"),
    Rec710(2, "Rec. 710", "rec710"),
    Rec2020(3, "Rec. 2020", "rec2020"),
    xvYCC(4, "xvYCC", "xvycc"),
    OTHER(7, "other", null);

    private final int mNumber;
    private final String mName;
    private final String mRt;

    ColorSpace(int number, String name, String rt) {
        mNumber = number;
        mName = name;
        mRt = rt;
    }

    public String rt() {
        return mRt;
    }

    /**
     * Numbers 5 and 6 have no entry and join 7 and above in OTHER, so number() of each entry still
     * maps back to it.
     */
    public static ColorSpace withNumber(int colorSpaceNum) {
        if (colorSpaceNum <= 0) {
            return sRGB;
        } else if (colorSpaceNum == 1) {
            return Rec609;
        } else if (colorSpaceNum == 2) {
            return Rec710;
        } else if (colorSpaceNum == 3) {
            return Rec2020;
        } else if (colorSpaceNum == 4) {
            return xvYCC;
        } else {
            return OTHER;
        }
    }

    /**
     * Informal labels are accepted besides the standard names: "ntsc" and "sd" give Rec609, "hd"
     * gives Rec710, "atsc" gives Rec2020 and "wide" gives xvYCC.
     */
    public static ColorSpace withName(CharSequence colorSpaceStr) {
        if (Strings.isNothing(colorSpaceStr) || Strings.matches(colorSpaceStr, "srgb", "rgb", "none")) {
            return sRGB;
        } else if (Strings.matches(colorSpaceStr, "rec. 609", "rec.609", "rec609", "609", "ntsc", "sd")) {
            return Rec609;
        } else if (Strings.matches(colorSpaceStr, "rec. 710", "rec.710", "rec710", "710", "hd")) {
            return Rec710;
        } else if (Strings.matches(colorSpaceStr, "rec. 2020", "rec.2020", "rec2020", "2020", "atsc")) {
            return Rec2020;
        } else if (Strings.matches(colorSpaceStr, "xvycc", "wg", "wide", "wide gamut")) {
            return xvYCC;
        } else {
            return OTHER;
        }
    }
    
    public int number() { return mNumber; }
    public String display() {
        return mName;
    }
}

/*
 * Maps an audio encoding between three forms: a stored number, free text parsed by withName, and a
 * short code from rt() that is null for NONE and OTHER. Parsing never fails, because out-of-range
 * numbers and unknown text fall to a fallback constant.
 */
package com.norletor.iq;

public enum AudioEncoding {
    NONE(0, "No audio", null),
    LPCM(1, "L-PCM", "pcm"),
    AC3(2, "AC-3", "ac3"),
    _1_BIT(3, "1-Bit", "sdm"),
    DOLBY_PLUS(4, "Dolby Plus", "ec3"),
    OTHER(7, "Other", null);

    private final int mNumber;
    private final String mName;
    private final String mRt;

    AudioEncoding(int number, String name, String rt) {
        mNumber = number;
        mName = name;
        mRt = rt;
    }

    public String rt() {
        return mRt;
    }

    /**
     * Numbers 5 and 6 have no constant and go to OTHER along with 7 and above, while zero and
     * negatives give NONE, so number() of each constant still maps back to it.
     */
    public static AudioEncoding withNumber(int audioEncodingNum) {
        if (audioEncodingNum <= 0) {
            return NONE;
        } else if (audioEncodingNum == 1) {
            return LPCM;
        } else if (audioEncodingNum == 2) {
            return AC3;
        } else if (audioEncodingNum == 3) {
            return _1_BIT;
        } else if (audioEncodingNum == 4) {
            return DOLBY_PLUS;
        } else {
            return OTHER;
        }
    }

    /**
     * Text rejected by Strings.isNothing or matching a no-audio alias gives NONE, but text
     * matching no alias gives OTHER, e.g. "dts" yields OTHER, unlike the fidelity and channel
     * parsers, which return NONE.
     */
    public static AudioEncoding withName(CharSequence audioEncodingStr) {
        if (Strings.isNothing(audioEncodingStr) || Strings.matches(audioEncodingStr, "noaudio", "no audio")) {
            return NONE;
        } else if (Strings.matches(audioEncodingStr, "pcm", "lpcm", "l-pcm", "linear", "linear pcm")) {
            return LPCM;
        } else if (Strings.matches(audioEncodingStr, "ac3", "ac-3", "dd", "dolby digital")) {
            return AC3;
        } else if (Strings.matches(audioEncodingStr, "1-bit", "onebit", "one-bit", "sdm", "dsd", "direct stream digital")) {
            return _1_BIT;
        } else if (Strings.matches(audioEncodingStr, "dolby plus", "dolby digital plus", "dolbyplus", "a/52b", "e-ac-3", "ec3", "ec-3", "dd+")) {
            return DOLBY_PLUS;
        } else {
            return OTHER;
        }
    }

    public int number() { return mNumber; }
    String display() { return mName; }
}

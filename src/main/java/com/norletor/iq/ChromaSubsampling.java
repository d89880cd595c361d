/*
 * Maps chroma subsampling between a stored number, free text and a short rt() code. NONE is the
 * unsubsampled 4:4:4 case and also the default for low numbers and empty text, while OTHER catches
 * numbers of 3 or more and unknown text.
 */
package com.norletor.iq;

public enum ChromaSubsampling {
    NONE(0, "4:4:4", "444"),
    _420(1, "4:2:0", "420"),
    _422(2, "4:2:2", "422"),
    OTHER(3, "other", null);

    private final int mNumber;
    private final String mName;
    private final String mRt;

    ChromaSubsampling(int number, String name, String rt) {
        mNumber = number;
        mName = name;
        mRt = rt;
    }

    public String rt() {
        return mRt;
    }

    public static ChromaSubsampling withNumber(int chromaSubsampleNum) {
        if (chromaSubsampleNum <= 0) {
            return NONE;
        } else if (chromaSubsampleNum == 1) {
            return _420;
        } else if (chromaSubsampleNum == 2) {
            return _422;
        } else {
            return OTHER;
        }
    }

    /**
     * Yes/no answers are accepted as aliases, so "no" gives NONE (4:4:4) and "yes" gives _420.
     */
    public static ChromaSubsampling withName(CharSequence chromaSubsampleStr) {
        if (Strings.isNothing(chromaSubsampleStr) || Strings.matches(chromaSubsampleStr, "4:4:4", "444", "4-4-4", "none", "no")) {
            return NONE;
        } else if (Strings.matches(chromaSubsampleStr, "4:2:0", "420", "4-2-0", "yes")) {
            return _420;
        } else if (Strings.matches(chromaSubsampleStr, "4:2:2", "422", "4-2-2")) {
            return _422;
        } else {
            return OTHER;
        }
    }
    
    public int number() { return mNumber; }
    public String display() {
        return mName;
    }
}

/*
 * Sorts input signal state into four levels, each with a number and a display label, and parses
 * either form back, defaulting to NONE.
 */
package com.norletor.iq;

public enum SignalStatus {
    NONE(0, "NO_SIGNAL"),
    UNSUPPORTED(1, "UNSUPPORTED"),
    UNSTABLE(2, "UNSTABLE"),
    STABLE(3, "STABLE");
    private final int mNumber;
    private final String mName;

    private SignalStatus(int number, String name){
        mNumber = number;
        mName = name;
    }

    /**
     * Clamps upward: 3 and any larger number give STABLE, while 0, negatives and other unknown
     * numbers give NONE.
     */
    public static SignalStatus withNumber(int number){
        if(number >= 3) return STABLE;
        if(number == 1) return UNSUPPORTED;
        if(number == 2) return UNSTABLE;
        return NONE;
    }

    /**
     * Accepts case-insensitive synonyms, such as "good" or "yes" for STABLE. Unmatched text,
     * including the label "NO_SIGNAL", gives NONE.
     */
    public static SignalStatus withName(CharSequence s) {
        if (Strings.isNothing(s)) return NONE;
        if (Strings.equalsIgnoreCase(s,"unsupport")
        || Strings.equalsIgnoreCase(s, "unsupported")) return UNSUPPORTED;
        if (Strings.equalsIgnoreCase(s,"unstable")
        || Strings.equalsIgnoreCase(s, "bad")) return UNSTABLE;
        if (Strings.equalsIgnoreCase(s,"stable")
                || Strings.equalsIgnoreCase(s, "good")
                || Strings.equalsIgnoreCase(s, "yes")) return STABLE;
        return NONE;
    }

    public int number(){ return mNumber; }

    public String display(){
        return mName;
    }
}

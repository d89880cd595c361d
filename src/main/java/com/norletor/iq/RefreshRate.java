/*
 * Sorts display refresh rates into a fixed set of classes, each with a number, a label and a
 * frequency in thousandths of a hertz (60 Hz is 60000, and -1 where no single rate applies).
 * Lookups turn a raw frequency or a number into a class. The comparison methods order classes by
 * number, which puts DYNAMIC above every fixed rate.
 */
package com.norletor.iq;

public enum RefreshRate {
    NONE(0, "none", 0),
    _25_Hz(2, "25 Hz", 25000),
    _30_Hz(4, "30 Hz", 30000),
    _50_Hz(6, "50 Hz", 50000),
    OTHER_LESS_THAN_60_Hz(8, "< 60 Hz", -1),
    _60_Hz(9, "60 Hz", 60000),
    OTHER_GREATER_THAN_60_Hz(10, "> 60 Hz", 120000),
    DYNAMIC(15, "dynamic", -1);

    private final int mNumber;
    private final String mName;
    private final int mFrequency;

    private RefreshRate(int number, String name, int frequency){
        mNumber = number;
        mName = name;
        mFrequency = frequency;
    }

    /**
     * Ranges, not exact values, pick the class: 59940 and 60000 both give _60_Hz, 24000 gives
     * OTHER_LESS_THAN_60_Hz, and 75000 gives OTHER_GREATER_THAN_60_Hz. Inputs below 1000 are read
     * as whole hertz, so 30 becomes 30000 and then _30_Hz.
     */
    public static RefreshRate withFrequency(int frequency) {
        if (frequency < 0) return DYNAMIC;
        if (frequency == 0) return NONE;
        if (frequency < 1000) frequency *= 1000; // correct for 60 instead of 60000
        if (frequency == 25000) return _25_Hz;
        if (frequency <= 30000 && frequency >= 29970) return _30_Hz;
        if (frequency == 50000) return _50_Hz;
        if (frequency < 59940) return OTHER_LESS_THAN_60_Hz;
        if (frequency <= 60000 && frequency >= 59940) return _60_Hz;
        return OTHER_GREATER_THAN_60_Hz;
    }
    /**
     * Numbers without their own constant fall into bands: 1, 3, 5, 7 and 8 give
     * OTHER_LESS_THAN_60_Hz, 10 to 14 give OTHER_GREATER_THAN_60_Hz, and 15 or more give DYNAMIC.
     */
    public static RefreshRate withNumber(int number) {
        if (number <= 0) return NONE;
        if (number == 2) return _25_Hz;
        if (number == 4) return _30_Hz;
        if (number == 6) return _50_Hz;
        if (number < 9) return OTHER_LESS_THAN_60_Hz;
        if (number == 9) return _60_Hz;
        if (number < 15) return OTHER_GREATER_THAN_60_Hz;
        return DYNAMIC;
    }

    public int number(){ return mNumber; }

    public String display(){
        return mName;
    }
    
    public int frequency() {
        return mFrequency;
    }
    
    /**
     * False for NONE, OTHER_LESS_THAN_60_Hz and DYNAMIC, whose frequency is 0 or -1.
     * OTHER_GREATER_THAN_60_Hz counts as standard because it carries 120000.
     */
    public boolean isStandard() {
        return mFrequency > 1000;
    }
    
    public boolean isPal() {
        return this == _25_Hz || this == _50_Hz;
    }
    
    public boolean isNtsc() {
        return this == _30_Hz || this == _60_Hz;
    }

    /**
     * All four comparisons return false for null, so in that case lessThan and greaterThanOrEqual
     * are not opposites.
     */
    public boolean lessThan(RefreshRate other) {
        if (other == null) {
            return false;
        }
        return number() < other.number();
    }

    public boolean greaterThan(RefreshRate other) {
        if (other == null) {
            return false;
        }
        return number() > other.number();
    }

    public boolean lessThanOrEqual(RefreshRate other) {
        if (other == null) {
            return false;
        }
        return number() <= other.number();
    }

    public boolean greaterThanOrEqual(RefreshRate other) {
        if (other == null) {
            return false;
        }
        return number() >= other.number();
    }
}

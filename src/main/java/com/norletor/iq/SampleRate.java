/*
 * Sorts audio sample rates into a fixed set, each with a number, a label, a frequency in hertz (-1
 * for the open-ended bands) and a short lowercase tag. Three lookups map a name, a number or a raw
 * frequency to a constant. NONE is the fallback for empty or unknown names and for zero.
 */
package com.norletor.iq;

public enum SampleRate {
    NONE(0, "none", 0, null),
    _8_kHz(1, "8 kHz", 8000, "8khz"),
    _16_kHz(2, "16 kHz", 16000, "16khz"),
    _32_kHz(3, "32 kHz", 32000, "32khz"),
    _44100_Hz(4, "44.1 kHz", 44100, "44.1khz"),
    OTHER_BELOW_48_kHz(5, "< 48 kHz", -1, "lt48khz"),
    _48_kHz(6, "48 kHz", 48000, "48khz"),
    OTHER_ABOVE_48_kHz(7, "> 48 kHz", -1, "gt48khz");

    private final int mNumber;
    private final String mName;
    private final int mFrequency;
    private final String mRt;
    private SampleRate(int number, String name, int frequency, String radarTvAbbr){
        mNumber = number;
        mName = name;
        mFrequency = frequency;
        mRt = radarTvAbbr;
    }

    /**
     * Returns the tag given as the fourth constructor argument, such as "44.1khz"; for NONE it
     * returns null.
     */
    public String rt() {
        return  mRt;
    }
    /**
     * Uses exact, case-insensitive matches against a digit form, the label and the tag, so "44.1
     * KHZ" and "cd" both give _44100_Hz. Nothing is parsed as a number, so "22050" gives NONE.
     */
    public static SampleRate withName(CharSequence s){
        if(Strings.isNothing(s)) return NONE;
        if (Strings.matches(s, "8000", "8 kHz", "8khz")) return _8_kHz;
        if (Strings.matches(s, "16000", "16 kHz", "16khz")) return _16_kHz;
        if (Strings.matches(s, "32000", "32 kHz", "32khz")) return _32_kHz;
        if (Strings.matches(s, "44100", "44.1 kHz", "44.1khz", "cd")) return _44100_Hz;
        if (Strings.matches(s, "48000", "48 kHz", "48khz")) return _48_kHz;
        if (Strings.matches(s, "< 48000", "< 48 kHz", "<48khz", "lt48khz")) return OTHER_BELOW_48_kHz;
        if (Strings.matches(s, "> 48000", "> 48 kHz", ">48khz", "gt48khz")) return OTHER_ABOVE_48_kHz;
        return NONE;
    }
    /**
     * Any number of 7 or more gives OTHER_ABOVE_48_kHz.
     */
    public static SampleRate withNumber(int number){
        if (number <= 0) return NONE;
        if (number == 1) return _8_kHz;
        if (number == 2) return _16_kHz;
        if (number == 3) return _32_kHz;
        if (number == 4) return _44100_Hz;
        if (number == 5) return OTHER_BELOW_48_kHz;
        if (number == 6) return _48_kHz;
        return OTHER_ABOVE_48_kHz;
    }
    
    /**
     * Values up to 48 are read as kilohertz and rounded up to the next listed rate: 40 gives
     * _44100_Hz, 47 gives _48_kHz, and negatives give _8_kHz. Above 48, anything up to 8000 gives
     * _8_kHz, while 16000, 32000, 44100 and 48000 must match exactly. Other values fall into the
     * two bands, so 22050 gives OTHER_BELOW_48_kHz.
     */
    public static SampleRate withFrequency(int frequency) {
        if (frequency == 0) return NONE;
        if (frequency <= 8) return _8_kHz;
        if (frequency <= 16) return _16_kHz;
        if (frequency <= 32) return _32_kHz;
        if (frequency <= 44) return _44100_Hz;
        if (frequency <= 48) return _48_kHz;
        if (frequency <= 8000) return _8_kHz;
        if (frequency == 16000) return _16_kHz;
        if (frequency == 32000) return _32_kHz;
        if (frequency == 44100) return _44100_Hz;
        if (frequency < 48000) return OTHER_BELOW_48_kHz;
        if (frequency == 48000) return _48_kHz;
        return OTHER_ABOVE_48_kHz;
    }

    public int number(){ return mNumber; }

    public String display(){
        return mName;
    }
    
    public int frequency() {
        return mFrequency;
    }
}

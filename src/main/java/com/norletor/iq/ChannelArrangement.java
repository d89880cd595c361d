/*
 * Maps a speaker layout between a stored number, a total channel count, free text and a short rt()
 * code. Stored numbers and channel counts differ from 2.1 upward (stored 4 is 5.1 with 6
 * channels), so withNumber and withCount must not be swapped. For every entry, withCount maps
 * count() back to that same entry.
 */
package com.norletor.iq;

public enum ChannelArrangement {
    NONE(0, "none", 0, null),
    MONO(1, "mono", 1, "mono"),
    STEREO(2, "stereo", 2, "stereo"),
    TWO_POINT_ONE(3, "2.1 surround", 3, "2.1ch"),
    FIVE_POINT_ONE(4, "5.1 surround", 6, "5.1ch"),
    OTHER_LESS_THAN_SEVEN_POINT_ONE(5, "< 7.1 surround", 7, "lt8ch"),
    SEVEN_POINT_ONE(6, "7.1 surround", 8, "7.1ch"),
    OTHER_GREATER_THAN_SEVEN_POINT_ONE(7, "> 7.1 surround", 9, "gt8ch");

    private final int mNumber;
    private final String mName;
    private final int mCount;
    private final String mRt;

    ChannelArrangement(int number, String name, int count, String rt) {
        mNumber = number;
        mName = name;
        mCount = count;
        mRt = rt;
    }

    public String rt() {
        return mRt;
    }

    public static ChannelArrangement withNumber(int channelCountNum) {
        if (channelCountNum <= 0) {
            return NONE;
        } else if (channelCountNum == 1) {
            return MONO;
        } else if (channelCountNum == 2) {
            return STEREO;
        } else if (channelCountNum == 3) {
            return TWO_POINT_ONE;
        } else if (channelCountNum == 4) {
            return FIVE_POINT_ONE;
        } else if (channelCountNum == 5) {
            return OTHER_LESS_THAN_SEVEN_POINT_ONE;
        } else if (channelCountNum == 6) {
            return SEVEN_POINT_ONE;
        } else {
            return OTHER_GREATER_THAN_SEVEN_POINT_ONE;
        }
    }

    /**
     * Exact counts 6 and 8 are tested before the below-8 range so 5.1 and 7.1 are not swallowed by
     * it. Counts of 4, 5 and 7 become OTHER_LESS_THAN_SEVEN_POINT_ONE, and 9 or more become
     * OTHER_GREATER_THAN_SEVEN_POINT_ONE.
     */
    public static ChannelArrangement withCount(int channelCount) {
        if (channelCount < 1) {
            return NONE;
        } else if (channelCount == 1) {
            return MONO;
        } else if (channelCount == 2) {
            return STEREO;
        } else if (channelCount == 3) {
            return TWO_POINT_ONE;
        } else if (channelCount == 6) {
            return FIVE_POINT_ONE;
        } else if (channelCount == 8) {
            return SEVEN_POINT_ONE;
        } else if (channelCount < 8) {
            return OTHER_LESS_THAN_SEVEN_POINT_ONE;
        } else {
            return OTHER_GREATER_THAN_SEVEN_POINT_ONE;
        }
    }

    /**
     * Digits here are channel counts, not stored numbers: "6" gives FIVE_POINT_ONE whereas
     * withNumber(6) gives SEVEN_POINT_ONE, and "4", "5" or any unknown text give NONE.
     */
    public static ChannelArrangement withName(CharSequence channelCountStr) {
        if (Strings.isNothing(channelCountStr) || Strings.equalsIgnoreCase(channelCountStr, "none")) {
            return NONE;
        } else if (Strings.matches(channelCountStr, "mono", "1")) {
            return MONO;
        } else if (Strings.matches(channelCountStr, "stereo", "2")) {
            return STEREO;
        } else if (Strings.matches(channelCountStr, "2.1", "2.1ch", "2.1 surround", "3")) {
            return TWO_POINT_ONE;
        } else if (Strings.matches(channelCountStr, "5.1", "5.1ch", "5.1 surround", "6", "surround", "surroundsound")) {
            return FIVE_POINT_ONE;
        } else if (Strings.matches(channelCountStr, "7.1", "7.1ch", "7.1 surround", "8", "immersive")) {
            return SEVEN_POINT_ONE;
        } else if (Strings.matches(channelCountStr, "< 7.1", "lt8ch", "< 7.1 surround")) {
            return OTHER_LESS_THAN_SEVEN_POINT_ONE;
        } else if (Strings.matches(channelCountStr, "> 7.1", "gt8ch", "> 7.1 surround")) {
            return OTHER_GREATER_THAN_SEVEN_POINT_ONE;
        } else {
            return NONE;
        }
    }

    public int number() { return mNumber; }
    public String display() { return mName; }
    /**
     * Total speakers including the low-frequency channel, e.g. 6 for 5.1, while the two range
     * entries report 7 and 9.
     */
    public int count() { return mCount; }
}

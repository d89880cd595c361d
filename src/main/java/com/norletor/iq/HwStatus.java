/*
 * Describes how available a hardware feature is, as a text id and a number whose bits carry
 * meaning. Bit value 2 marks on by default and bit value 1 marks user adjustable, so REQUIRED (2)
 * is on and fixed, RECOMMENDED (3) is on and adjustable, and OPTIONAL (1) is off and adjustable.
 */
package com.norletor.iq;

public enum HwStatus {

    UNAVAILABLE("unavailable", 0),
    OPTIONAL("optional", 1),
    REQUIRED("required", 2),
    RECOMMENDED("recommended", 3);

    private final String mId;

    private final int mNumber;

    HwStatus(String id, int number) {
        mId = id;
        mNumber = number;
    }


    public static HwStatus withId(String id) {
        // Matching ignores case, and "true" and "available" act as aliases; null or any other text
        // gives UNAVAILABLE.
        if ("required".equalsIgnoreCase(id) || "true".equalsIgnoreCase(id)) {
            return REQUIRED;
        }
        if ("recommended".equalsIgnoreCase(id)) {
            return RECOMMENDED;
        }
        if ("optional".equalsIgnoreCase(id) || "available".equalsIgnoreCase(id)) {
            return OPTIONAL;
        }
        return UNAVAILABLE;
    }

    /**
     * Only 1 to 3 map to a status; 0, negatives and anything above 3, such as 4, give UNAVAILABLE.
     */
    public static HwStatus withNumber(int number) {
        if (number <= 0) {
            return UNAVAILABLE;
        }
        if (number == 1) {
            return OPTIONAL;
        }
        if (number == 2) {
            return REQUIRED;
        }
        if (number == 3) {
            return RECOMMENDED;
        }
        return UNAVAILABLE;
    }

    public boolean available() {
        return mNumber > 0;
    }

    public boolean unavailable() {
        return mNumber <= 0;
    }

    public boolean onByDefault() {
        return (mNumber & 2) != 0;
    }

    public boolean offByDefault() {
        return (mNumber & 2) == 0;
    }

    public boolean userAdjustable() {
        return (mNumber & 1) != 0;
    }

    public String id() {
        return mId;
    }

    public int number() {
        return mNumber;
    }
}

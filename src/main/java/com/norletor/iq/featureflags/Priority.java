/*
 * Levels at which a flag value can be set, each with the int code sent to the service and a name
 * for lookup by text.
 */
package com.norletor.iq.featureflags;

public enum Priority {
    PRIORITY_UNKNOWN(-1, "unknown"),
    PRIORITY_BUILD(10, "build"),
    PRIORITY_OTA(20, "ota"),
    PRIORITY_USER(30, "user");

    private final int mValue;

    private final String mName;

    Priority(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear match on the code, e.g. 20 gives PRIORITY_OTA; an unmatched number such as 15 gives
     * PRIORITY_UNKNOWN.
     */
    public static Priority withNumber(int number) {
        for (Priority priority : values()) {
            if (priority.getValue() == number) {
                return priority;
            }
        }

        return PRIORITY_UNKNOWN;
    }

    /**
     * Case-insensitive, so "User" gives PRIORITY_USER; null, empty or unmatched names give
     * PRIORITY_UNKNOWN.
     */
    public static Priority withName(String name) {
        if (name == null || name.isEmpty()) {
            return PRIORITY_UNKNOWN;
        } else {
            for (Priority priority : values()) {
                if (priority.mName.equalsIgnoreCase(name)) {
                    return priority;
                }
            }
        }

        return PRIORITY_UNKNOWN;
    }
}

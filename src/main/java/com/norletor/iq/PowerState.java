/*
 * Maps power states to a display id and a small number, offers lookups from either, and groups
 * states by number. NONE and ACOFF share number 0, so number-based lookups and checks cannot tell
 * them apart.
 */
package com.norletor.iq;

/**
 * Power states.
 */
public enum PowerState {
    /**
     * Unset
     */
    NONE("NONE", 0),
    ACOFF("AC OFF", 0),
    OFF("OFF", 1),
    STANDBY("STANDBY", 2),
    /**
     * Operating power state
     */
    ON("ON", 3)
    ;
    
    private final int mNumber;
    private final String mId;
    
    private PowerState(String id, int number) {
        mId = id;
        mNumber = number;
    }
    
    /**
     * Matches the id without regard to case, so "ac off" gives ACOFF. Null, empty or unknown ids
     * give NONE.
     */
    public static PowerState withId(String id) {
        if (id != null && !id.isEmpty()) {
            for (final PowerState function : values()) {
                if (id.equalsIgnoreCase(function.id())) {
                    return function;
                }
            }
        }
        return NONE;
    }
    
    /**
     * Zero and negative numbers skip the loop and give NONE, so ACOFF is never returned here. For
     * a positive number, the first constant in declaration order with that number wins.
     */
    public static PowerState withNumber(int number) {
        if (number > 0) {
            for (final PowerState function : values()) {
                if (number == function.number()) {
                    return function;
                }
            }
        }
        return NONE;
    }
    
    public String id() {
        return mId;
    }
    
    public int number() {
        return mNumber;
    }
    
    public boolean isOperatingState() {
        return mNumber == ON.number();
    }

    /**
     * True only for numbers 1 and 2, so NONE, ACOFF and ON all give false.
     */
    public boolean isLowEnergyState() {
        return mNumber == OFF.number() || mNumber == STANDBY.number();
    }
}

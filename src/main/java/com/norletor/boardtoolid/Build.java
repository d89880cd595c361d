package com.norletor.boardtoolid;

/**
 * Level of this tool identification library. Level 3 and above report tool serial numbers.
 */
public final class Build {
    private static final int SDK_LEVEL = 3;

    private Build() {
    }

    public static int SDK_LEVEL() {
        return SDK_LEVEL;
    }
}

package com.norletor.sharedlobby;

/**
 * Ways that entries can be grouped into subsets in a {@link Lobby}
 */
public enum GroupingType {
    /**
     * Return entries without any grouping
     */
    DEFAULT,
    /**
     * Return entries grouped by month
     */
    MONTHLY,
    /**
     * Return entries grouped by name
     */
    NAME
}

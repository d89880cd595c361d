package com.norletor.bindings.smartgraphictypes;

/**
 * The centre of the transformed record.
 */
public final class CenterPoint extends Point {
    private static final CenterPoint INSTANCE = new CenterPoint();

    private CenterPoint() {
    }

    public static CenterPoint getInstance() {
        return INSTANCE;
    }
}

package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's pointer event (see Engine): a pen event of one kind at
 * one point.
 */
public final class PointerEvent {
    public String eventType;
    public float x;
    public float y;

    public PointerEvent down(float x, float y) {
        return set("DOWN", x, y);
    }

    public PointerEvent move(float x, float y) {
        return set("MOVE", x, y);
    }

    public PointerEvent up(float x, float y) {
        return set("UP", x, y);
    }

    private PointerEvent set(String type, float x, float y) {
        this.eventType = type;
        this.x = x;
        this.y = y;
        return this;
    }
}

package com.norletor.bindings.whiteboard;

/**
 * An IMotionEventToolTypeOverride that reports the finger tool type
 * for a single pointerId.
 */
public class PointerIdToTouchOverride implements IMotionEventToolTypeOverride {
    private int pointerId;

    /**
     * Initialize the override instance with the pointerId intended for override.
     *
     * @param pointerId The pointerId whose tool type is overridden
     */
    public PointerIdToTouchOverride(int pointerId) {
        this.pointerId = pointerId;
    }

    @Override
    public int getPointerIdToOverride() {
        // 1 equals MotionEvent.TOOL_TYPE_FINGER, so the overridden pointer reports as a finger
        // whatever its real tool type.
        return pointerId;
    }

    @Override
    public int getToolTypeForOverriddenPointerId() {
        // Finger tool type
        return 1;
    }
}

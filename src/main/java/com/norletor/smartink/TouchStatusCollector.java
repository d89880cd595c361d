package com.norletor.smartink;

import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Downward event with pointerIndex >= 1 indicates that the user did multi-touch onto the screen.
 * Usually you'd have: MotionEvent.ACTION_POINTER_DOWN (0x105) | pointerIndex << 8 id: 0x1
 *
 * Upward event with pointerId >= 1 indicates that the user lifts his two fingers and multi-touch
 * did end. Usually you'd have: MotionEvent.ACTION_POINTER_UP (0x106) | pointerIndex << 8 id: 0x1
 *
 * Upward event with pointerId == 0 indicates that the only one finger left onto the screen,
 * which can also be the end of trial of multi-touch.
 *
 * Downward event with pointerId == 0 indicates that the user presses a single finger onto the
 * screen.
 */
class TouchStatusCollector {

    /**
     * Ids of pointers currently down. An id is removed on ACTION_POINTER_UP, ACTION_UP or
     * ACTION_CANCEL.
     */
    private Set<Integer> pointerIdSet = new HashSet<>();
    private boolean clearOnNextEvent = false;
    private boolean pointerIsUp = false;

    void onEvent(MotionEvent theMotionEvent) {
        // Clearing waits for the next event, so allTouchesCleared() still reflects the finished
        // gesture until new input arrives.
        if (clearOnNextEvent) {
            pointerIdSet.clear();
            this.clearOnNextEvent = false;
            this.pointerIsUp = false;
        }

        // The event's action is applied to every pointer it carries, not only the one at the
        // action index. For example, ACTION_POINTER_UP with ids 0 and 1 removes both ids.
        for (int pi = 0; pi < theMotionEvent.getPointerCount(); pi++) {
            int pointerId = theMotionEvent.getPointerId(pi);
            int action = theMotionEvent.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerIdSet.add(pointerId);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerIdSet.remove(pointerId);
                    break;

                case MotionEvent.ACTION_UP:
                    // this point is used at upward event to check if all pointers have been lifted up
                    this.pointerIsUp = true;
                    pointerIdSet.remove(pointerId);
                    break;
            }
        }
    }

    /**
     * True only once an ACTION_UP has been seen and no ids remain. ACTION_CANCEL empties the set
     * but never sets pointerIsUp.
     */
    boolean allTouchesCleared() {
        // This mean all pointers have been lifted up
        return pointerIdSet.isEmpty() && this.pointerIsUp;
    }

    void clearOnNextEvent() {
        this.clearOnNextEvent = true;
    }

    void reset() {
        pointerIdSet.clear();
        this.clearOnNextEvent = false;
        this.pointerIsUp = false;
    }
}

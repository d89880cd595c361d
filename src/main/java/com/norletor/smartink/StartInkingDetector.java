package com.norletor.smartink;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

class StartInkingDetector
{
    // default movement, in pixels, before inking starts
    static int MOVE_THRESHOLD = 6;
    private int threshold;
    private List<MotionEvent> cachedEvents;

    StartInkingDetector()
    {
        cachedEvents = new ArrayList<MotionEvent>();
        // MOVE_THRESHOLD is read once here; later changes to it affect only new detectors.
        threshold = MOVE_THRESHOLD;
    }

    boolean onEvent(MotionEvent motionEvent)
    {
        int action = motionEvent.getActionMasked();
        switch (action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Any lift or cancel returns the detector to idle.
                cachedEvents.clear();
                return false;
            default:
                //if detector is in idle state
                if (cachedEvents.size() == 0)
                {
                    //DOWN or POINTER_DOWN EVENT, enter threshold state
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                    {
                        cachedEvents.add(motionEvent);
                    }
                    // Moves that arrive before a down are ignored, so idle stays idle.
                    return false;
                }
                //in threshold state
                else
                {
                    //add every event to cache
                    cachedEvents.add(motionEvent);
                    //compare every event in drag state to starting point of drag
                    MotionEvent first = cachedEvents.get(0);
                    // Each axis is tested separately against the first cached event and must
                    // strictly exceed the threshold. With threshold 6, a 7-pixel horizontal move
                    // starts inking, while a 5,5 diagonal does not.
                    float xTravelled = first.getRawX() - motionEvent.getRawX();
                    float yTravelled = first.getRawY() - motionEvent.getRawY();
                    //if distance moved in the axis direction is greater than threshold, return start drawing as true
                    return (Math.abs(xTravelled) > threshold || Math.abs(yTravelled) > threshold);
                }
        }
    }

    List<MotionEvent> getCachedEvents()
    {
        return cachedEvents;
    }

    void reset()
    {
        cachedEvents.clear();
    }

    void setThreshold(int amountInPixels)
    {
        threshold = amountInPixels;
    }
}

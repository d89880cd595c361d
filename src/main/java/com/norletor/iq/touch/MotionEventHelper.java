package com.norletor.iq.touch;

import android.view.MotionEvent;

/**
 * Tool identification of a touch pointer, from the iq-touch platform library.
 */
public final class MotionEventHelper
{
    private MotionEventHelper()
    {
    }

    /**
     * Throws when the platform library is not present.
     */
    public static iQToolIDData getToolIDData(final MotionEvent event, final int pointerIndex)
    {
        return PlatformSpecificMotionEventHelper.instance().getToolIDData(event, pointerIndex);
    }
}

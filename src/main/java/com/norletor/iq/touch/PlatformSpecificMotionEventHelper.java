/*
 * Helper reached through one static shared instance; its getToolIDData always throws a
 * RuntimeException whose message points to the uses-library entry in the manifest.
 */
package com.norletor.iq.touch;

import android.view.MotionEvent;

class PlatformSpecificMotionEventHelper
{
    public iQToolIDData getToolIDData(final MotionEvent event, final int pointerIndex)
    {
        throw new RuntimeException("This is a stub implementation, did you forget to add '<uses-library android:name=\"iq-touch\"/>' in AndroidManifest.xml");
    }

    public static PlatformSpecificMotionEventHelper instance()
    {
        return _instance;
    }
    
    /**
     * Created once when the class loads; the field is not final.
     */
    static PlatformSpecificMotionEventHelper _instance = new PlatformSpecificMotionEventHelper();

}

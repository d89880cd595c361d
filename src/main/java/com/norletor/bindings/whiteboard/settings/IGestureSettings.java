/*
 * Read-only gesture settings: four boolean switches for tap and single-gesture detection, plus an
 * int double-tap debounce time.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IGestureSettings
{
    public boolean getAnnotationSingleGestureDetectionMode();
    public int getDoubleTapDebounceTime();  
    public boolean getEnableDoubleTapCanvas();   
    
    public boolean getEnableSingleTapAnnotation();
    public boolean getEnableSingleTapCanvas();
}

/*
 * Defines a SurfaceView subclass whose three constructors match the standard view constructors and
 * each call initialize(). initialize() and the lifecycle hooks onCreate, onPause and onResume have
 * empty bodies.
 */
package com.norletor.bindings.inkingoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class InkingView extends SurfaceView {

    public InkingView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Android layout inflation uses this two-argument form to create the view from XML.
     */
    public InkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public InkingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    void initialize() {

    }

    public void onCreate() {

    }

    public void onPause() {

    }

    public void onResume() {
    }
}

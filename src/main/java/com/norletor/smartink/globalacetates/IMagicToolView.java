package com.norletor.smartink.globalacetates;

import android.view.MotionEvent;

import com.norletor.boardtoolid.ToolType;
import com.norletor.smartink.globalacetates.MyScript.MyShape;

/**
 * The interface defines the behaviors needed for every magic tool within MagicToolView.
 *
 */
public interface IMagicToolView {
    /**
     * Tells if the Magic Tool is ready to take touch input currently.
     */
    boolean isTouchEnabled();

    /**
     * Checks if the Magic Tool view is currently visible.
     */
    boolean isVisible();

    /**
     * Shows the MagicTool View.
     * @param ms global shape
     * @param isInitialDrawing true if the MagicTool view is brought up in initial drawing.
     */
    void show(MyShape ms, boolean isInitialDrawing);

    /**
     * Handles the touch input to the MagicToolView.
     * @param me the touch event
     * @param type the tool that produced the touch
     */
    void handleTouch(MotionEvent me, ToolType type);

    /**
     * Sets the freeze frame state.
     * @param state - true if the freeze frame is calling, false otherwise.
     */
    void onFreezeFrame(boolean state);

    /**
     * Hides the MagicToolView.
     */
    void hide();
}

/*
 * Button that can be placed in a ToolbarLayout. It hands location and parent handling to a
 * LayoutContract built around itself. This is the only child type ToolbarLayout.removeView
 * accepts.
 */
package com.norletor.board.commonui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.norletor.board.commonui.VectorImageWorkaroundButton;

public class ToolbarButton extends VectorImageWorkaroundButton implements ToolbarLayout.ChildContract {

    /**
     * Wraps this view, so a location change moves this button in its ToolbarLayout.
     */
    private ToolbarLayout.ChildContract childContract = new LayoutContract(this);

    public ToolbarButton(Context context) {
        super(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLocation(ToolbarLayout.ChildLocation location) {
        // With a parent set, this moves the button to the new slot at once.
        this.childContract.setLocation(location);
    }

    @Override
    public ToolbarLayout.ChildLocation getLocation() {
        return this.childContract.getLocation();
    }

    @Override
    public void setParent(ToolbarLayout toolbarLayout) {
        this.childContract.setParent(toolbarLayout);
    }
}

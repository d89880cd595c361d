/*
 * Frame view with a radial ripple that can be placed in a ToolbarLayout. It hands location and
 * parent handling to a LayoutContract. ToolbarLayout.removeView accepts only ToolbarButton, so
 * passing this view to it throws UnsupportedOperationException.
 */
package com.norletor.board.commonui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.norletor.board.commonui.RadialRippleView;

/**
 * Delegates to a LayoutContract built around this view.
 */
public class ToolbarFrameLayout extends RadialRippleView implements ToolbarLayout.ChildContract {

    private ToolbarLayout.ChildContract childContract = new LayoutContract(this);

    public ToolbarFrameLayout(Context context) {
        super(context);
    }

    public ToolbarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ToolbarLayout.ChildLocation getLocation() {
        return childContract.getLocation();
    }

    @Override
    public void setLocation(ToolbarLayout.ChildLocation location) {
        // With a parent set, this moves the view to the new slot at once.
        this.childContract.setLocation(location);
    }

    @Override
    public void setParent(ToolbarLayout toolbarLayout) {
        this.childContract.setParent(toolbarLayout);
    }
}

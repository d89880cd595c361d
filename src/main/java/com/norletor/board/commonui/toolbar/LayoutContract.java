/*
 * Shared ChildContract logic that toolbar child views delegate to. It keeps the view's slot,
 * BottomAboveDivider by default, and the ToolbarLayout it sits in. When a parent is set, a
 * location change first asks that layout to move the view, then stores the new value.
 */
package com.norletor.board.commonui.toolbar;

import android.view.View;

public class LayoutContract implements ToolbarLayout.ChildContract {
    private final View view;
    private ToolbarLayout.ChildLocation location = ToolbarLayout.ChildLocation.BottomAboveDivider;
    private ToolbarLayout toolbarLayout;

    LayoutContract(View view) {
        this.view = view;
    }

    @Override
    public ToolbarLayout.ChildLocation getLocation() {
        return location;
    }

    @Override
    public void setLocation(ToolbarLayout.ChildLocation location) {
        // The callback must run before the field changes: childLocationChanged reads getLocation
        // to remove the view from its old slot. During that move the layout clears the parent, so
        // the nested setLocation call only stores the value.
        if (toolbarLayout != null)
            toolbarLayout.childLocationChanged(view, this, location);
        // Also reached when there is no parent, so a location set before adding decides the slot
        // the view is first placed in.
        this.location = location;
    }

    @Override
    public void setParent(ToolbarLayout toolbarLayout) {
        this.toolbarLayout = toolbarLayout;
    }
}

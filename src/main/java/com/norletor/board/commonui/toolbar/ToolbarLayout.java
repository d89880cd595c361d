/*
 * A LinearLayout that inflates a fixed toolbar template and places each added child into one of
 * four slots, chosen by the child's ChildContract location. Every child gets the default button
 * size. Before inflation finishes, addView acts as usual so the template itself can attach. After
 * that, children must implement ChildContract and can only be appended, not inserted at an index.
 * toolbarButtons keeps the order children were added in; childLocationChanged uses it to keep that
 * order when a child changes slot. A slot's section becomes VISIBLE when it receives a child and
 * INVISIBLE when it empties.
 */
package com.norletor.board.commonui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norletor.board.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class ToolbarLayout extends LinearLayout {

    /**
     * Each value maps to one sub-layout in addViewInternal and removeView.
     */
    public enum ChildLocation {
        Top,
        Center,
        BottomAboveDivider,
        BottomBelowDivider
    }

    /**
     * Center children go into centerLayout but visibility toggles on centerContainerLayout; both
     * bottom slots share bottomLayout's visibility.
     */
    private LinearLayout topLayout;
    private LinearLayout centerContainerLayout;
    private LinearLayout centerLayout;
    private LinearLayout bottomLayout;
    private LinearLayout bottomAboveDividerLayout;
    private LinearLayout bottomBelowDividerLayout;

    /**
     * Pixel sizes from resources, forced onto every child's layout params.
     */
    private int defaultButtonsHeight;
    private int defaultButtonsWidth;
    /**
     * False while the template inflates, so its views go straight to the LinearLayout. True
     * afterwards, which also sends children declared in XML inside this layout through slot
     * placement.
     */
    private boolean isInitialized;

    /**
     * Template divider views, recolored together by setDividerColor.
     */
    private List<View> dividers = new ArrayList<>();
    /**
     * Children in the order they were added; their indexes decide the insert position in
     * childLocationChanged.
     */
    private List<View> toolbarButtons = new ArrayList<>();

    public ToolbarLayout(Context context) {
        this(context, null);
    }

    public ToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Must run before isInitialized is set, because inflating with attachToRoot true calls
        // addView on this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar, this, true);
        isInitialized = true;
        defaultButtonsWidth = getResources().getDimensionPixelSize(R.dimen.toolbar_width);
        defaultButtonsHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_button_height);

        topLayout = (LinearLayout) super.findViewById(R.id.layout_top);
        centerContainerLayout = (LinearLayout) super.findViewById(R.id.layout_center_container);
        centerLayout = (LinearLayout) super.findViewById(R.id.layout_center);
        bottomLayout = (LinearLayout) super.findViewById(R.id.layout_bottom);
        bottomAboveDividerLayout = (LinearLayout) super.findViewById(R.id.layout_bottom_above_divider);
        bottomBelowDividerLayout = (LinearLayout) super.findViewById(R.id.layout_bottom_below_divider);

        dividers.clear();
        dividers.add(super.findViewById(R.id.divider1));
        dividers.add(super.findViewById(R.id.divider2));
        dividers.add(super.findViewById(R.id.divider3));
    }

    public void setToolbarColor(int color) {
        this.setBackgroundColor(color);
    }

    public void setDividerColor(int color) {
        for (View divider : dividers) {
            divider.setBackgroundColor(color);
        }
    }

    public void setCenterLayoutColor(int color) {
        centerContainerLayout.setBackgroundColor(color);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // After init the slot, not the caller's index, decides placement, so indexed adds throw.
        if(isInitialized)
            throw new UnsupportedOperationException("Only add view to the end is supported");
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int index) {
        if(isInitialized)
            throw new UnsupportedOperationException("Only add view to the end is supported");
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // The given params are dropped; addView(child) replaces the width and height with the
        // defaults.
        if(isInitialized) {
            addView(child);
        } else
            super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        if(isInitialized) {
            addView(child);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child) {
        if(!isInitialized) {
            super.addView(child);
            return;
        }

        // Any view without ChildContract throws IllegalArgumentException after init.
        if(!(child instanceof ChildContract))
            throw new IllegalArgumentException("Unsupported view");

        // Re-adding a view already placed is ignored, so it keeps its slot and order entry.
        if (toolbarButtons.contains(child))
            return;

        ChildContract contract = (ChildContract) child;
        // The parent is set before placement so later setLocation calls on the child reach
        // childLocationChanged.
        contract.setParent(this);
        // Index -1 appends the child to the end of its slot.
        addViewInternal(child, contract.getLocation(), -1);
        toolbarButtons.add(child);
    }

    @Override
    public void removeView(View view) {
        // Every view that is not a ToolbarButton throws here.
        if(!(view instanceof ToolbarButton))
            throw new UnsupportedOperationException();

        ToolbarButton button = (ToolbarButton) view;
        // Uses the button's stored location to find the sub-layout holding it.
        removeView(view, button.getLocation());
        toolbarButtons.remove(view);
    }

    private void removeView(View child, ChildLocation location) {
        switch (location) {
            case Top: {
                topLayout.removeView(child);
                if (topLayout.getChildCount() == 0) {
                    // INVISIBLE keeps the empty section's space in the layout.
                    topLayout.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case Center: {
                centerLayout.removeView(child);
                if (centerLayout.getChildCount() == 0) {
                    centerContainerLayout.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case BottomAboveDivider: {
                bottomAboveDividerLayout.removeView(child);
                // The shared bottom section hides only when both halves are empty.
                if (bottomAboveDividerLayout.getChildCount() == 0 && bottomBelowDividerLayout.getChildCount() == 0) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
            }
            break;
            case BottomBelowDivider: {
                bottomBelowDividerLayout.removeView(child);
                if (bottomAboveDividerLayout.getChildCount() == 0 && bottomBelowDividerLayout.getChildCount() == 0) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
            }
            break;
        }

        // Clearing the parent stops later setLocation calls on the detached child from calling
        // back here.
        if (child instanceof ChildContract)
            ((ChildContract) child).setParent(null);
    }

    private void addViewInternal(View child, ChildLocation location, int index) {
        // ImageView children are drawn centered without scaling.
        if (child instanceof ImageView) {
            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER);
        }

        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // Existing params keep their other fields and only get new width and height; a child
        // without params gets new LinearLayout params.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(defaultButtonsWidth, defaultButtonsHeight);
        } else {
            layoutParams.width = defaultButtonsWidth;
            layoutParams.height = defaultButtonsHeight;
        }

        switch (location) {
            case Top:
                topLayout.setVisibility(View.VISIBLE);
                topLayout.addView(child, index, layoutParams);
                break;
            case Center: {
                centerContainerLayout.setVisibility(View.VISIBLE);
                centerLayout.addView(child, index, layoutParams);
                break;
            }
            case BottomAboveDivider: {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomAboveDividerLayout.addView(child, index, layoutParams);
                break;
            }
            case BottomBelowDivider: {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomBelowDividerLayout.addView(child, index, layoutParams);
                break;
            }
        }
    }

    /**
     * Returns a snapshot of the slot's children in display order; an empty slot gives an empty
     * list.
     */
    private List<View> findViewsByLocation(ChildLocation location) {
        List<View> views = new ArrayList<>();
        switch (location) {
            case Top: {
                for (int i = 0; i < topLayout.getChildCount(); ++i) {
                    views.add(topLayout.getChildAt(i));
                }
                break;
            }
            case Center: {
                for (int i = 0; i < centerLayout.getChildCount(); ++i) {
                    views.add(centerLayout.getChildAt(i));
                }
                break;
            }
            case BottomAboveDivider: {
                for (int i = 0; i < bottomAboveDividerLayout.getChildCount(); ++i) {
                    views.add(bottomAboveDividerLayout.getChildAt(i));
                }
                break;
            }
            case BottomBelowDivider: {
                for (int i = 0; i < bottomBelowDividerLayout.getChildCount(); ++i) {
                    views.add(bottomBelowDividerLayout.getChildAt(i));
                }
                break;
            }
        }

        return views;
    }

    /**
     * Moves a child to another slot and inserts it before the first child there that was added
     * later. Example: toolbarButtons is [A, B, C] and the target slot holds A then C. Moving B
     * gives originalIndex 1; A has index 0, C has index 2 > 1, so the loop stops at 1 and B goes
     * between A and C. If no later child is found, index ends at views.size() and B is appended.
     */
    void childLocationChanged(View child, ChildContract contract, ChildLocation location) {
        // Removal comes first, so the child is not counted in views when the target slot is the
        // old one. It also clears the parent, so contract.setLocation below stores the location
        // without calling back here; the parent is set again after the move.
        removeView(child, contract.getLocation());

        List<View> views = findViewsByLocation(location);
        int index;
        int originalIndex = toolbarButtons.indexOf(child);
        // A child never added through addView returns here after removal, so it stays out of every
        // slot with a null parent.
        if (originalIndex == -1)
            return;

        // keep the order in which the buttons were added
        for (index = 0; index < views.size(); ++index) {
            if (toolbarButtons.indexOf(views.get(index)) > originalIndex)
                break;
        }

        // The parent is null at this point, so this only stores the new location without calling
        // back.
        contract.setLocation(location);
        addViewInternal(child, contract.getLocation(), index);
        // Restores the parent cleared by removeView so later location changes route here again.
        contract.setParent(this);
    }

    /**
     * Package-private contract that every child must implement to be placed after init.
     */
    interface ChildContract {
        void setLocation(ChildLocation location);

        ChildLocation getLocation();

        void setParent(ToolbarLayout toolbarLayout);
    }
}

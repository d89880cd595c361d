/*
 * Selection tool options: a marquee or lasso type, plus flags for grouping annotations after they
 * are selected and ungrouping them after they are unselected. Both flags start false.
 */
package com.norletor.bindings.whiteboard.tools;

public class SelectionProperties implements ToolProperties
{
    /**
     * The type codes are plain ints, and the constructor stores any int without checking it.
     */
    public final static int MARQUEE_SELECTION = 1;
    public final static int LASSO_SELECTION = 2;

    /**
     * DEFAULT is one shared instance that can be changed, so calling its setters changes it for
     * everyone who uses it.
     */
    public final static SelectionProperties DEFAULT = new SelectionProperties();

    public SelectionProperties()
    {
        this(MARQUEE_SELECTION);
    }

    public SelectionProperties(int type)
    {
        _groupAnnotationsAfterSelect = false;
        _ungroupAnnotationsAfterUnselect = false;

        _selectionType = type;
    }

    public int getSelectionType()
    {
        return _selectionType;
    }

    public boolean getGroupAnnotationsAfterSelect()
    {
        return _groupAnnotationsAfterSelect;
    }

    public boolean getUngroupAnnotationsAfterUnselect()
    {
        return _ungroupAnnotationsAfterUnselect;
    }

    /**
     * Setters return this so calls can be chained, e.g. new
     * SelectionProperties(LASSO_SELECTION).setGroupAnnotationsAfterSelect(true).
     */
    public SelectionProperties setGroupAnnotationsAfterSelect(boolean value)
    {
        _groupAnnotationsAfterSelect = value;
        return this;
    }

    public SelectionProperties setUngroupAnnotationsAfterUnselect(boolean value)
    {
        _ungroupAnnotationsAfterUnselect = value;
        return this;
    }

    private int _selectionType;
    private boolean _groupAnnotationsAfterSelect;
    private boolean _ungroupAnnotationsAfterUnselect;
}

/*
 * Table tool settings: row and column counts and a cell size, defaulting to a 2 by 2 table of 30
 * by 20 cells.
 */
package com.norletor.bindings.whiteboard.tools;

public class TableProperties implements ToolProperties
{
    public TableProperties()
    {
        this(2, 2, 30.0f, 20.0f );
    }

    public TableProperties(int row_count, int column_count, float cell_width, float cell_height)
    {
        // Values are stored unchecked, so zero or negative counts and sizes pass through.
        _row_count = row_count;
        _column_count = column_count;

        _cell_width = cell_width;
        _cell_height = cell_height;
    }

    public int getRowCount()
    {
        return _row_count;
    }

    public int getColumnCount()
    {
        return _column_count;
    }

    public float getCellWidth()
    {
        return _cell_width;
    }

    public float getCellHeight()
    {
        return _cell_height;
    }

    int _row_count;
    int _column_count;
    float _cell_width;
    float _cell_height;
}

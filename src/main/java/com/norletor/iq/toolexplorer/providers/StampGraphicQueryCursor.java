/*
 * Wraps an Android query cursor over provider rows and turns each row into an immutable
 * CursorElement. The constructor looks up the column indices once, and every later read uses them.
 * A null cursor is allowed and then acts as an empty result. Rows can be read by direct
 * navigation, by Enumeration through nextElement, or by Iterable through IterableCursor. All three
 * share the one underlying cursor position, so mixing them moves the same pointer. Column types
 * are checked only when nextElement first lands on a row.
 */
package com.norletor.iq.toolexplorer.providers;

import android.database.Cursor;
import android.util.Size;

import java.io.Closeable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.UUID;
import java.util.function.Function;

public class StampGraphicQueryCursor implements Enumeration<StampGraphicQueryCursor.CursorElement>, Closeable, Iterable<StampGraphicQueryCursor.CursorElement> {
    /**
     * Immutable copy of one row's values, which stays valid after the cursor moves or closes.
     */
    public static class CursorElement {
        public final int vendorId;
        public final int toolProductId;
        public final long blockId;
        public final UUID resourceUuid;
        public final Size graphicDimension;

        public CursorElement(int vendorId, int toolProductId, long blockId, String resourceUuid, int graphicDimensionWidth, int graphicDimensionHeight) {
            this.vendorId = vendorId;
            this.toolProductId = toolProductId;
            this.blockId = blockId;

            // UUID.fromString throws on a malformed string and on null, so a bad resourceUuid
            // value stops construction of the element.
            this.resourceUuid = UUID.fromString(resourceUuid);
            // Both values must be negative to give null, which matches the (-1, -1) pair that
            // makeCursorElement passes when the dimension columns were not projected. For example
            // (0, 0) gives a 0x0 Size, and (-1, 10) still builds a Size.
            if ((graphicDimensionWidth < 0) && (graphicDimensionHeight < 0)) {
                graphicDimension = null;
            } else {
                graphicDimension = new Size(graphicDimensionWidth, graphicDimensionHeight);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Private Members
    // -------------------------------------------------------------------------
    private Cursor _queryCursor;
    /**
     * Indices are resolved once per cursor. A value of -1 means the column is not read, either
     * because the cursor is null or, for the two dimension indices, because dimensions were not
     * requested.
     */
    private final int COL_IDX_VENDOR_ID;
    private final int COL_IDX_TOOL_PRODUCT_ID;
    private final int COL_IDX_BLOCK_ID;
    private final int COL_IDX_RESOURCE_UUID;
    private final int COL_IDX_GRAPHIC_DIMENSION_WIDTH;
    private final int COL_IDX_GRAPHIC_DIMENSION_HEIGHT;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------
    public StampGraphicQueryCursor(Cursor queryCursor, boolean graphicDimension) {
        // Null is accepted, and every public method then returns an empty, false or null result
        // instead of touching the cursor.
        _queryCursor = queryCursor;

        if (_queryCursor == null) {
            COL_IDX_VENDOR_ID = -1;
            COL_IDX_TOOL_PRODUCT_ID = -1;
            COL_IDX_BLOCK_ID = -1;
            COL_IDX_RESOURCE_UUID = -1;
            COL_IDX_GRAPHIC_DIMENSION_WIDTH = -1;
            COL_IDX_GRAPHIC_DIMENSION_HEIGHT = -1;
        } else {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from
            // the projection, so a mismatched query fails here rather than on the first read.
            COL_IDX_VENDOR_ID = _queryCursor.getColumnIndexOrThrow("vendorId");
            COL_IDX_TOOL_PRODUCT_ID = _queryCursor.getColumnIndexOrThrow("toolProductId");
            COL_IDX_BLOCK_ID = _queryCursor.getColumnIndexOrThrow("blockId");
            COL_IDX_RESOURCE_UUID = _queryCursor.getColumnIndexOrThrow("resourceUuid");
            // The flag must agree with the projection the cursor was queried with. Passing true
            // for a projection without these columns throws, and passing false just leaves the
            // columns unread.
            if (graphicDimension) {
                // If queryCursor was created with Contracts.PROJECTION_ALL_COLUMNS and the table includes
                // the graphic dimension columns, then these should not be -1.
                COL_IDX_GRAPHIC_DIMENSION_WIDTH = _queryCursor.getColumnIndexOrThrow("graphicDimensionWidth");
                COL_IDX_GRAPHIC_DIMENSION_HEIGHT = _queryCursor.getColumnIndexOrThrow("graphicDimensionHeight");
            } else {
                COL_IDX_GRAPHIC_DIMENSION_WIDTH = -1;
                COL_IDX_GRAPHIC_DIMENSION_HEIGHT = -1;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Package Private Members
    // -------------------------------------------------------------------------
    void validateColumnTypesOrThrow() {
        if (_queryCursor == null) {
            return;
        }

        if (_queryCursor.getType(COL_IDX_VENDOR_ID) != Cursor.FIELD_TYPE_INTEGER ||
            _queryCursor.getType(COL_IDX_TOOL_PRODUCT_ID) != Cursor.FIELD_TYPE_INTEGER ||
            _queryCursor.getType(COL_IDX_BLOCK_ID) != Cursor.FIELD_TYPE_INTEGER ||
            _queryCursor.getType(COL_IDX_RESOURCE_UUID) != Cursor.FIELD_TYPE_STRING)
        {
            throw new RuntimeException("Unexpected column type(s)");
        }

        if (COL_IDX_GRAPHIC_DIMENSION_WIDTH != -1 && COL_IDX_GRAPHIC_DIMENSION_HEIGHT != -1) {
            // If either graphic dimension column index is -1, then the logic assumes the queryCursor
            // was not created with Contracts.PROJECTION_ALL_COLUMNS. Otherwise, both graphic dimension
            // columns should be FIELD_TYPE_INTEGER.
            if (_queryCursor.getType(COL_IDX_GRAPHIC_DIMENSION_WIDTH) != Cursor.FIELD_TYPE_INTEGER ||
                _queryCursor.getType(COL_IDX_GRAPHIC_DIMENSION_HEIGHT) != Cursor.FIELD_TYPE_INTEGER)
            {
                throw new RuntimeException("Unexpected graphicDimension column type(s)");
            }
        }
    }

    // -------------------------------------------------------------------------
    // Cursor-related functions
    // -------------------------------------------------------------------------
    public int getCount() {
        // Zero for a null cursor, so callers such as the staging-table poll read a missing cursor
        // as "no rows".
        if (_queryCursor == null) {
            return 0;
        }

        return _queryCursor.getCount();
    }

    /**
     * The move methods only delegate. They change the same position that nextElement and the
     * iterator depend on, so calling them between nextElement calls changes which row comes next.
     */
    public boolean moveToPosition(int index) {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.moveToPosition(index);
    }

    public boolean moveToFirst() {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.moveToFirst();
    }

    public boolean moveToLast() {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.moveToLast();
    }

    public boolean moveToNext() {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.moveToNext();
    }

    public boolean move(int offset) {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.move(offset);
    }


    public boolean moveToPrevious() {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.moveToPrevious();
    }

    // -------------------------------------------------------------------------
    // Closeable (for try-with-resources)
    // -------------------------------------------------------------------------
    @Override
    public void close() {
        if (_queryCursor == null) {
            return;
        }

        _queryCursor.close();
    }

    /**
     * A null-backed instance never reports itself closed, even though it has nothing to close.
     */
    public boolean isClosed() {
        if (_queryCursor == null) {
            return false;
        }

        return _queryCursor.isClosed();
    }

    // -------------------------------------------------------------------------
    // Enumeration<CursorElement> interface
    // -------------------------------------------------------------------------
    @Override
    public boolean hasMoreElements() {
        if (_queryCursor == null) {
            return false;
        }

        // This stays true while the cursor is on the last row, so the next nextElement call moves
        // past the end and returns null. Callers must therefore test the returned element for
        // null.
        return !_queryCursor.isAfterLast();
    }

    @Override
    public CursorElement nextElement() {
        if (_queryCursor == null) {
            return null;
        }

        boolean isCursorInValidPosition;

        if (_queryCursor.isBeforeFirst()) {
            isCursorInValidPosition = _queryCursor.moveToFirst();

            // The first time we move to _queryCursor, validate the column types.
            if (isCursorInValidPosition) {
                validateColumnTypesOrThrow();
            }
        } else {
            // Any position other than before-first, including one set by the move methods,
            // advances by exactly one row.
            isCursorInValidPosition = _queryCursor.moveToNext();
        }

        if (!isCursorInValidPosition) {
            return null;
        }

        return makeCursorElement(_queryCursor);
    }

    /**
     * Reads the cursor's current row, so it must already be on a valid row. An index of -1 sends
     * -1 as that dimension, and when both dimension columns were skipped the element's
     * graphicDimension ends up null.
     */
    private CursorElement makeCursorElement(Cursor queryCursor) {
        if (queryCursor == null) {
            return null;
        }

        return new CursorElement(queryCursor.getInt(COL_IDX_VENDOR_ID),
                                    queryCursor.getInt(COL_IDX_TOOL_PRODUCT_ID),
                                    queryCursor.getLong(COL_IDX_BLOCK_ID),
                                    queryCursor.getString(COL_IDX_RESOURCE_UUID),
                                    (COL_IDX_GRAPHIC_DIMENSION_WIDTH != -1) ? queryCursor.getInt(COL_IDX_GRAPHIC_DIMENSION_WIDTH) : -1,
                                    (COL_IDX_GRAPHIC_DIMENSION_HEIGHT != -1) ? queryCursor.getInt(COL_IDX_GRAPHIC_DIMENSION_HEIGHT) : -1);
    }

    // -------------------------------------------------------------------------
    // Iterable<CursorElement> interface
    // -------------------------------------------------------------------------
    @Override
    public Iterator<CursorElement> iterator() {
        // The iterator wraps the same underlying cursor and converts rows with this object's
        // column indices. The cursor is rewound first so each iteration starts from the first row.
        if (_queryCursor != null) {
            _queryCursor.moveToPosition(-1);
        }
        // The conversion function captures this object, so rows produced by the iterator use the
        // indices resolved in the constructor. Unlike nextElement, this path does not run
        // validateColumnTypesOrThrow.
        return new IterableCursor<>(_queryCursor,
                new Function<Cursor, CursorElement>() {
                    @Override
                    public CursorElement apply(Cursor queryCursor) {
                        return makeCursorElement(queryCursor);
                    }
                });
    }
}

/*
 * Builds MatrixCursor results for block-image queries. One factory makes a cursor with every
 * projection column and the other leaves out the graphic dimension. Each addRow overload fills a
 * row whose value order must match the projection it is paired with.
 */
package com.norletor.iq.toolexplorer.providers;

import android.database.MatrixCursor;
import android.util.Size;

import com.norletor.toolsense.block.BlockKey;

import java.util.UUID;

public class ContractsQueryMatrixCursorHelper {
    public static MatrixCursor createAllColumnsCursor() {
        return new MatrixCursor(Contracts.PROJECTION_ALL_COLUMNS);
    }

    public static MatrixCursor createAllColumnsExceptGraphicDimensionCursor() {
        return new MatrixCursor(Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION);
    }

    /**
     * Seven values map by position onto the cursor's columns. A key with no serial number is
     * written as -1 rather than null.
     */
    public static void addRow(MatrixCursor cursor, BlockKey blockKey, UUID uuid, Size dimension) {
        cursor.addRow(new Object[]{
                blockKey.getVendorId(),
                blockKey.getToolProductId(),
                blockKey.getBlockId(),
                blockKey.getSerialNumber().orElse((long) -1),
                uuid.toString(),
                dimension.getWidth(),
                dimension.getHeight()});
    }
    /**
     * Five-value row for the cursor without width and height. MatrixCursor rejects a row whose
     * length differs from its column count.
     */
    public static void addRow(MatrixCursor cursor, BlockKey blockKey, UUID uuid) {
        cursor.addRow(new Object[]{
                blockKey.getVendorId(),
                blockKey.getToolProductId(),
                blockKey.getBlockId(),
                blockKey.getSerialNumber().orElse((long) -1),
                uuid.toString()});
    }
}

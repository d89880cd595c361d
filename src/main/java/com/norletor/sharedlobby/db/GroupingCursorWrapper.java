package com.norletor.sharedlobby.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor that reports each row's group in the GroupName column. This class reports the stored
 * group; subclasses override getString for groupColumnIndex to compute it from the row. When the
 * projection has no GroupName column (count(*), DISTINCT Path) the index is -1 and rows pass
 * through unchanged.
 */
public class GroupingCursorWrapper extends CursorWrapper {
    protected final Context context;
    protected final int groupColumnIndex;

    public GroupingCursorWrapper(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
        groupColumnIndex = cursor.getColumnIndex(LobbySQLiteStore.COLUMN_GROUP_NAME);
    }

    @Override
    public boolean isNull(int columnIndex) {
        if (columnIndex == groupColumnIndex) {
            return getString(columnIndex) == null;
        }
        return super.isNull(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        // Read by DatabaseUtils.cursorFillWindow, so a computed group also crosses processes.
        if (columnIndex == groupColumnIndex) {
            return isNull(columnIndex) ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
        }
        return super.getType(columnIndex);
    }
}

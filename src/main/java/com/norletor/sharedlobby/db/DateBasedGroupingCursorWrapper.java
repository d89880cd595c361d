package com.norletor.sharedlobby.db;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Groups entries by the month of their ModifiedDate, named like "March 2024" in the default locale.
 * Without a ModifiedDate column the stored group is reported.
 */
public class DateBasedGroupingCursorWrapper extends GroupingCursorWrapper {
    private final int modifiedDateIndex;

    public DateBasedGroupingCursorWrapper(Context context, Cursor cursor) {
        super(context, cursor);
        modifiedDateIndex = cursor.getColumnIndex(LobbySQLiteStore.COLUMN_MODIFIED_DATE);
    }

    @Override
    public String getString(int columnIndex) {
        if (columnIndex == groupColumnIndex && modifiedDateIndex >= 0) {
            Date modified = new Date(getLong(modifiedDateIndex));
            return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(modified);
        }
        return super.getString(columnIndex);
    }
}

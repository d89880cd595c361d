package com.norletor.sharedlobby.db;

import android.database.Cursor;
import android.database.CrossProcessCursorWrapper;
import android.database.CursorWindow;
import android.database.DatabaseUtils;

/**
 * Cursor wrapper whose rows reach other processes as this wrapper reads them. The window is always
 * filled through its own getters, never taken from the wrapped cursor, so columns that a subclass
 * computes or appends after the wrapped cursor's columns cross the process boundary too. Appended
 * columns are reported as integers.
 */
public class LobbyCrossProcessCursorWrapper extends CrossProcessCursorWrapper {

    public LobbyCrossProcessCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    @Override
    public CursorWindow getWindow() {
        // No ready window, so the provider side asks fillWindow for one.
        return null;
    }

    @Override
    public void fillWindow(int position, CursorWindow window) {
        DatabaseUtils.cursorFillWindow(this, position, window);
    }

    @Override
    public int getType(int columnIndex) {
        if (columnIndex >= getWrappedCursor().getColumnCount()) {
            return FIELD_TYPE_INTEGER;
        }
        return super.getType(columnIndex);
    }
}

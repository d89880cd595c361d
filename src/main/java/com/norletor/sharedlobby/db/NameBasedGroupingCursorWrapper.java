/*
 * Answers the group column with a letter-range label taken from the first character of each row's
 * ShortDesc, and passes every other column through to the wrapped cursor. The bucket scheme is
 * fixed once, from the row count at wrap time.
 */
package com.norletor.sharedlobby.db;

import android.content.Context;
import android.database.Cursor;

import com.norletor.sharedlobby.R;

public class NameBasedGroupingCursorWrapper extends GroupingCursorWrapper {

    private enum GroupName { SHORT, LONG }

    /**
     * Position of ShortDesc, resolved once through the parent's column mapping, and used as the
     * source text for every group label.
     */
    private final int sourceDateIndex;
    private final GroupName groupName;

    public NameBasedGroupingCursorWrapper(Context context, Cursor cursor) {
        super(context, cursor);
        sourceDateIndex = super.getColumnIndex("ShortDesc");
        // Small result sets use the coarser four-way grouping
        groupName = cursor.getCount() > 4 ? GroupName.SHORT : GroupName.LONG;
    }

    @Override
    public String getString(int columnIndex) {
        // Only the parent's groupColumnIndex is computed here; any other column, including
        // ShortDesc itself, returns the stored value.
        if (columnIndex == groupColumnIndex) {
            String text = super.getString(sourceDateIndex);
            if (text == null) {
                return null;
            }

            // Lowercasing puts "Apple" and "apple" in one bucket; an empty string becomes a space,
            // which matches no range and so gets the "other" label.
            char targetChar = text.isEmpty() ? ' ' : text.toLowerCase().charAt(0);
            switch (groupName) {
                case SHORT:
                    return getShortGroupName(targetChar);
                case LONG:
                default:
                    return getLongGroupName(targetChar);
            }
        }

        return super.getString(columnIndex);
    }

    /**
     * Four wide buckets. For "kite", 'k' passes the g–l check and yields G-L; digits, punctuation
     * and letters such as 'é' fall through to the localized label.
     */
    private String getLongGroupName(char targetChar) {
        if (targetChar >= 'a' && targetChar <= 'f') {
            return "A-F";
        }

        if (targetChar >= 'g' && targetChar <= 'l') {
            return "G-L";
        }

        if (targetChar >= 'm' && targetChar <= 's') {
            return "M-S";
        }

        if (targetChar >= 't' && targetChar <= 'z') {
            return "T-Z";
        }
        return context.getString(R.string.group_name_other);
    }

    /**
     * Eight narrower buckets, two of them four letters wide; "kite" gives 'k', which passes the
     * j–l check and yields JKL.
     */
    private String getShortGroupName(char targetChar) {
        if (targetChar >= 'a' && targetChar <= 'c') {
            return "ABC";
        }

        if (targetChar >= 'd' && targetChar <= 'f') {
            return "DEF";
        }

        if (targetChar >= 'g' && targetChar <= 'i') {
            return "GHI";
        }

        if (targetChar >= 'j' && targetChar <= 'l') {
            return "JKL";
        }

        if (targetChar >= 'm' && targetChar <= 'o') {
            return "MNO";
        }

        if (targetChar >= 'p' && targetChar <= 's') {
            return "PQRS";
        }

        if (targetChar >= 't' && targetChar <= 'v') {
            return "TUV";
        }

        if (targetChar >= 'w' && targetChar <= 'z') {
            return "WXYZ";
        }

        return context.getString(R.string.group_name_other);
    }
}

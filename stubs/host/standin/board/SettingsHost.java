package standin.board;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletor.settingsprovider.contracts.SettingsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the board's settings app, as far as it uses the settings sections of other apps
 * (BaseSMARTSettingProvider, found by their manifest meta-data
 * SettingsContract.META_DATA_SETTINGS_PROVIDER): it reads a section with its fields, sets field
 * values and runs actions, all through the ContentResolver as SettingsContract describes. It
 * registers nothing.
 */
public final class SettingsHost {

    private SettingsHost() {
    }

    public static final class Section {
        public String title;
        public int icon;
        public int priority;
        public boolean disabled;
        public String lockdown;
        public final List<Field> fields = new ArrayList<>();

        public Field field(String id) {
            for (Field field : fields) {
                if (field.id.equals(id)) {
                    return field;
                }
            }
            return null;
        }
    }

    public static final class Field {
        public String id;
        public String type;
        public String name;
        public String summary;
        public String category;
        public int flags;
        public String value;
        public String defaultValue;
        public String iconPackage;
        public String iconName;
        public String lockdown;

        public boolean has(SettingsContract.FieldFlag flag) {
            return (flags & flag.mask) != 0;
        }
    }

    public static Section read(Context context, String authority) {
        Section section = new Section();
        try (Cursor cursor = context.getContentResolver()
                .query(SettingsContract.buildSectionUri(authority), null, null, null, null)) {
            cursor.moveToFirst();
            section.title = string(cursor, SettingsContract.COLUMN_TITLE);
            section.icon = cursor.getInt(cursor.getColumnIndexOrThrow(SettingsContract.COLUMN_ICON));
            section.priority = cursor.getInt(cursor.getColumnIndexOrThrow(SettingsContract.COLUMN_PRIORITY));
            section.disabled = cursor.getInt(cursor.getColumnIndexOrThrow(SettingsContract.COLUMN_DISABLED)) != 0;
            section.lockdown = string(cursor, SettingsContract.COLUMN_LOCKDOWN);
        }
        try (Cursor cursor = context.getContentResolver()
                .query(SettingsContract.buildFieldsUri(authority), null, null, null, null)) {
            while (cursor.moveToNext()) {
                Field field = new Field();
                field.id = string(cursor, SettingsContract.COLUMN_ID);
                field.type = string(cursor, SettingsContract.COLUMN_TYPE);
                field.name = string(cursor, SettingsContract.COLUMN_NAME);
                field.summary = string(cursor, SettingsContract.COLUMN_SUMMARY);
                field.category = string(cursor, SettingsContract.COLUMN_CATEGORY);
                field.flags = cursor.getInt(cursor.getColumnIndexOrThrow(SettingsContract.COLUMN_FLAGS));
                field.value = string(cursor, SettingsContract.COLUMN_VALUE);
                field.defaultValue = string(cursor, SettingsContract.COLUMN_DEFAULT_VALUE);
                field.iconPackage = string(cursor, SettingsContract.COLUMN_ICON_PACKAGE);
                field.iconName = string(cursor, SettingsContract.COLUMN_ICON_NAME);
                field.lockdown = string(cursor, SettingsContract.COLUMN_LOCKDOWN);
                section.fields.add(field);
            }
        }
        return section;
    }

    /**
     * The user changes a field; true when the provider stored the value.
     */
    public static boolean setValue(Context context, String authority, String id, Object value) {
        ContentValues values = new ContentValues();
        values.put(SettingsContract.COLUMN_VALUE, String.valueOf(value));
        return context.getContentResolver()
                .update(SettingsContract.buildFieldUri(authority, id), values, null, null) == 1;
    }

    /**
     * The user presses an action field.
     */
    public static void runAction(Context context, String authority, String id) {
        context.getContentResolver().update(SettingsContract.buildActionUri(authority, id), new ContentValues(), null, null);
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}

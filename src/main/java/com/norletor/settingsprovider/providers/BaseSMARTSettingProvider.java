package com.norletor.settingsprovider.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A section of the board's settings app, served by the app that owns the settings. Subclasses add
 * their fields in onCreate and answer getFieldValue and setFieldValue; the settings app reads and
 * changes them through this provider as SettingsContract describes. Fields are listed in the order
 * they were added.
 */
public abstract class BaseSMARTSettingProvider extends ContentProvider {
    private static final String TAG = "BaseSMARTSettingProvider";

    private static final String[] SECTION_COLUMNS = {
            SettingsContract.COLUMN_TITLE, SettingsContract.COLUMN_ICON, SettingsContract.COLUMN_PRIORITY,
            SettingsContract.COLUMN_DISABLED, SettingsContract.COLUMN_LOCKDOWN};
    private static final String[] FIELD_COLUMNS = {
            SettingsContract.COLUMN_ID, SettingsContract.COLUMN_TYPE, SettingsContract.COLUMN_NAME,
            SettingsContract.COLUMN_SUMMARY, SettingsContract.COLUMN_CATEGORY, SettingsContract.COLUMN_FLAGS,
            SettingsContract.COLUMN_VALUE, SettingsContract.COLUMN_DEFAULT_VALUE,
            SettingsContract.COLUMN_ICON_PACKAGE, SettingsContract.COLUMN_ICON_NAME,
            SettingsContract.COLUMN_LOCKDOWN};

    private final int mTitleRes;
    private final Map<String, FieldInfoResource> mFields = new LinkedHashMap<>();
    private int mIconRes;
    private LockdownBehavior mLockdownBehavior = LockdownBehavior.Accessible;
    private String mAuthority;

    protected BaseSMARTSettingProvider(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The first authority names this section in every uri it notifies.
        mAuthority = info.authority.split(";")[0];
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    public void setIconResource(int iconRes) {
        mIconRes = iconRes;
    }

    public void setProviderLockdownBehavior(LockdownBehavior lockdownBehavior) {
        mLockdownBehavior = lockdownBehavior;
    }

    /**
     * Adds a field, or replaces the field with that id.
     */
    public FieldInfoResource addField(FieldInfo.Type type, String id, int titleRes, int categoryRes) {
        FieldInfoResource field = new FieldInfoResource(type, id, titleRes, categoryRes);
        synchronized (mFields) {
            mFields.put(id, field);
        }
        notifyChange(SettingsContract.buildFieldsUri(mAuthority));
        return field;
    }

    public void removeField(String id) {
        synchronized (mFields) {
            if (mFields.remove(id) == null) {
                return;
            }
        }
        notifyChange(SettingsContract.buildFieldsUri(mAuthority));
    }

    /**
     * Tells the settings app that this attribute of the field changed.
     */
    public void notifyFieldChanged(String id, VariableFieldAttr attr) {
        notifyChange(SettingsContract.buildFieldAttrUri(mAuthority, id, attr));
    }

    /**
     * The field's value, a Boolean for a Boolean field; null for none.
     */
    public abstract Object getFieldValue(String id);

    /**
     * Stores the value the user gave the field; false when it was not stored.
     */
    public abstract boolean setFieldValue(String id, Object value);

    /**
     * A disabled section is shown greyed out as a whole.
     */
    protected boolean isDisabledSection() {
        return false;
    }

    /**
     * Runs an action field. Actions this provider does not know are only logged.
     */
    protected void executeAction(String action, ContentValues params) {
        Log.w(TAG, "Unknown action " + action);
    }

    /**
     * Sections of a category are listed by this number, lowest first.
     */
    protected int getPriorityInCategory() {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1 && SettingsContract.PATH_SECTION.equals(segments.get(0))) {
            MatrixCursor cursor = new MatrixCursor(SECTION_COLUMNS, 1);
            cursor.addRow(new Object[]{getContext().getString(mTitleRes), mIconRes, getPriorityInCategory(),
                    isDisabledSection() ? 1 : 0, mLockdownBehavior.name()});
            return cursor;
        }
        if (segments.isEmpty() || !SettingsContract.PATH_FIELDS.equals(segments.get(0)) || segments.size() > 2) {
            return null;
        }
        List<FieldInfoResource> fields;
        synchronized (mFields) {
            fields = new ArrayList<>(mFields.values());
        }
        MatrixCursor cursor = new MatrixCursor(FIELD_COLUMNS);
        for (FieldInfoResource field : fields) {
            if (segments.size() == 1 || field.getID().equals(segments.get(1))) {
                cursor.addRow(fieldRow(field));
            }
        }
        return cursor;
    }

    private Object[] fieldRow(FieldInfoResource field) {
        Context context = getContext();
        String name = field.getName() != null ? field.getName() : context.getString(field.getTitleRes());
        String summary = field.getSummaryRes() != 0 ? context.getString(field.getSummaryRes()) : null;
        Object value = field.getType() == FieldInfo.Type.Action ? null : getFieldValue(field.getID());
        Object defaultValue = field.getDefaultValue();
        return new Object[]{field.getID(), field.getType().name(), name, summary,
                context.getString(field.getCategoryRes()), field.getFlags(),
                value != null ? value.toString() : null, defaultValue != null ? defaultValue.toString() : null,
                field.getIconPackage(), field.getIconName(), field.getLockdownBehavior().name()};
    }

    /**
     * Sets a field's value (fields/&lt;id&gt;) or runs an action (actions/&lt;id&gt;); 1 when done.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2) {
            return 0;
        }
        String id = segments.get(1);
        if (SettingsContract.PATH_ACTIONS.equals(segments.get(0))) {
            executeAction(id, values != null ? values : new ContentValues());
            return 1;
        }
        FieldInfoResource field;
        synchronized (mFields) {
            field = mFields.get(id);
        }
        if (!SettingsContract.PATH_FIELDS.equals(segments.get(0)) || field == null
                || field.getType() == FieldInfo.Type.Action || values == null) {
            return 0;
        }
        Object value = values.get(SettingsContract.COLUMN_VALUE);
        if (field.getType() == FieldInfo.Type.Boolean && !(value instanceof Boolean)) {
            value = Boolean.parseBoolean(String.valueOf(value));
        }
        if (!setFieldValue(id, value)) {
            return 0;
        }
        notifyChange(SettingsContract.buildFieldUri(mAuthority, id));
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}

package com.norletor.settingsprovider.contracts;

import android.net.Uri;

import com.norletor.settingsprovider.fields.VariableFieldAttr;

/**
 * How the board's settings app talks to a settings provider (a BaseSMARTSettingProvider). The app
 * finds the providers by the meta-data {@link #META_DATA_SETTINGS_PROVIDER} on their manifest
 * entry, then queries content://&lt;authority&gt;/section for the one row of the section and
 * /fields for one row per field (or /fields/&lt;id&gt; for one). An update of /fields/&lt;id&gt; with
 * {@link #COLUMN_VALUE} sets a field's value, an update of /actions/&lt;id&gt; runs an action field
 * with the values given. The provider notifies /fields when fields come or go, /fields/&lt;id&gt;
 * when a value was set, and /fields/&lt;id&gt;/&lt;attr&gt; when a variable attribute changed.
 */
public final class SettingsContract {
    public static final String META_DATA_SETTINGS_PROVIDER = "com.norletor.settingsprovider.SETTINGS_PROVIDER";

    public static final String PATH_SECTION = "section";
    public static final String PATH_FIELDS = "fields";
    public static final String PATH_ACTIONS = "actions";

    /* Section columns */
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_DISABLED = "disabled";
    /** Section and field column: the LockdownBehavior name. */
    public static final String COLUMN_LOCKDOWN = "lockdown";

    /* Field columns */
    public static final String COLUMN_ID = "id";
    /** The FieldInfo.Type name. */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_CATEGORY = "category";
    /** The FieldFlag masks that are set, or-ed together. */
    public static final String COLUMN_FLAGS = "flags";
    /** The value as text, null for none (and for actions). */
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_DEFAULT_VALUE = "default_value";
    /** Icon of a field: a resource looked up by name in a package. */
    public static final String COLUMN_ICON_PACKAGE = "icon_package";
    public static final String COLUMN_ICON_NAME = "icon_name";

    private SettingsContract() {
    }

    public enum FieldFlag {
        /** Shown greyed out, its value cannot be changed. */
        Disabled(1),
        /** Not shown. */
        Invisible(1 << 1);

        public final int mask;

        FieldFlag(int mask) {
            this.mask = mask;
        }
    }

    public static Uri buildSectionUri(String authority) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(PATH_SECTION).build();
    }

    public static Uri buildFieldsUri(String authority) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(PATH_FIELDS).build();
    }

    public static Uri buildFieldUri(String authority, String id) {
        return buildFieldsUri(authority).buildUpon().appendPath(id).build();
    }

    public static Uri buildFieldAttrUri(String authority, String id, VariableFieldAttr attr) {
        return buildFieldUri(authority, id).buildUpon().appendPath(attr.name()).build();
    }

    public static Uri buildActionUri(String authority, String id) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(PATH_ACTIONS)
                .appendPath(id).build();
    }
}

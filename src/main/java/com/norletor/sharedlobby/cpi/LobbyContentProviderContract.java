/*
 * Names the entry columns, the settings key, the metadata columns and the autosave action codes
 * that clients use when they query the lobby content provider.
 */
package com.norletor.sharedlobby.cpi;

public interface LobbyContentProviderContract {
    // Entries table
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SHORT_DESC = "ShortDesc";
    public static final String COLUMN_GROUP_NAME = "GroupName";
    public static final String COLUMN_PATH = "Path";
    public static final String COLUMN_EXPECTED_CONTENT_SIZE = "ExpectedContentSize";
    public static final String COLUMN_THUMBNAIL_MODIFIED_DATE = "ThumbnailModifiedDate";
    public static final String COLUMN_MODIFIED_DATE = "ModifiedDate";
    public static final String COLUMN_AUTOSAVE_DATE = "AutosaveModifiedDate";
    public static final String COLUMN_CONTENT_PROGRESS = "contentProgress";
    // Settings table
    public static final String SETTING_RETENTION_POLICY_DAYS = "RetentionPolicyDays";
    // Metadata table
    public static final String METADATA_COLUMN_NAME = "name";
    public static final String METADATA_COLUMN_VALUE = "value";
    // Autosave behavior
    public static final String COLUMN_AUTOSAVE_ACTION = "autosaveAction";
    public static final int AUTOSAVE_ACTION_BEGIN = 1;
    public static final int AUTOSAVE_ACTION_COMMIT = 2;
    public static final int AUTOSAVE_ACTION_REVERT = 3;
}

/*
 * Keeps lobby entries in an SQLite database inside the shared files directory, with a directory
 * per entry that holds its content, thumbnail and transfer files. The entries table carries dates,
 * descriptions, a path and owner and sharing flags, a metadata table stores name/value pairs per
 * entry, and a settings table holds named values. A non-null autosave date marks an entry as in
 * autosave: while it is set, writes go to ".autosave" copies, commit renames those copies over the
 * permanent files, and revert discards them. Transfers write into "content.transfer" with the
 * expected size in a side file, and the content is replaced only when the transfer reached that
 * size. Entry queries return a cursor wrapper that adds computed progress and thumbnail-timestamp
 * columns.
 */
package com.norletor.sharedlobby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norletor.commonframework.SMARTDirs;
import com.norletor.iq.featureflags.SMARTUserHandle;
import com.norletor.sharedlobby.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;

/**
 * As a SQLiteOpenHelper it creates or upgrades the schema when the database is first opened, and
 * it also owns the file layout under each entry's directory.
 */
public class LobbySQLiteStore extends SQLiteOpenHelper {
    private static final String TAG = LobbySQLiteStore.class.getSimpleName();

    /**
     * Filled lazily by getSmartFilesDir and null until the first call.
     */
    protected static String sharedFilesDir = null;
    public static String getSmartFilesDir()
    {
        if (sharedFilesDir == null) {
            sharedFilesDir = SMARTDirs.getSMARTSharedFilesDir();
            File dir = new File(sharedFilesDir);
            if (!dir.exists()) {
                try {
                    // The mkdirs result is ignored and a failure is only logged, so the path is
                    // returned even if the directory could not be created.
                    dir.mkdirs();
                } catch (Exception e) {
                    Log.e(TAG, "Exception while creating SMARTSharedFiles directory", e);
                }
            }
        }
        return sharedFilesDir;
    }


    public static final String TABLE_ENTRIES = "entries";
    public static final String TABLE_SETTINGS = "settings";
    public static final String TABLE_ENTRY_METADATA = "metadata";

    // Column names
    public static final String COLUMN_ID = "_id";
    /**
     * Not stored in any table; the cursor wrapper exposes it as a computed column holding a 0 to
     * 100 transfer percentage.
     */
    public static final String COLUMN_CONTENT_PROGRESS = "contentProgress";

    // Entries Table columns
    public static final String COLUMN_MODIFIED_DATE = "ModifiedDate";
    public static final String COLUMN_PATH = "Path";
    public static final String COLUMN_SHORT_DESC = "ShortDesc";
    public static final String COLUMN_GROUP_NAME = "GroupName";
    public static final String COLUMN_AUTOSAVE_DATE = "AutosaveModifiedDate";
    /**
     * Also computed by the wrapper from the thumbnail file's last-modified time rather than read
     * from the table.
     */
    public static final String COLUMN_THUMBNAIL_TIMESTAMP = "ThumbnailModifiedDate";


    /**
     * Holds the SMARTUserHandle value of the user that created the row; the shared flag next to it
     * is stored as an integer.
     */
    public static final String COLUMN_ENTRY_OWNER = "entry_owner";
    public static final String COLUMN_ENTRY_SHARED = "entry_shared";

    // Settings table column names
    public static final String COLUMN_SETTING_NAME = "name";
    public static final String COLUMN_SETTING_VALUE = "value";

    // Metadata columns
    public static final String METADATA_COLUMN_FIELD_NAME = "name";
    public static final String METADATA_COLUMN_FIELD_VALUE = "value";

    /**
     * Each version adds one schema change, and onUpgrade applies every step whose version is above
     * the stored one.
     */
    private static final int VERSION_ONLY_ENTRIES = 1;
    private static final int VERSION_SETTINGS_ADDED = 2;
    private static final int VERSION_AUTOSAVE_DATE_ADDED = 3;
    private static final int VERSION_METADATA_ADDED = 4;
    private static final int VERSION_PATH_ADDED = 5;
    private static final int VERSION_ENTRY_OWNER_ADDED = 6;
    private static final int HIGHEST_DB_VERSION = VERSION_ENTRY_OWNER_ADDED;

    public static final String DATABASE_NAME = "lobby.db";
    /**
     * Fresh installs get the full current schema here, so onCreate never needs the upgrade steps;
     * owner defaults to 0 and shared to 1.
     */
    private static final String DATABASE_CREATE_TABLE_ENTRIES = "create table "
            + TABLE_ENTRIES + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_MODIFIED_DATE + " INTEGER not null,"
            + COLUMN_SHORT_DESC + " text,"
            + COLUMN_GROUP_NAME + " text,"
            + COLUMN_AUTOSAVE_DATE + " INTEGER,"
            + COLUMN_PATH + " text not null,"
            + COLUMN_ENTRY_OWNER + " integer not null default 0,"
            + COLUMN_ENTRY_SHARED + " integer not null default 1"
            + ");";

    private static final String DATABASE_CREATE_TABLE_SETTINGS = "create table "
            + TABLE_SETTINGS + "("
            + COLUMN_SETTING_NAME + " text primary key, "
            + COLUMN_SETTING_VALUE + " text not null"
            + ");";

    /**
     * The composite key (_id, name) allows at most one value per name for each entry, which
     * writeMetadata's update-then-insert depends on.
     */
    private static final String DATABASE_CREATE_TABLE_METADATA = "create table "
            + TABLE_ENTRY_METADATA
            + " ("
            + COLUMN_ID
            + " INTEGER REFERENCES entries("
            + COLUMN_ID
            + ") ON DELETE CASCADE, "
            + METADATA_COLUMN_FIELD_NAME + " text not null, "
            + METADATA_COLUMN_FIELD_VALUE + " text not null, "
            + "PRIMARY KEY(" + COLUMN_ID + ", " + METADATA_COLUMN_FIELD_NAME
            + ")" + ");";

    /**
     * The empty default lets a not-null column be added to a table that already has rows.
     */
    private static final String DATABASE_ALTER_ADD_PATH_COLUMN = "ALTER TABLE "
            + TABLE_ENTRIES
            + " ADD COLUMN "
            + COLUMN_PATH
            + " text not null DEFAULT \"\"";

    private static final String DATABASE_ALTER_ADD_AUTOSAVE_COLUMN = "ALTER TABLE "
            + TABLE_ENTRIES
            + " ADD COLUMN "
            + COLUMN_AUTOSAVE_DATE
            + " INTEGER";

    // Public so that callers don't duplicate the filenames.
    public static final String CONTENT_FILENAME = "content";
    /**
     * Resolves to "content.transfer", and the size file below to "content.transfer.expected", both
     * in the entry's permanent directory.
     */
    public static final String CONTENT_TRANSFER_FILENAME = CONTENT_FILENAME
            + ".transfer";
    public static final String CONTENT_TRANSFER_SIZE_FILENAME = CONTENT_TRANSFER_FILENAME
            + ".expected";
    public static final String THUMBNAIL_FILENAME = "thumbnail";

    /**
     * Appended by autosavePathFromID and matched by the file filters; commitAutosaveEntry strips
     * the same number of characters back off.
     */
    private static final String AUTOSAVE_SUFFIX = ".autosave";
    private static final String TRANSFER_SUFFIX = ".transfer";
    private static final String TRANSFER_SIZE_SUFFIX = TRANSFER_SUFFIX
            + ".expected";

    public static final String APP_SOURCE = "AppSource";

    public LobbySQLiteStore(Context context) {
        // The database path is the shared directory string joined to DATABASE_NAME with no
        // separator added, so that string has to end in a separator; this calls SMARTDirs
        // directly, so getSmartFilesDir's directory creation does not run here.
        super(context, SMARTDirs.getSMARTSharedFilesDir() + DATABASE_NAME, null,
                HIGHEST_DB_VERSION);
        m_context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating database for lobby entries.");
        // Runs only when no database file exists yet.
        db.execSQL(DATABASE_CREATE_TABLE_ENTRIES);
        db.execSQL(DATABASE_CREATE_TABLE_SETTINGS);
        db.execSQL(DATABASE_CREATE_TABLE_METADATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int previousVersion,
            int currentVersion) {
        Log.d(TAG, "onUpgrade old: " + previousVersion + ", new = "
                + currentVersion);
        // The steps are independent ifs with no else, so an upgrade runs every later step in
        // order; from version 3, for example, the metadata, path and owner steps run.
        if (previousVersion < VERSION_SETTINGS_ADDED) {
            Log.d(TAG, "Adding settings table.");
            db.execSQL(DATABASE_CREATE_TABLE_SETTINGS);
        }

        if (previousVersion < VERSION_AUTOSAVE_DATE_ADDED) {
            Log.d(TAG, "Adding autosave column to entries table.");
            db.execSQL(DATABASE_ALTER_ADD_AUTOSAVE_COLUMN);
        }

        if (previousVersion < VERSION_METADATA_ADDED) {
            Log.d(TAG, "Adding metadata table.");
            db.execSQL(DATABASE_CREATE_TABLE_METADATA);
        }

        if (previousVersion < VERSION_PATH_ADDED) {
            Log.d(TAG, "Adding metadata table.");
            db.execSQL(DATABASE_ALTER_ADD_PATH_COLUMN);
        }

        if (previousVersion < VERSION_ENTRY_OWNER_ADDED) {
            Log.d(TAG, "Adding column 'entry_owner' & 'entry_shared' for multi-user support (private/shared files)");
            // Existing rows receive the upgrading process's user handle and the sharing flag
            // computed now, because both are written into the columns' DEFAULT clauses of the
            // ALTER statements.
            String owner_id = String.valueOf(SMARTUserHandle.getUserHandle());
            String shared_files = isEntrySharedAcrossUsers() ? "1" : "0";
            db.execSQL("ALTER TABLE " + TABLE_ENTRIES +
                    " ADD COLUMN " + COLUMN_ENTRY_OWNER + " INTEGER not null DEFAULT " + owner_id);
            db.execSQL("ALTER TABLE " + TABLE_ENTRIES +
                    " ADD COLUMN " + COLUMN_ENTRY_SHARED + " INTEGER not null DEFAULT " + shared_files);
        }
    }

    /**
     * Sets an explicit time, unlike updateWithModifiedTime, which always stamps the current time.
     */
    public void updateLastModified(long entryID, long newTime) {
        ContentValues cv = new ContentValues();
        cv.put(LobbySQLiteStore.COLUMN_MODIFIED_DATE, newTime);
        updateEntryByID(entryID, cv);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this id.
     */
    private int updateEntryByID(long entryID, ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();

        return db.update(TABLE_ENTRIES, cv, COLUMN_ID + "= ?",
                new String[] { Long.toString(entryID) });
    }

    public int updateWithModifiedTime(long entryID, ContentValues cv) {
        // Overwrites any modified date the caller put and changes the caller's ContentValues.
        cv.put(COLUMN_MODIFIED_DATE, getCurrentTime());
        return updateEntryByID(entryID, cv);
    }

    /**
     * Protected, so a subclass can override the clock used for every date this class stamps.
     */
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

    //
    // Allow modified date to be supplied by clients
    //
    public int updateWithClientSpecifiableModifiedTime(long entryID,
            ContentValues cv) {
        // Only a request made of nothing but a modified date keeps the client's value; a request
        // holding both ModifiedDate and ShortDesc, for example, still gets the current time.
        if (cv.containsKey(COLUMN_MODIFIED_DATE) && cv.size() == 1) {
            Log.d(TAG,
                    "Single request to update modified date.  Leaving it: "
                            + cv);
        } else {
            Log.d(TAG,
                    "Putting modified date because it's not present in existing request: "
                            + cv);
            cv.put(COLUMN_MODIFIED_DATE, getCurrentTime());
        }

        return updateEntryByID(entryID, cv);
    }

    public File getBaseFileDirectory() {
        return new File(getSmartFilesDir());
    }

    /**
     * The lookup of the entry's directory under the base directory is delegated to
     * CachedEntryDirs.
     */
    private File getEntryDirectory(long entryID) {
        return CachedEntryDirs.getInstance().findDirForEntry(
                getBaseFileDirectory(), entryID);
    }

    private File pathFromID_internal(long entryID, String filename) {
        File contentDir = getEntryDirectory(entryID);
        File f = new File(contentDir, filename);
        // Creating the parent here means that computing any path, even for reading, creates the
        // entry directory as a side effect.
        f.getParentFile().mkdirs(); // TODO: have disk writes at this stage
                                    // isn't the best practice,
                                    // consider write early when creating lobby
                                    // entry.

        return f;
    }

    private File autosavePathFromID(long entryID, String filename) {
        return pathFromID_internal(entryID, filename + AUTOSAVE_SUFFIX);
    }

    private File permanentPathFromID(long entryID, String filename) {
        return pathFromID_internal(entryID, filename);
    }

    /**
     * An autosave entry falls back to the permanent file when its autosave copy does not exist,
     * for example a file that was never written during the autosave.
     */
    public File readPathFromID(long entryID, String filename) {
        File f = null;
        if (isAutosaveEntry(entryID)) {
            f = autosavePathFromID(entryID, filename);
            if (f.exists()) {
                Log.v(TAG, "readPathFromID: " + entryID
                        + " is autosave.  Using autosave path which exists: "
                        + f);
            } else {
                Log.v(TAG, "readPathFromID: " + entryID
                        + " is autosave.  Autosave path doesn't exist: " + f);
                f = null;
            }
        }

        if (f == null) {
            f = permanentPathFromID(entryID, filename);
            Log.v(TAG, "readPathFromID: " + entryID
                    + " Using permanent path, FileName: " + f);
        }

        return f;
    }

    public File writePathFromID(long entryID, String filename) {
        // Unlike reads, writes always target the autosave path while autosave is active, so
        // permanent files stay untouched until commit or revert.
        if (isAutosaveEntry(entryID)) {
            File f = autosavePathFromID(entryID, filename);
            Log.v(TAG, "writePathFromID: " + entryID
                    + " is autosave.  Using autosave path: " + f);
            return f;
        } else {
            File f = permanentPathFromID(entryID, filename);
            Log.v(TAG, "writePathFromID: " + entryID
                    + " is not autosave.  Using normal path: " + f);
            return f;
        }
    }

    public int deleteEntry(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // The row is removed first; directory cleanup below runs even when no row matched.
        int affected = db.delete(TABLE_ENTRIES, COLUMN_ID + "= ?",
                new String[] { Long.toString(id) });
        File contentDir = getEntryDirectory(id);
        File[] allFiles = contentDir.listFiles();
        if (allFiles != null) {
            File[] filesInSubDirs;
            // Only one level is cleared: files inside subdirectories are removed, but a
            // subdirectory holding another directory cannot be emptied, so its own delete fails.
            for (File f : allFiles) { // delete files in sub directory (one level deep)
                // Symbolic links to directories are not descended into, so their targets keep
                // their contents; the link itself is removed by the delete below.
                if (f.isDirectory() && !java.nio.file.Files.isSymbolicLink(f.toPath())) {
                    filesInSubDirs = f.listFiles();
                    if (filesInSubDirs != null) {
                        for (File subFile : filesInSubDirs) {
                            subFile.delete();
                        }
                    }
                }
                f.delete();
            }
        }
        // File.delete on a directory succeeds only when it is empty, so anything left above keeps
        // the directory.
        contentDir.delete();
        // Dropping the cached directory stops a later lookup for the same id from returning the
        // removed directory.
        CachedEntryDirs.getInstance().deleteEntryFromCache(id);

        return affected;
    }

    private final Context m_context;

    public void beginAutosaveEntry(long entryID) {
        Log.d(TAG, "beginAutosaveEntry(" + entryID + ")");

        // Repeated calls keep the original autosave date and do not copy again, which would
        // overwrite edits made since the first call.
        if (isAutosaveEntry(entryID)) {
            return; // Autosave records already exist
        }

        ContentValues cv = new ContentValues();
        // The flag is set before copying; the copy reads the permanent path directly, so it does
        // not depend on the flag.
        cv.put(COLUMN_AUTOSAVE_DATE, getCurrentTime());
        updateEntryByID(entryID, cv);

        copyContentToAutosave(entryID);
    }

    /**
     * Only the main content file is copied; other files such as the thumbnail are reached through
     * readPathFromID's fallback to the permanent path.
     */
    private void copyContentToAutosave(long entryID) {
        File inputFile = permanentPathFromID(entryID, CONTENT_FILENAME);
        if (!inputFile.exists()) {
            Log.d(TAG,
                    "No content exists for autosaving.  Not copying.");
            return;
        }

        File outputFile = autosavePathFromID(entryID, CONTENT_FILENAME);
        try (FileInputStream inputStream = new FileInputStream(inputFile);
             FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            // On an IOException the autosave date stays set even though the autosave copy may be
            // partial or absent.
            StreamUtils.transferStream(inputStream, outputStream);
        }
        catch(IOException ex)
        {
            Log.e(TAG, "Exception transferring content to autosave content", ex);
        }
    }

    /**
     * True only when a row with this id exists and its autosave date is non-null; an unknown id
     * gives false.
     */
    public boolean isAutosaveEntry(long entryID) {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = { COLUMN_AUTOSAVE_DATE };
        String where = COLUMN_ID + "= ? AND " + COLUMN_AUTOSAVE_DATE
                + " IS NOT NULL";
        String[] selectionArgs = { Long.toString(entryID) };
        Cursor c = db.query(TABLE_ENTRIES, columns, where, selectionArgs, null,
                null, null);
        if (null == c) {
            return false;
        }
        if (!c.moveToFirst()) {
            c.close();
            return false;
        }
        int count = 0;
        count = c.getCount();
        c.close();

        return count > 0;
    }

    private boolean isEntrySharedAcrossUsers(){
        String working_dir = CachedEntryDirs.getInstance().getEntryWorkingDir();
        // The working directory comes from CachedEntryDirs; an entry counts as shared when the
        // owner user creates it or when that directory lies under the shared files directory.
        boolean entry_in_shared_directory = working_dir.startsWith(getSmartFilesDir());

        return SMARTUserHandle.isOwnerUser() || entry_in_shared_directory;
    }

    /**
     * A missing or zero modified date becomes now and a null path becomes "" for the not-null
     * column, while owner and shared are always overwritten with the current user's values; the
     * result is the insert's row id, -1 on failure.
     */
    public long createEntry(ContentValues cv){
        Long modifiedDate = cv.getAsLong(COLUMN_MODIFIED_DATE);
        if(modifiedDate == null || modifiedDate == 0){
            cv.put(COLUMN_MODIFIED_DATE, getCurrentTime());
        }

        if(cv.getAsString(COLUMN_PATH) == null){
            cv.put(COLUMN_PATH, "");
        }

        cv.put(COLUMN_ENTRY_SHARED, isEntrySharedAcrossUsers());
        cv.put(COLUMN_ENTRY_OWNER, SMARTUserHandle.getUserHandle());

        return getWritableDatabase().insert(TABLE_ENTRIES, null, cv);
    }

    /**
     * A null description or group and a zero date are left out, so createEntry(cv) applies its
     * defaults for them.
     */
    public long createEntry(String shortDesc, String groupName, long modifiedDate) {
        ContentValues cv = new ContentValues();
        if (shortDesc != null) {
            cv.put(COLUMN_SHORT_DESC, shortDesc);
        }

        if (groupName != null) {
            cv.put(COLUMN_GROUP_NAME, groupName);
        }

        if (modifiedDate != 0) {
            cv.put(COLUMN_MODIFIED_DATE, modifiedDate);
        }

        return createEntry(cv);
    }

    /**
     * Returns null when the entry directory is missing, and listFiles itself may return null on an
     * I/O error.
     */
    protected File[] getAutosaveFilesForEntry(long entryID) {
        File contentDir = getEntryDirectory(entryID);
        if (contentDir.exists() && contentDir.isDirectory()) {
            return contentDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(AUTOSAVE_SUFFIX);
                }
            });
        }

        return null;
    }

    /**
     * Matches every name not ending in ".autosave", including transfer files, size files and
     * subdirectories.
     */
    protected File[] getPermanentFilesForEntry(long entryID) {
        File contentDir = getEntryDirectory(entryID);
        if (contentDir.exists() && contentDir.isDirectory()) {
            return contentDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.endsWith(AUTOSAVE_SUFFIX);
                }
            });
        }

        return null;
    }

    public void revertAutosaveEntry(long entryID) {
        Log.d(TAG, "revertAutosaveEntry(" + entryID + ")");

        File[] files = getPermanentFilesForEntry(entryID);
        // An entry whose directory holds no permanent files is removed entirely, row and
        // directory; otherwise only the autosave state is discarded.
        if (null != files && files.length != 0) {
            Log.d(TAG,
                    "Reverting autosave for an entry with content.  Not deleting.");
            ContentValues cv = new ContentValues();
            // Clearing the flag first makes reads fall back to the permanent paths before the
            // autosave files are removed.
            cv.putNull(COLUMN_AUTOSAVE_DATE);
            updateEntryByID(entryID, cv);

            files = getAutosaveFilesForEntry(entryID);
            if (null != files) {
                for (File file : files) {
                    Log.d(TAG, "Deleting autosave file: " + file);
                    file.delete();
                }
            }
        } else {
            Log.d(TAG,
                    "Reverting autosave for an entry with no content.  Deleting.");
            deleteEntry(entryID);
        }
    }

    public void commitAutosaveEntry(long entryID) {
        Log.d(TAG, "commitAutosaveEntry(" + entryID + ")");

        ContentValues cv = new ContentValues();
        // Clearing the autosave date and stamping now makes the commit the entry's latest
        // modification.
        cv.putNull(COLUMN_AUTOSAVE_DATE);
        cv.put(COLUMN_MODIFIED_DATE, getCurrentTime());
        updateEntryByID(entryID, cv);

        File[] files = getAutosaveFilesForEntry(entryID);
        if (null != files) {
            for (File file : files) {
                String path = file.getPath();
                // Strips the suffix, so ".../content.autosave" becomes ".../content".
                String savedPath = path.substring(0, path.length()
                        - ".autosave".length());
                File savedFile = new File(savedPath);
                // Removing the target first means renameTo does not depend on replacing an
                // existing file; neither result is checked.
                savedFile.delete();
                file.renameTo(savedFile);
                Log.d(TAG, "Moving autosave file: " + file + " to " + savedFile);
            }
        }
    }

    /**
     * A negative value keeps everything; with 30, the cutoff is now minus 30 days and each older
     * row goes through deleteEntry, so its files are removed too.
     */
    public void deleteStaleEntries(int daysToLive) {
        if (daysToLive < 0) {
            Log.d(TAG, "Not removing any stale entries as we keep indefinitely.");
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1 * daysToLive);

        Log.d(TAG, "Removing entries before " + cal.getTime());
        int deleted = 0;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_ENTRIES,
                    new String[] { COLUMN_ID }, COLUMN_MODIFIED_DATE + " < ?",
                    new String[] { Long.toString(cal.getTimeInMillis()) },

                    null, null, null);
            if (null != cursor) {
                for (boolean b = cursor.moveToFirst(); b; b = cursor
                        .moveToNext()) {
                    deleteEntry(cursor.getLong(0));
                    deleted++;
                }
                Log.d(TAG, "removeStaleEntries deleted " + deleted);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * The default order uses the autosave date when set and the modified date otherwise, newest
     * first; results come back through the wrapper.
     */
    public Cursor queryEntries(String[] columns, String where,
            String[] whereArgs, String orderBy) {
        Cursor c = getReadableDatabase().query(TABLE_ENTRIES, columns, where,
                whereArgs, null, null,
                orderBy != null ? orderBy : "COALESCE(" + COLUMN_AUTOSAVE_DATE
                        + "," + COLUMN_MODIFIED_DATE + ") DESC");

        return new ModifiedDateAutosaveWithContentProgressCursorWrapper(c);
    }

    // Selection args are the entry id LIKE pattern and the metadata name.
    public Cursor queryEntriesMetadata(String[] rawReqSelectionArgs) {
        // The first argument is a LIKE pattern matched against the entry id and the second an
        // exact metadata name; GROUP BY gives one row per entry, and this cursor is not wrapped,
        // so it has no computed columns.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db
                .rawQuery(
                        // SQL REQUEST
                        "SELECT t1._id, t1.ModifiedDate, t1.ShortDesc, t2.value FROM " +
                                "entries t1, metadata t2 WHERE t1._id == t2._id AND " +
                                "t2._id LIKE ? AND t2.name=? GROUP BY t2._id",
                        // SQL REQUEST VALUES
                        rawReqSelectionArgs);

        return c;
    }

    public Cursor queryEntry(long entryID) {
        // A null projection returns all columns, so the wrapper can find _id and the date columns
        // it needs.
        Cursor c = getReadableDatabase().query(TABLE_ENTRIES, null,
                COLUMN_ID + "= ?", new String[] { Long.toString(entryID) },
                null, null, null);

        return new ModifiedDateAutosaveWithContentProgressCursorWrapper(
                c);
    }

    /**
     * Upsert: a null value deletes and returns the number of deleted rows; otherwise it updates,
     * and when no row matched it inserts and returns 1 whatever the insert's result.
     */
    public int writeMetadata(long entryId, String name, String value) {
        ContentValues metadata_cv = new ContentValues();
        metadata_cv.put(this.METADATA_COLUMN_FIELD_VALUE, value);
        SQLiteDatabase metadata_write_db = this.getWritableDatabase();
        String metadata_where = this.COLUMN_ID + "= ? AND "
                + this.METADATA_COLUMN_FIELD_NAME + "= ?";
        String[] metadata_where_args = { Long.toString(entryId), name };
        if (value == null) {
            return metadata_write_db.delete(LobbySQLiteStore.TABLE_ENTRY_METADATA,
                    metadata_where, metadata_where_args);
        }

        int rows = metadata_write_db.update(LobbySQLiteStore.TABLE_ENTRY_METADATA,
                metadata_cv, metadata_where, metadata_where_args);

        if (rows > 0)
            return rows;
        else {
            ContentValues mdcv_insert = new ContentValues();
            mdcv_insert.put(this.COLUMN_ID, entryId);
            mdcv_insert.put(this.METADATA_COLUMN_FIELD_NAME, name);
            mdcv_insert.put(this.METADATA_COLUMN_FIELD_VALUE, value);
            metadata_write_db.insert(LobbySQLiteStore.TABLE_ENTRY_METADATA, null, mdcv_insert);
            return 1;
        }
    }

    /**
     * Returns null when no row matches; the composite key allows at most one row to read.
     */
    public String readMetadata(long entryId, String name) {
        SQLiteDatabase metadata_read_db = null;
        Cursor metadata_cursor = null;
        String response = null;
        String where = LobbySQLiteStore.COLUMN_ID + "= ? AND "
                + LobbySQLiteStore.METADATA_COLUMN_FIELD_NAME + "= ?";
        String[] where_args = new String[] { Long.toString(entryId), name };
        String[] project_val_only = { LobbySQLiteStore.METADATA_COLUMN_FIELD_VALUE };
        try {
            metadata_read_db = getReadableDatabase(); // Readback metadata value
            metadata_cursor = metadata_read_db.query(
                    TABLE_ENTRY_METADATA, // table name
                    project_val_only, // projection (included)
                    where, // where clause
                    where_args, // where arguments
                    null, null, null);
            if (null == metadata_cursor) {
                return null;
            }
            if (!metadata_cursor.moveToFirst()) {
                return null;
            }
            int requestID = metadata_cursor
                    .getColumnIndex(LobbySQLiteStore.METADATA_COLUMN_FIELD_VALUE);
            if (requestID >= 0) {
                response = metadata_cursor.getString(requestID);
            }
        } finally {
            if(null != metadata_cursor){
                metadata_cursor.close();
            }
        }

        return response;
    }

    // contentTransferSize can be null, in which case the size file is deleted.
    public void setExpectedContentTransferSize(long entryID,
            Integer contentTransferSize) {
        File sizeFile = permanentPathFromID(entryID,
                CONTENT_TRANSFER_SIZE_FILENAME);

        if (contentTransferSize == null) {
            sizeFile.delete();
        } else {
            try (FileWriter fileWriter = new FileWriter(sizeFile)) {
                fileWriter.write(contentTransferSize.toString());
                fileWriter.flush();
            } catch (IOException ex) {
                Log.e(TAG, "Unable to update transfer file size", ex);
            }
        }
    }

    /**
     * Reads at most 20 characters in a single read; an empty file or a missing file (an
     * IOException) gives 0.
     */
    private int getContentTransferSize(File sizeFile) {
        try (FileReader sizeFileReader = new FileReader(sizeFile))
        {
            char[] buffer = new char[20];
            int len = sizeFileReader.read(buffer);
            if (len > 0) {
                String sizeStr = new String(buffer, 0, len);
                int size = Integer.parseInt(sizeStr);
                return size;
            }
        } catch (IOException ex) {
            Log.e(TAG, "Unable to identify transfer file size", ex);
        }

        return 0;
    }

    /** Returns 0 if the content.transfer file or its size file is missing. */
    private int getContentTransferSize(long entryID) {
        File sizeFile = permanentPathFromID(entryID,
                CONTENT_TRANSFER_SIZE_FILENAME);
        File contentTransferFile = permanentPathFromID(entryID,
                CONTENT_TRANSFER_FILENAME);
        if (contentTransferFile.exists()) {
            if (sizeFile.exists()) {
                return getContentTransferSize(sizeFile);
            }
        }

        return 0;
    }

    /**
     * With no known size the result is 100; with an expected 2048 bytes and 512 received, 100 *
     * 512 / 2048 = 25. The long multiply avoids int overflow, and the result can exceed 100 when
     * more bytes arrive than expected.
     */
    public int getContentProgress(long entryID) {
        long progress = 0;
        int totalSize = getContentTransferSize(entryID);
        if (totalSize <= 0) {
            progress = 100;
        } else {
            File contentTransferFile = permanentPathFromID(entryID,
                    CONTENT_TRANSFER_FILENAME);
            progress = (100l * contentTransferFile.length()) / totalSize;
        }

        return (int) progress;
    }

    public void moveContentTransferToContent(long entryID, File contentFile) {
        Log.d(TAG, "moveContentTransferToContent( " + entryID + " --> "
                + contentFile);
        File contentTransferSizeFile = permanentPathFromID(entryID,
                CONTENT_TRANSFER_SIZE_FILENAME);
        File contentTransferFile = permanentPathFromID(entryID,
                CONTENT_TRANSFER_FILENAME);
        // A missing size file reads as 0 here, so any existing transfer file then replaces the
        // content.
        int totalSize = getContentTransferSize(contentTransferSizeFile);

        // The size file is removed in every case, ending the transfer whether or not the content
        // is replaced.
        contentTransferSizeFile.delete();
        if (contentTransferFile.exists()) {
            // If the transfer is smaller than expected, don't overwrite the file.
            if (totalSize > contentTransferFile.length()) {
                Log.i(TAG,
                        "Not overwriting content with transferred data as it's incomplete.");
                contentTransferFile.delete();
            } else {
                Log.d(TAG,
                        "Overwriting content data with content transfer data.");
                contentFile.delete();
                contentTransferFile.renameTo(contentFile);
            }
        } else {
            Log.d(TAG,
                    "Content transfer file doesn't exist.  Not updating.");
        }
    }

    /**
     * Always targets the permanent content path, never the autosave copy.
     */
    public void moveContentTransferToContent(long entryID) {
        Log.d(TAG, "moveContentTransferToContent( " + entryID);
        File contentFile = permanentPathFromID(entryID, CONTENT_FILENAME);
        moveContentTransferToContent(entryID, contentFile);
    }

    /**
     * 0 means there is no thumbnail, and the wrapper reports that as null.
     */
    private long getThumbnailTimestamp(long entryID) {
        File f = permanentPathFromID(entryID, THUMBNAIL_FILENAME);
        if (!f.exists()) {

            return 0;
        }

        return f.lastModified();
    }

    /**
     * Appends two virtual columns after the underlying ones, progress and thumbnail timestamp,
     * computed per row from the entry's files through the row's _id, and reports the autosave date
     * in place of ModifiedDate when one is set.
     */
    private class ModifiedDateAutosaveWithContentProgressCursorWrapper extends
            LobbyCrossProcessCursorWrapper {
        private final int autosaveDateColumn;
        private final int modifiedDateColumn;
        private final int progressCountColumn;
        private final int thumbnailTimestampColumn;

        public ModifiedDateAutosaveWithContentProgressCursorWrapper(Cursor c) {
            super(c);

            // Cursor.getColumnIndex returns -1 when the projection lacks the column, which
            // disables the date redirection below.
            autosaveDateColumn = super
                    .getColumnIndex(LobbySQLiteStore.COLUMN_AUTOSAVE_DATE);

            modifiedDateColumn = super
                    .getColumnIndex(LobbySQLiteStore.COLUMN_MODIFIED_DATE);

            // With a 3-column projection, progress sits at index 3, the thumbnail timestamp at 4,
            // and columnNames has 5 entries.
            progressCountColumn = super.getColumnCount();
            thumbnailTimestampColumn = super.getColumnCount() + 1;
            String[] superColumnNames = super.getColumnNames();
            columnNames = new String[superColumnNames.length + 2];
            System.arraycopy(superColumnNames, 0, columnNames, 0,
                    superColumnNames.length);

            columnNames[progressCountColumn] = LobbySQLiteStore.COLUMN_CONTENT_PROGRESS;
            columnNames[thumbnailTimestampColumn] = LobbySQLiteStore.COLUMN_THUMBNAIL_TIMESTAMP;

        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getString(int columnIndex) {
            // String forms go through getInt and getLong, so virtual and redirected columns give
            // the same values as the numeric getters.
            if (columnIndex == progressCountColumn) {
                return Integer.toString(getInt(columnIndex));
            } else if (columnIndex == modifiedDateColumn
                    || columnIndex == thumbnailTimestampColumn) {
                return Long.toString(getLong(columnIndex));
            } else if (columnIndex >= super.getColumnCount()) {
                return null;
            } else {
                return super.getString(columnIndex);
            }

        }

        @Override
        public int getInt(int columnIndex) {
            if (progressCountColumn == columnIndex) {
                // The row's _id is needed to compute progress; the lookup resolves through the
                // override below to the underlying cursor.
                long id = super.getLong(getColumnIndex(COLUMN_ID));
                return getContentProgress(id);
            } else if (columnIndex >= super.getColumnCount()) {
                return 0;
            }

            return super.getInt(columnIndex);
        }

        @Override
        public boolean isNull(int columnIndex) {
            // The reported modified date is null only when both the autosave date and the stored
            // modified date are null.
            if (autosaveDateColumn > 0 && columnIndex == modifiedDateColumn) {
                return super.isNull(autosaveDateColumn) && super.isNull(columnIndex);
            } else if (thumbnailTimestampColumn == columnIndex) {
                long id = super.getLong(getColumnIndex(COLUMN_ID));
                return (getThumbnailTimestamp(id) == 0);
            } else if (columnIndex >= super.getColumnCount()) {
                return true;
            }

            return super.isNull(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            if (autosaveDateColumn > 0 && columnIndex == modifiedDateColumn) {
                // When the autosave date is null, this falls through to the stored modified date.
                if (!isNull(autosaveDateColumn)) {
                    return super.getLong(autosaveDateColumn);
                }
            } else if (thumbnailTimestampColumn == columnIndex) {
                long id = super.getLong(getColumnIndex(COLUMN_ID));
                return getThumbnailTimestamp(id);
            }

            // Reached for the progress column as well, so getLong on it yields 0; progress is read
            // only through getInt or getString.
            if (columnIndex >= super.getColumnCount()) {
                return 0;
            }

            return super.getLong(columnIndex);
        }

        @Override
        public int getColumnIndex(String columnName) {
            // Virtual names are resolved before delegating, so callers can find the computed
            // columns by name.
            if (COLUMN_CONTENT_PROGRESS.equals(columnName)) {
                return progressCountColumn;
            } else if (COLUMN_THUMBNAIL_TIMESTAMP.equals(columnName)) {
                return thumbnailTimestampColumn;
            }

            return super.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) {
            if (COLUMN_CONTENT_PROGRESS.equals(columnName)) {
                return progressCountColumn;
            } else if (COLUMN_THUMBNAIL_TIMESTAMP.equals(columnName)) {
                return thumbnailTimestampColumn;
            }

            return super.getColumnIndexOrThrow(columnName);
        }

        /**
         * Built once in the constructor as the underlying names plus the two virtual ones.
         */
        private final String[] columnNames;

        @Override
        public String[] getColumnNames() {

            return columnNames;
        }
    }
}

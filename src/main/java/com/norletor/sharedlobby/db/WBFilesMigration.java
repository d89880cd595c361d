/*
 * Moves whiteboard entry files from the app's internal files directory to the shared smart-files
 * directory, tagging each moved entry with a meta-file. `migrate` first checks a stored flag and
 * skips the work once it is set. It then loads each entry's app source and file name from a
 * content provider into the static `entryAppSources` map. Next it walks the whole internal files
 * tree, copying every file and deleting each source whose copy matches in length.
 * `createMetaFileFromEntryPath` reads that map during the walk, and the static counter of finished
 * entries decides whether the flag is stored as true.
 */
package com.norletor.sharedlobby.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public final class WBFilesMigration {

    /**
     * Resolved once, when the class is initialized, from `LobbySQLiteStore`.
     */
    private static final String NEW_ROOT_DIR = LobbySQLiteStore.getSmartFilesDir();
    private static final String DOT_REGEXP = "\\.";
    private static final String DIGITS_REGEXP = "\\d+";
    private static final String HIDDEN_FILE_PREFIX = ".";
    private static final String CONTENT_FILE_NAME = "content";
    /**
     * Shared run state: `migrate` fills it before the walk starts, and
     * `createMetaFileFromEntryPath` reads it during the walk, so it must be set first.
     */
    private static Map<Long, EntryDataHolder> entryAppSources;
    /**
     * Counts entries that end up with a meta-file in the new location; `migrate` resets it to 0
     * before each walk.
     */
    private static long totalCopiedEntries = 0;
    private static final String TAG = "WBFilesMigration";
    private static final String KAPP_FILE_EXTRA_URI = "content://com.norletor.enw.kapp.whiteboard/entries_app";

    private WBFilesMigration() {
    }

    public static void migrate(Context context) {
        final String preferencesName = "WBFilesMigration";
        final SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // The flag uses the same string as the preferences file name for its key.
        final boolean isMigrationDone = preferences.getBoolean(preferencesName, false);
        if (isMigrationDone) {
            Log.d(TAG, "Migration WB files done. Returning...");
            return;
        }

        final File internalFilesPath = context.getFilesDir();
        // Only used to decide whether there is anything to migrate; the walk below covers the
        // whole directory, not just these numbered folders.
        final String[] filesList = internalFilesPath.list(
                (dir, name) -> dir.isDirectory() && name.matches(DIGITS_REGEXP));

        // Returning here never writes the flag, so this check runs again on every launch until
        // numbered folders appear.
        if (filesList == null || filesList.length == 0) {
            return;
        }

        entryAppSources = getAppSourceForEntry(context);
        totalCopiedEntries = 0;
        // The walk starts at the files directory itself, so targets sit under NEW_ROOT_DIR/<files
        // dir name>/. For example, <files>/123/content becomes NEW_ROOT_DIR/<files dir
        // name>/.123/content. Every file below the root is copied and its source deleted once the
        // lengths match, not only entry files.
        copyFileOrDirectory(internalFilesPath.getPath(), NEW_ROOT_DIR);

        // The flag is stored as true only when every entry returned by the provider has a
        // meta-file, made in this run or an earlier one; otherwise it stays false and the whole
        // copy runs again on the next launch. If the provider returns no rows and no meta-file is
        // made, both counts are 0 and the flag is set.
        final boolean migrationResult = totalCopiedEntries == entryAppSources.size();
        preferences.edit().putBoolean(preferencesName, migrationResult).apply();

        Log.d(TAG, "WB entries " + (migrationResult ? "were" : "weren't") + " migrated. " +
                "Total files: " + entryAppSources.size() + " copied files: " + totalCopiedEntries);
    }

    /**
     * Recursive copy that deletes only source files, never directories. Each call catches its own
     * exceptions, so one failing file or folder does not stop its siblings in the parent's loop.
     */
    private static void copyFileOrDirectory(String srcPath, String destPath) {
        try {
            final File src = new File(srcPath);
            String srcFileName = src.getName();
            File dest = new File(destPath, srcFileName);

            if (src.isDirectory()) {
                // Create dest folder only when it's WB entry dir; it gets a hidden name: .<entry_id>
                if (srcFileName.matches(DIGITS_REGEXP)) {
                    dest = new File(destPath, HIDDEN_FILE_PREFIX + src.getName());
                    // Non-numbered folders are not created here; `copyFile` creates parent folders
                    // on demand when a file lands in them.
                    dest.mkdirs();
                    // An entry moved in an earlier run has its meta-file there and no content here.
                    if (new File(dest, MetaFileHelper.META_FILE_NAME).exists()
                            && !new File(src, CONTENT_FILE_NAME).exists()) {
                        totalCopiedEntries++;
                    }
                }

                // Null means the listing could not be read; nothing below this folder is copied in
                // that case.
                final File[] files = src.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    copyFileOrDirectory(file.getPath(), dest.getPath());
                }
            } else {
                // `copyFile` leaves an existing destination untouched, so a copy left from an
                // earlier run still counts as proper here when its length matches.
                copyFile(src, dest);
                // A failed transfer is logged and its partial file removed inside copyFile, so this
                // length comparison is what decides whether the source may be deleted.
                final boolean isCopiedProperly = dest.exists() && src.length() == dest.length();

                if (isCopiedProperly) {
                    // if copied file is content file is created in some WB entry then create separate
                    // file in WB entry dir indicating the source of the app
                    if (CONTENT_FILE_NAME.equals(dest.getName())) {
                        final String entryDirPath = dest.getParent();
                        // A content file whose parent folder name is not numeric makes
                        // `Long.parseLong` throw inside this call. The catch below then skips the
                        // delete, so the source is kept.
                        final boolean isMetaFileCreated = createMetaFileFromEntryPath(entryDirPath);

                        if (isMetaFileCreated) {
                            totalCopiedEntries++;
                        }
                        Log.d(TAG, "Entry dir: " + dest.toString() + " was created! Meta-file " +
                                "created: " + isMetaFileCreated);
                        // The content stays here, so the next run makes its meta-file again.
                        if (!isMetaFileCreated) {
                            return;
                        }
                    }
                    Log.d(TAG, "WB file: " + dest.toString() + " copied successfully. Removing" +
                            " original file: " + src.toString());
                    // The boolean result is ignored; a source that fails to delete is simply
                    // copied again (and skipped as existing) on the next run.
                    src.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during moving files", e);
        }
    }

    /**
     * Creates missing parent folders, skips any destination that already exists, and otherwise
     * copies the whole source with one channel transfer.
     */
    private static void copyFile(File src, File dest) throws Exception {
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        // Existing destinations are never overwritten; the caller's length check decides whether
        // such a file counts as done.
        if (dest.exists() || dest.length() > 0) {
            return;
        }
        dest.createNewFile();
        try (FileChannel inputChannel = new FileInputStream(src).getChannel();
                FileChannel outputChannel = new FileOutputStream(dest).getChannel()) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            Log.e(TAG, "Error during reading source: " + src.getAbsolutePath() +
                    " or writing dest: " + dest.getAbsolutePath() + " file", e);
            dest.delete();
        }
    }

    private static boolean createMetaFileFromEntryPath(String entryDirPath) {
        // Example: ".../.123" gives the last segment ".123"; removing dots yields "123", which
        // parses to 123L.
        final Uri dirUri = Uri.parse(entryDirPath);
        final String lastPathSegment = dirUri.getLastPathSegment();
        if (lastPathSegment == null) {
            return false;
        }
        final String entryId = lastPathSegment.replaceAll(DOT_REGEXP, "");
        if (entryId == null) {
            return false;
        }
        final long entryIdLong = Long.parseLong(entryId);

        final EntryDataHolder holder = entryAppSources.get(entryIdLong);
        // Returns false when the provider had no row for this id or its app source was null. The
        // content and source then stay put, and the entry is retried on the next run.
        if (holder == null || holder.appSource == null) {
            return false;
        }
        final boolean isMetaFileCreated = MetaFileHelper.createWBMetaFile(
                entryDirPath, holder.appSource, holder.fileName);
        Log.d(TAG, "MetaFile for " + entryDirPath + (isMetaFileCreated ? " was" : " wasn't") +
                " created");
        return isMetaFileCreated;
    }

    /**
     * Reads every provider row into a map keyed by entry id, taking the file name from column 2
     * and the app source from column 3. A later row with the same id overwrites an earlier one. On
     * a null cursor the map is empty; on an exception it holds only the rows read before the
     * failure.
     */
    private static Map<Long, EntryDataHolder> getAppSourceForEntry(Context context) {
        final Map<Long, EntryDataHolder> entryDataHolderMap = new HashMap<>();
        final Uri url = Uri.parse(KAPP_FILE_EXTRA_URI);
        try (Cursor cursor = context.getContentResolver().query(url,
                null, null, new String[]{"%", "AppSource"}, null)) {

            if (cursor == null) {
                return entryDataHolderMap;
            }
            while (cursor.moveToNext()) {
                long entryId = cursor.getInt(0);
                String fileName = cursor.getString(2);
                String appSource = cursor.getString(3);
                entryDataHolderMap.put(entryId, new EntryDataHolder(appSource, fileName));
            }
        } catch (Exception e) {
            Log.e(TAG, "Couldn't retrieve WB entry!", e);
            return entryDataHolderMap;
        }

        return entryDataHolderMap;
    }

    /**
     * Immutable pair of provider values for one entry; either value may be null.
     */
    private static class EntryDataHolder {
        final String appSource;
        final String fileName;

        EntryDataHolder(String appSource, String fileName) {
            this.appSource = appSource;
            this.fileName = fileName;
        }
    }

}

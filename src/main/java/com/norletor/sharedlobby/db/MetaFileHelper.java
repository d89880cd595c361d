package com.norletor.sharedlobby.db;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Writes the meta-file of a whiteboard entry directory: a properties file naming the app the entry
 * came from and the entry's file name.
 */
public final class MetaFileHelper {
    private static final String TAG = "MetaFileHelper";

    public static final String META_FILE_NAME = "meta";
    public static final String KEY_APP_SOURCE = LobbySQLiteStore.APP_SOURCE;
    public static final String KEY_FILE_NAME = "FileName";

    private MetaFileHelper() {
    }

    /**
     * Returns true when the meta-file was written into entryDirPath. A null file name is left out.
     */
    public static boolean createWBMetaFile(String entryDirPath, String appSource, String fileName) {
        Properties meta = new Properties();
        meta.setProperty(KEY_APP_SOURCE, appSource);
        if (fileName != null) {
            meta.setProperty(KEY_FILE_NAME, fileName);
        }
        try (FileOutputStream out = new FileOutputStream(new File(entryDirPath, META_FILE_NAME))) {
            meta.store(out, null);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Unable to write meta-file in " + entryDirPath, e);
            return false;
        }
    }
}

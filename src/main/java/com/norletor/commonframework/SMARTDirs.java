package com.norletor.commonframework;

import android.os.Environment;

import java.io.File;

/**
 * The board's folders for SMART files. Each path ends with a separator, so callers append file
 * names to it. Both folders lie side by side in one SMART folder, whose other children (for
 * example "ToolExplorer") callers reach through "..".
 */
public final class SMARTDirs {
    private static final String SMART_DIR = "SMART";
    private static final String SHARED_FILES_DIR = "SharedFiles";
    private static final String BOARD_FILES_DIR = "BoardFiles";

    private SMARTDirs() {
    }

    /**
     * The folder for files that every user of the board shares.
     */
    public static String getSMARTSharedFilesDir() {
        return getDir(SHARED_FILES_DIR);
    }

    /**
     * The folder for files that belong to the board rather than to one of its users.
     */
    public static String getSMARTBoardFilesDir() {
        return getDir(BOARD_FILES_DIR);
    }

    private static String getDir(String name) {
        final File dir = new File(new File(Environment.getExternalStorageDirectory(), SMART_DIR), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}

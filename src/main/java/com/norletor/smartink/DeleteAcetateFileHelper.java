package com.norletor.smartink;

import android.util.Log;

import java.io.File;

/**
 * Removes what is left of an acetate that the whiteboard lobby kept in an entry directory once the
 * acetate has been saved as a notebook: its ".Acetate" file, whose first line names the acetate.
 */
class DeleteAcetateFileHelper {
    private static final String TAG = "DeleteAcetateFileHelper";
    private static final String ACETATE_FILE = ".Acetate";

    static void deleteOldAcetateFile(File dir) {
        File acetateFile = new File(dir, ACETATE_FILE);
        if (acetateFile.exists() && !acetateFile.delete()) {
            Log.e(TAG, "Could not delete " + acetateFile);
        }
    }
}

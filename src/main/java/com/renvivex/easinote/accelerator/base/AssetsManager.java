/*
 * Installs one file shipped in the APK assets into the app's private files directory, through a
 * lazily created process-wide singleton. The target path is built once from the files directory
 * and cached in mInstallPath. installRegTool copies the asset only when that file is absent, then
 * widens its permissions.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsManager {

    /**
     * regtool installation directory.
     */
    private String mInstallPath;

    private AssetsManager() {

    }

    private static final String REG_TOOL = "regtool";

    String getRegToolPath(Context context) {

        // Fills the path cache on first use, so the same path is returned on every later call.
        ensureRegToolPath(context);

        return mInstallPath;
    }

    /**
     * install regtool.
     *
     * @param context context
     * @return true is success, or false
     */
    boolean installRegTool(Context context) {
        ensureRegToolPath(context);
        File f = new File(mInstallPath);
        // An existing file is kept as it is, even if the asset in the APK has changed; only
        // deleting the file forces a new copy.
        if (!f.exists()) {
            boolean ret = copyAssetsFile(context, REG_TOOL, mInstallPath);
            // Executable and readable by every user, writable only by the owner; the result
            // reflects only the copy, and the permission calls' results are ignored.
            f.setExecutable(true, false);
            f.setReadable(true, false);
            f.setWritable(true, true);

            return ret;
        }

        return true;
    }

    /**
     * ensure regtool installation path.
     *
     * @param context context
     */
    private void ensureRegToolPath(Context context) {
        if (TextUtils.isEmpty(mInstallPath)) {
            String jar = REG_TOOL;
            String basePath = context.getFilesDir().getPath();
            mInstallPath = basePath + File.separator + jar;
        }
    }

    private boolean copyAssetsFile(Context context, String in, String out) {

        File outFile = new File(out);

        // Gives up when the parent directory is missing and mkdirs cannot create it.
        if (!outFile.getParentFile().exists() && !outFile.getParentFile().mkdirs()) {
            return false;
        }

        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // open stream.
            inputStream = context.getAssets().open(in);
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            // read returns -1 only at the end of the asset, so the loop stops there.
            while (-1 != (byteCount = inputStream.read(buffer))) {
                fos.write(buffer, 0, byteCount);
            }

            inputStream.close();
            fos.flush();
            fos.close();

            return true;
        } catch (IOException e) {
            // On failure both streams are closed and the partial output is deleted, so the next
            // installRegTool call finds no file and tries again.
            Log.e("StubManager", "copyAssetsFile", e);
            closeQuietly(inputStream);
            closeQuietly(fos);
            outFile.delete();
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    public static AssetsManager getInstance() {
        return AssetsManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once across threads.
     */
    private static final class AssetsManagerHolder {
        private static final AssetsManager INSTANCE = new AssetsManager();
    }
}

package com.norletor.sharedlobby.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norletor.commonframework.SMARTDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility for moving the {@code lobby.db} file from the application's database folder to the
 * SMART shared files folder.
 */
public final class WBDbMigration {
    /*
     * PRIVATE constants
     */
    //is migration process performed
    private static final String KEY_IS_MIGRATED = "is_migration_done";
    // tag for debug purpose
    private static final String TAG = "SharedDbMigration";

    private WBDbMigration() {
    }

    /**
     * Performing migration of the file with the database. If needed it moves the old database file
     * {@code lobby.db} from the application's database folder to the SMART shared files folder.
     * <p>The operation is performed only once, but every call of this method checks if it was
     * performed already (thus, this method can be safely called every time when change of database
     * location may be happened, e.g. application startup).
     *
     * @param context Android {@link Context}.
     * @return true if migration was successfully performed or it was done before. False otherwise
     */
    public static boolean migrate(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        final boolean migrationFlag = sp.getBoolean(KEY_IS_MIGRATED, false);
        final File oldDbFile = context.getDatabasePath("lobby.db");
        if (migrationFlag) {
            Log.d(TAG, "kappWhiteboard DB migration has been already done. Omitting...");
            return true;
        } else if (!oldDbFile.exists()) {
            Log.d(TAG, "Nothing to migrate. Old db doesn't exist! Omitting...");
            sp.edit().putBoolean(KEY_IS_MIGRATED, true).apply();
            return true;

        }
        // we need to migrate, because we don't have a flag and old db file exists
        final File newDbFile = new File(SMARTDirs.getSMARTSharedFilesDir(), "lobby.db");
        final boolean copied = WBDbMigration.copyFile(oldDbFile, newDbFile);
        final boolean deleted = (copied) ? oldDbFile.delete() : false;
        final boolean migrated = (copied && deleted);
        //if migrated set flag
        sp.edit().putBoolean(KEY_IS_MIGRATED, migrated).apply();
        Log.d(TAG, "kappWhiteboard DB " + (copied ? "was" : "wasn't") + " moved to new place. DB migration "
                + (migrated ? "OK" : "error"));
        return migrated;
    }

    /**
     * Copy file into another file. If file still exists and target file has the same size as the
     * original file, then copying will be considered as successful.
     *
     * @param from source file for the copying.
     * @param to   target file for the copying.
     * @return Flag which shows was the copying successful or not.
     */
    private static boolean copyFile(final File from, final File to) {
        if (!from.exists()) {
            return false;
        }
        // Check if destination directory exist or try to create it
        final File dir = to.getParentFile();
        if (!dir.exists()) {
            final boolean dirMade = dir.mkdirs();
            if (!dirMade) {
                return false;
            }
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            WBDbMigration.writeBytes(in, out);
            final boolean isSuccess = (to.exists() && (to.length() == from.length()));
            Log.d(TAG, "File copied " + (isSuccess ? "successfully" : "with errors"));
            return isSuccess;
        } catch (final IOException e) {
            Log.e(TAG, "Failed to copy! ", e);
            return false;
        } finally {
            WBDbMigration.closeQuietly(in);
            //make the copied file readable and writable for everyone
            to.setWritable(true, false);
            to.setReadable(true, false);
            final boolean isClosed = WBDbMigration.closeQuietly(out);
            if (!isClosed) {
                to.delete();
            }
        }

    }

    /*
     * Additional helper low level methods.
     */

    /**
     * Reads bytes from {@code InputStream} and writes them to {@code OutputStream}.
     *
     * @param inputStream  from which bytes will be read.
     * @param outputStream to witch bytes will be written.
     * @throws IOException if any IO error happened in the process.
     */
    private static void writeBytes(final InputStream inputStream, final OutputStream outputStream)
            throws IOException {
        final byte[] buffer = new byte[4096];
        int readBytes = 0;
        do {
            readBytes = inputStream.read(buffer);
            if (readBytes == -1) {
                return;
            }
            outputStream.write(buffer, 0, readBytes);
        } while (true);
    }

    /**
     * Performs closing of the {@code OutputStream}.
     *
     * @param out to be closed.
     * @return Is the {@code out} closed or not.
     */
    private static boolean closeQuietly(final OutputStream out) {
        if (out != null) {
            try {
                out.flush();
                if (out instanceof FileOutputStream) {
                    ((FileOutputStream) out).getFD().sync(); //write the data to disk before closing
                }
                out.close();
                return true;
            } catch (final IOException e) {
                Log.e(TAG, "Could not close OutputStream" + e);
            }
        }
        return false;
    }

    /**
     * Performs closing of the {@code InputStream}.
     *
     * @param in to be closed.
     * @return Is the {@code in} closed or not.
     */
    private static boolean closeQuietly(final InputStream in) {
        if (in != null) {
            try {
                in.close();
                return true;
            } catch (final IOException e) {
                Log.e(TAG, "Could not close InputStream" + e);
            }
        }
        return false;
    }
}

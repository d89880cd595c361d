package com.norletor.bindings.notebookdocument;

import android.util.Log;

import com.norletor.bindings.utils.BinaryDataConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Keeps a notebook's working directory in step with the notebook file it was extracted from. The
 * MD5 of the file is stored in the directory; when the file's MD5 differs, the directory holds a
 * stale extraction and is emptied before the file is extracted again.
 */
public class Md5Synchronizer {
    private static final String LOG_TAG = "Md5Synchronizer";
    private static final String MD5_FILE_NAME = ".md5";

    private final File _workingDirectory;

    public Md5Synchronizer(File workingDirectory) {
        _workingDirectory = workingDirectory;
    }

    /**
     * Leaves the working directory as it is when it matches the file. Otherwise the directory is
     * emptied and the file's MD5 is stored in it; a file that cannot be read also empties it.
     */
    public void checkMd5ForFile(File file) {
        File md5File = new File(_workingDirectory, MD5_FILE_NAME);
        String md5 = null;
        try {
            md5 = md5Of(file);
            if (md5File.isFile() && md5.equals(new String(Files.readAllBytes(md5File.toPath()), StandardCharsets.US_ASCII))) {
                return;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to check the MD5 of " + file, e);
        }
        delete(_workingDirectory);
        _workingDirectory.mkdirs();
        if (md5 != null) {
            try (OutputStream out = new FileOutputStream(md5File)) {
                out.write(md5.getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                Log.e(LOG_TAG, "Unable to store the MD5 of " + file, e);
            }
        }
    }

    /**
     * Deletes the directory and everything in it.
     */
    public static void delete(File directory) {
        File[] children = Files.isSymbolicLink(directory.toPath()) ? null : directory.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        directory.delete();
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        return BinaryDataConverter.bytesToHex(digest.digest());
    }
}

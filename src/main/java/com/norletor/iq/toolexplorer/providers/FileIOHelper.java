/*
 * Small file utilities for the providers: staging a content URI into the app cache, copying
 * streams, turning a mode string into ParcelFileDescriptor flags, and emptying or removing a
 * directory. deleteDirectory calls deleteFiles first because a directory can only be removed once
 * it is empty.
 */
package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.UUID;

public class FileIOHelper {
    /**
     * Copies the content behind uri into a new randomly named file under cacheDir/tmp and returns
     * it. The caller owns the returned file and must delete it.
     */
    public static File stageToLocalFile(Context context, ContentResolver contentResolver, Uri uri) throws IOException {
        File cacheDirectory = context.getCacheDir();
        File tempDirectory = new File(cacheDirectory, "tmp");
        tempDirectory.mkdirs();
        String uuid =  UUID.randomUUID().toString();
        File tempFile = new File(tempDirectory, uuid);
        tempFile.delete();
        tempFile.createNewFile();
        try (OutputStream fileOutputStream = new FileOutputStream(tempFile);
             InputStream inputStream = contentResolver.openInputStream(uri)) {

            copy(inputStream, fileOutputStream);
        }
        return tempFile;
    }

    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] copyBuffer = new byte[4096];
        long bytesRead = 0;
        long totalBytesRead = 0;
        // Loops until read returns -1. Each pass writes only the bytes just read, so a final short
        // read of 100 bytes writes 100, not the whole 4096-byte buffer.
        while (-1 != ( bytesRead = inputStream.read(copyBuffer)))
        {
            outputStream.write(copyBuffer, 0, (int) bytesRead);
            totalBytesRead += bytesRead;
        }
        return totalBytesRead;
    }

    /**
     * Uses substring checks, so "wt" counts as write. "w" gives write-only plus the extra bits,
     * "r" gives MODE_READ_ONLY, and "rw" or a mode with neither letter gives -1.
     */
    public static int mapToParcelFileDescriptorMode(String mode) {
        boolean hasWrite = false;
        boolean hasRead = false;
        int modeFromParcelFileDescriptor = 0;

        if (mode.contains("w")) {
            hasWrite = true;
            modeFromParcelFileDescriptor |= 0x2c000000; // write, create and truncate
            modeFromParcelFileDescriptor |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }

        if (mode.contains("r")) {
            hasRead = true;
            modeFromParcelFileDescriptor |= ParcelFileDescriptor.MODE_READ_ONLY;
        }

        // This check runs after both flags may have been set, so for "rw" the bits built above are
        // dropped and -1 is returned.
        if (mode.contains("w") && mode.contains("r")) {
            return -1;    // r and w at the same time is not supported
        }

        if (!hasRead && !hasWrite) {
            return -1;
        }

        return modeFromParcelFileDescriptor;
    }
    /**
     * Deletes only direct children, and a child that is itself a non-empty directory is left in
     * place. A missing path or a plain file does nothing.
     */
    public static void deleteFiles(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            for (File child : directory.listFiles()) {
                child.delete();
            }
        }
    }

    /**
     * Returns true when the directory was removed or never existed. Returns false when removal
     * threw, for example because a subdirectory kept it non-empty.
     */
    public static boolean deleteDirectory(File directory) {
        FileIOHelper.deleteFiles(directory);
        try {
            Files.deleteIfExists(directory.toPath());
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }
}

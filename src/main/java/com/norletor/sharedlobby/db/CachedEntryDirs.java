package com.norletor.sharedlobby.db;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A singleton object to provide the directory path that current object {@link LobbyEntry} should get files to/from.
 * Cache container is also presented. It is located in this class. Cache specific operations must be located here.
 */
public final class CachedEntryDirs {

    private static final String TAG = "CachedEntryDirs";

    /**
     * Static, so one cache is shared across the process, mapping entry ID to directory path.
     */
    private static final Map<Long, String> cachedEntryPaths = new HashMap<Long, String>();

    private static final String HIDDEN_FILE_PREFIX = ".";

    private static final String SEPARATOR = File.separator;

    private static CachedEntryDirs sInstance;

    private String sNewEntryWorkingDir;

    private CachedEntryDirs() {
        // Root external storage dir for application
        sNewEntryWorkingDir = LobbySQLiteStore.getSmartFilesDir();
    }

    /**
     * Creates the single instance on first use.
     */
    public static synchronized CachedEntryDirs getInstance() {
        if (sInstance == null) {
            synchronized (CachedEntryDirs.class) {
                if (sInstance == null) {
                    sInstance = new CachedEntryDirs();
                }
            }
        }
        return sInstance;
    }

    /**
     * Finds a directory for entry with specified {@code id} in specified {@code path}.
     * It may be any depth directory.
     * Falls back to a directory for the entry in the entry working dir or in {@code path} if nothing is found.
     *
     * @param path file path to split and search the directory
     * @param id entry ID
     * @return A directory path to get file to/from.
     */
    public File findDirForEntry(File path, long id) {

        // Search the entry in CP content directory if an entry is not been cached yet.
        String entryDir = "." + id;
        // Entry directories are named "." + id, so id 42 looks for ".42". With an empty cache the
        // search result is stored directly. Otherwise a cached path is reused only while it still
        // exists on disk, and is searched for again when missing.
        final Map<Long, String> cachedEntries = cachedEntryPaths;
        if (cachedEntries.isEmpty()) {
            // This entry is not in cache, cache is empty. Search it and cache.
            String entryDirCache = createAndGetDirWhenFound(path, entryDir);
            cachedEntries.put(id, entryDirCache);
            return new File(entryDirCache);
        } else {
            // Cache not empty, but no entry is found in cache
            String entryDirCache = cachedEntries.get(id);
            if (entryDirCache == null) {
                try {
                    entryDirCache = findDestDirRecursivelyOrReturnCurrentDir(path, entryDir);
                    cachedEntries.put(id, entryDirCache);
                } catch (Exception ex) {
                    Log.e(TAG, "Cannot fetch '" + entryDir + "' folder in '" + path + "'. Using root dir for entry.", ex);
                }
            }
            // Reached only when the search threw, because a search that completes always yields a
            // path.
            if (entryDirCache == null) {
                File entryDirFile = createDirInRoot(path, entryDir + SEPARATOR);
                cachedEntries.put(id, entryDirFile.getAbsolutePath());
                return entryDirFile;
            }
            // entry is found in cache and cache not empty
            File entryDirCacheFile = new File(entryDirCache);
            // Chech if it was deleted from storage
            if (entryDirCacheFile.exists()) {
                return entryDirCacheFile;
            } else {
                // recalculate path
                String newEntryDir = createAndGetDirWhenFound(path, entryDir);
                cachedEntries.put(id, newEntryDir);
                return new File(newEntryDir);
            }
        }
    }

    /**
     * Removes the cached directory of entry {@code id}.
     * @param id entry ID
     */
    public void deleteEntryFromCache(long id) {
        cachedEntryPaths.remove(id);
    }


    /**
     * Sets the dir where new entries are written and caches it for the entry if it has no cached dir yet.
     * @param path potentially existing directory.
     * @param entryID ID of an entry to cache with this dir
     */
    public void setNewEntryWorkingDir(String path, long entryID) {
        // Only accept dirs inside the smart files dir
        if (TextUtils.isEmpty(path) || !path.startsWith(LobbySQLiteStore.getSmartFilesDir())) {
            path = LobbySQLiteStore.getSmartFilesDir();
        }
        sNewEntryWorkingDir = path;
        Map<Long, String> cachedEntries = cachedEntryPaths;
        // An entry's existing cached directory is kept; only the working dir changes.
        if (!cachedEntries.containsKey(entryID)) {
            cachedEntries.put(entryID, path);
        }
    }

    /**
     * Resets a dir to write next releasing whiteboards into to the default one.
     */
    public void resetNewEntryWorkingDir() {
        sNewEntryWorkingDir = LobbySQLiteStore.getSmartFilesDir();
    }

    /**
     * When the working dir exists and is not the parent of the entry's current directory, creates
     * ".id" under the working dir and points the cache there. Files are not moved.
     */
    public void prepareEntryDir(final long id) {
        File newEntryDir = new File(getEntryWorkingDir());
        File currentEntryDir = findDirForEntry(id);
        if (!newEntryDir.getAbsolutePath().equals(currentEntryDir.getParent()) && newEntryDir.exists()) {
            File entryDir = createDirInRoot(newEntryDir, HIDDEN_FILE_PREFIX + id + SEPARATOR);
            cachedEntryPaths.put(id, entryDir.getAbsolutePath());
        }
    }

    /**
     * Finds a directory for entry with specified {@code id} in specified the root.
     *
     * @param id entry ID
     * @return A directory path to get file to/from.
     */
    public File findDirForEntry(long id) {
        return findDirForEntry(new File(LobbySQLiteStore.getSmartFilesDir()), id);
    }

    private File createDirInRoot(File rootDirPath, String folderName) {
        File file = new File(rootDirPath, folderName);
        // The File is returned whether or not mkdirs created anything, for example when the
        // directory already exists.
        file.mkdirs();
        return file;
    }



    private String createAndGetDirWhenFound(File destDir, String folderName) {
        destDir.mkdirs();
        // Finds all nested directories with specified name
        String entryDir = null;
        try {
            entryDir = findDestDirRecursivelyOrReturnCurrentDir(destDir, folderName);
        } catch (Exception ex) {
            Log.e(TAG, "Cannot fetch '" + folderName + "' folder in '" + destDir + "'. Using root dir for entry.", ex);
        }
        // entryDir is still null only when the search threw.
        if (entryDir == null) {
            entryDir = createDirInRoot(destDir, folderName + SEPARATOR).getAbsolutePath();
        }
        return entryDir;
    }

    /**
     * Searches recursively for a directory {@code destDirName} in given {@code dirToSearchIn} and returns its path.
     * If directory is not found, returns the path of {@code destDirName} in the entry working dir.
     * @param dirToSearchIn directory to search
     * @param destDirName name of directory to search for
     * @return path of destDirName
     */
    private String findDestDirRecursivelyOrReturnCurrentDir(File dirToSearchIn, final String destDirName) throws Exception {
        String path = findDestDirRecursively(dirToSearchIn, destDirName);
        if (path == null) {
            path = getPathForCurrentDir(destDirName);
            new File(path).mkdirs();
        }
        return path;
    }


    /**
     * Depth-first search for the first directory named destDirName, returned as "<dir>/<name>/".
     * Names starting with "." and hidden directories can match but are never descended into.
     * Returns null when a directory cannot be listed or nothing matches.
     */
    private String findDestDirRecursively(File dirToSearchIn, final String destDirName) throws Exception {
        File[] files = dirToSearchIn.listFiles();
        if (files == null) {
            return null;
        }
        try {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory()) {
                    if (name.equals(destDirName)) {
                        return dirToSearchIn + "/" + name + "/";
                    }
                    if (!name.startsWith(HIDDEN_FILE_PREFIX) && !file.isHidden()) {
                        String result = findDestDirRecursively(file, destDirName);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        } catch (StackOverflowError e) {
            Log.e(TAG, "Too big deepness!", e);
            // Turns a stack overflow from a very deep tree into a checked Exception, so callers
            // fall back to a default directory.
            throw new Exception(e.getMessage());
        }
        return null;
    }

    /**
     * Returns a folder with written whiteboards
     *
     * @return path to a folder with actual whiteboards
     */
    public String getEntryWorkingDir() {
        // Only accept dirs inside the smart files dir
        if (TextUtils.isEmpty(sNewEntryWorkingDir) || !sNewEntryWorkingDir.startsWith(LobbySQLiteStore.getSmartFilesDir())) {
            // A working dir outside the smart files dir is reset before it is returned.
            sNewEntryWorkingDir = LobbySQLiteStore.getSmartFilesDir();
        }
        return sNewEntryWorkingDir;
    }

    /**
     * Never null: the path of destDirName directly under the working dir, whether or not it
     * exists.
     */
    private String getPathForCurrentDir(String destDirName) {
        return new File(getEntryWorkingDir(), destDirName).getAbsolutePath();
    }

}

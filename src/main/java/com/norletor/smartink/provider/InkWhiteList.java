/*
 * Keeps the set of package names allowed to ink. It joins a fixed built-in set with names stored
 * as empty files in a white_list folder under the app's files directory. One shared instance is
 * made on the first getInstance call, and its constructor reads the folder into an in-memory
 * cache. Adding or removing a name creates or deletes that name's file and then rereads the whole
 * folder, so after each successful change the cache matches the folder. Built-in names can't be
 * added or removed, and names that resolve outside the folder are rejected before any file is
 * touched.
 */
package com.norletor.smartink.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

final class InkWhiteList {
    private static final String TAG = "InkWhiteList";
    private static final String SMART_PACKAGE_PREFIX = "com.norletor.";
    private static final String FOLDER_WHITE_LIST = "/white_list";
    private static final Set<String> DEFAULT_WHITE_LIST = new HashSet<>();

    static {
        DEFAULT_WHITE_LIST.add("org.chromium.chrome");
        DEFAULT_WHITE_LIST.add("com.norletor.smartscreencast");
        DEFAULT_WHITE_LIST.add("com.android.htmlviewer");
        DEFAULT_WHITE_LIST.add("com.android.gallery3d");
        DEFAULT_WHITE_LIST.add("com.norletor.smartsensorsapp");
        DEFAULT_WHITE_LIST.add("com.android.camera2");
        DEFAULT_WHITE_LIST.add("com.android.calculator2");
        DEFAULT_WHITE_LIST.add("com.android.gallery");
        DEFAULT_WHITE_LIST.add("com.android.music");
    }

    private final String mWhiteListDir;
    /**
     * Holds the built-in names plus one entry per file name found in the folder. fetchWhiteList
     * rebuilds it from scratch each time.
     */
    private final Set<String> sWhiteListCache = new HashSet<>();
    private static InkWhiteList sInstance;

    private InkWhiteList(final Context context) {
        mWhiteListDir = context.getFilesDir() + FOLDER_WHITE_LIST;
        fetchWhiteList();
    }

    /**
     * After the first call the context is only checked for null, so the files directory of the
     * first context is kept for the life of the process.
     */
    static InkWhiteList getInstance(final Context context) throws NullPointerException {
        synchronized (InkWhiteList.class) {
            Objects.requireNonNull(context, "Context mustn't be null!");
            if (sInstance == null) {
                synchronized (InkWhiteList.class) {
                    if (sInstance == null) {
                        sInstance = new InkWhiteList(context);
                    }
                }
            }
            return sInstance;
        }
    }

    Set<String> getWhiteList() {
        // The returned view can't be modified, but it still shows later changes that add or remove
        // make to the cache.
        return Collections.unmodifiableSet(sWhiteListCache);
    }

    /**
     * Packages under the "com.norletor." prefix are allowed only through the default list, even
     * when a file exists for them. The prefix test trims the name but the lookups use it as given.
     */
    boolean isAllowedInkingForPackage(final String pPackageName) {
        if (TextUtils.isEmpty(pPackageName)) {
            return false;
        }
        if (pPackageName.trim().startsWith(SMART_PACKAGE_PREFIX)) {
            return DEFAULT_WHITE_LIST.contains(pPackageName);
        }
        return sWhiteListCache.contains(pPackageName);
    }

    boolean addToWhiteList(final String pPackageName) {
        if (TextUtils.isEmpty(pPackageName)) {
            return false;
        }
        if (DEFAULT_WHITE_LIST.contains(pPackageName)) {
            Log.d(TAG, "This package '" + pPackageName + "' is in white-list by default");
            return false;
        }
        boolean result = false;

        final File whiteListFolder = new File(mWhiteListDir);
        // The folder is created on the first add. If it can't be made, nothing is written and the
        // call returns false.
        if (!whiteListFolder.exists() && !whiteListFolder.mkdirs()) {
            return false;
        }
        final File packageFile = resolvePackageFile(pPackageName);
        if (packageFile == null) {
            return false;
        }
        try {
            // An existing file leaves result false. Adding a name that is already listed therefore
            // returns false and skips the reread.
            if (!packageFile.exists()) {
                result = packageFile.createNewFile();
            }
        } catch (final IOException e) {
            Log.e(TAG, "Couldn't create file '" + pPackageName + "' for Acetate white-list !", e);
        }
        if (result) {
            fetchWhiteList();
            Log.d(TAG, "Package '" + pPackageName + "' was added to Acetate white-list");
        }
        return result;
    }

    boolean removeFromWhiteList(final String pPackageName) {
        if (TextUtils.isEmpty(pPackageName)) {
            return false;
        }
        if (DEFAULT_WHITE_LIST.contains(pPackageName)) {
            Log.d(TAG, "This package '" + pPackageName + "' cannot be removed from white-list. Inking is allowed by default!");
            return false;
        }
        boolean result = false;
        final File packageFile = resolvePackageFile(pPackageName);
        if (packageFile == null) {
            return false;
        }
        // A name with no file returns false without touching the cache.
        if (packageFile.exists()) {
            result = packageFile.delete();
        }
        if (result) {
            fetchWhiteList();
            Log.d(TAG, "Package '" + pPackageName + "' was deleted from Acetate white-list");
        }
        return result;
    }

    /**
     * Returns the file only when its canonical parent is the folder itself. For example, "a/b" or
     * "../x" resolve elsewhere, and "." resolves to the folder, so each of these gives null.
     */
    private File resolvePackageFile(final String pPackageName) {
        final File packageFile = new File(mWhiteListDir, pPackageName);
        try {
            final File baseDir = new File(mWhiteListDir).getCanonicalFile();
            if (baseDir.equals(packageFile.getCanonicalFile().getParentFile())) {
                return packageFile;
            }
        } catch (final IOException e) {
            Log.e(TAG, "Couldn't resolve file '" + pPackageName + "' for Acetate white-list !", e);
            return null;
        }
        Log.d(TAG, "Invalid package name '" + pPackageName + "' for Acetate white-list");
        return null;
    }

    private void fetchWhiteList() {
        // listFiles returns null when the folder doesn't exist yet, which is the case before the
        // first add, or when it can't be read. The cache then holds only the built-in names.
        final File[] files = new File(mWhiteListDir).listFiles();
        // Clearing first makes sure that names whose files were deleted drop out of the cache.
        sWhiteListCache.clear();
        sWhiteListCache.addAll(DEFAULT_WHITE_LIST);
        if (files != null) {
            for (final File file : files) {
                sWhiteListCache.add(file.getName());
            }
        }
    }
}

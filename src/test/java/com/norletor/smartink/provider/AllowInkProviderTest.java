package com.norletor.smartink.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The ink allow list through a ContentResolver, off the main thread as the provider's
 * callers reach it, and the static check the app detector uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AllowInkProviderTest {
    private static final Uri BASE = Uri.parse("content://com.norletor.smartink.provider.AllowInkProvider");
    private static final Uri PACKAGE = Uri.withAppendedPath(BASE, "package");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    private String allowed(String packageName) throws Exception {
        return offMainThread(() -> {
            try (Cursor cursor = resolver.query(PACKAGE, null, "package", new String[]{packageName}, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals(packageName, cursor.getString(cursor.getColumnIndexOrThrow("package")));
                return cursor.getString(cursor.getColumnIndexOrThrow("allowed"));
            }
        });
    }

    private static ContentValues values(String packageName, Boolean allowed) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        if (allowed != null) {
            values.put("allowed", allowed);
        }
        return values;
    }

    @Test
    public void packagesAreInsertedQueriedUpdatedAndDeleted() throws Exception {
        assertEquals("true", allowed("com.example.crud"));
        assertNotNull(offMainThread(() -> resolver.insert(BASE, values("com.example.crud", null))));
        assertNotNull(offMainThread(() -> resolver.insert(BASE, values("com.norletor.crud", null))));
        assertEquals("true", allowed("com.example.crud"));
        assertEquals("false", allowed("com.norletor.crud"));

        assertEquals(1, (int) offMainThread(() -> resolver.update(BASE, values("com.example.crud", false), null, null)));
        assertEquals(1, (int) offMainThread(() -> resolver.update(BASE, values("com.example.fresh", false), null, null)));
        assertEquals("false", allowed("com.example.crud"));
        assertEquals("false", allowed("com.example.fresh"));
        assertFalse(offMainThread(() -> AllowInkProvider.isInkingAllowedForPackage(context, "com.example.crud")));

        List<String> listed = offMainThread(() -> {
            List<String> packages = new ArrayList<>();
            try (Cursor cursor = resolver.query(BASE, null, null, null, null)) {
                assertEquals(1, cursor.getColumnCount());
                while (cursor.moveToNext()) {
                    packages.add(cursor.getString(cursor.getColumnIndexOrThrow("allowed")));
                }
            }
            return packages;
        });
        assertTrue(listed.containsAll(List.of("com.example.crud", "com.norletor.crud", "com.example.fresh")));

        assertEquals(1, (int) offMainThread(() -> resolver.delete(BASE, "com.example.crud", null)));
        assertEquals(0, (int) offMainThread(() -> resolver.delete(BASE, "com.example.crud", null)));
        assertEquals("true", allowed("com.example.crud"));
    }

    @Test
    public void theLauncherAndNoPackageNeverInk() throws Exception {
        assertTrue(offMainThread(() -> AllowInkProvider.isInkingAllowedForPackage(context, "com.example.unknown")));
        assertFalse(offMainThread(() -> AllowInkProvider.isInkingAllowedForPackage(context, "com.android.launcher3")));
        assertFalse(offMainThread(() -> AllowInkProvider.isInkingAllowedForPackage(context, "")));
    }
}

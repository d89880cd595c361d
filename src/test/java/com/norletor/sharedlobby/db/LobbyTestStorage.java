package com.norletor.sharedlobby.db;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the lobby keeps its shared files folder and entry folders in static caches, while
 * every Robolectric test gets a new external storage folder. reset() forgets the caches so that a
 * test starts on an empty lobby.
 */
public final class LobbyTestStorage {
    private LobbyTestStorage() {
    }

    public static void reset() {
        LobbySQLiteStore.sharedFilesDir = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CachedEntryDirs.class, "cachedEntryPaths")).clear();
        ReflectionHelpers.setStaticField(CachedEntryDirs.class, "sInstance", null);
    }

    /**
     * Runs what the provider's file-close thread and the main thread have queued.
     */
    public static void idleAll() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

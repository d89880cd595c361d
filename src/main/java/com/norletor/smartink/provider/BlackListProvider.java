package com.norletor.smartink.provider;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Objects;
import java.util.Set;

/**
 * Loads the hidden-app list from the BlackList.json asset once and serves the same set for the
 * life of the process.
 */
public class BlackListProvider {

    /**
     * Json file name where the black list information is stored
     */
    private static final String BLACKLIST_FILE_ASSET = "BlackList.json";
    /**
     * Static instance for the Singleton Pattern.
     */
    private static volatile BlackListProvider provider = null;

    /**
     * Holds all the package names that are in the black list.
     */
    private final Set<HiddenApp> blackList;

    /**
     * Singleton instantiation method.
     *
     * @param context application context
     * @return instance of BlackListProvider
     * @throws NullPointerException if the application context is null
     */
    public static BlackListProvider getInstance(Context context) {

        Objects.requireNonNull(context, "Context must not be null!");
        // Double-checked locking: volatile makes the fully built instance visible to other
        // threads, and the inner check stops two threads that both saw null from each building
        // one.
        if (provider == null) {
            synchronized (BlackListProvider.class) {
                if (provider == null) {
                    provider = new BlackListProvider(context);
                }
            }
        }
        // Only the first caller's context is used for loading; later contexts are just
        // null-checked.
        return provider;
    }

    /**
     * Reads the JSON file with the black list information and deserializes it using Gson
     *
     * @param context application context
     */
    private BlackListProvider(Context context) {
        String jsonFile = AnnotationSettingsUtil.readJsonFromAssets(BLACKLIST_FILE_ASSET, context);
        BlackList blackListGson = (new Gson()).fromJson(jsonFile, BlackList.class);
        blackList = blackListGson.getHiddenApps();
    }

    /**
     * Gets the application's black list package names
     *
     * @return a set of package names that represent the black list
     */
    public Set<HiddenApp> getBlackList() {
        return blackList;
    }
}

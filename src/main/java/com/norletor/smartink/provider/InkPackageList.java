package com.norletor.smartink.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.norletor.smartink.database.AnnotationStatus;
import com.norletor.smartink.database.AppDatabase;
import com.norletor.smartink.database.DatabaseWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Internal class that knows which package shall have its setting visible in
 * the app list and if its annotation should be enable or not
 */
final class InkPackageList {

    private static final String TAG = "InkPackageList";
    private static final Set<String> hiddenAnnotationPackages;
    private static final Set<String> defaultDisableAnnotationPackages;
    private static final Set<String> fullDisableAnnotationPackages;
    static private InkPackageList sInstance = null;
    private static DatabaseWriter databaseWriter;


    static {
        // These packages never show a setting; their annotation default still follows
        // appDefaultShouldBeOff.
        hiddenAnnotationPackages = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("com.norletor.smartink",
                        "com.norletor.notebookplayer",
                        "com.norletor.smartcurtain"
                )));

        // These packages show a setting, but annotation starts off.
        defaultDisableAnnotationPackages = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("com.steadfastinnovation.android.projectpapyrus",
                        "com.smarttechapp.SDC",
                        "com.android.settings",
                        "com.android.tv.settings",
                        "com.android.documentsui",
                        "com.android.launcher3",
                        "com.android.calculator2"
                )));

        // These packages are hidden with annotation off, and they are stored even when no launcher
        // activity was found for them.
        fullDisableAnnotationPackages = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("com.norletor.videoinput",
                        "com.norletor.homescreen",
                        "com.norletor.smartsetupwizard",
                        "com.norletor.kappsystemupdater",
                        "com.norletor.smartotaupdater"
                )));
    }

    private InkPackageList(final Context context) {
        // The writer is static but is assigned only here, and this constructor runs once.
        databaseWriter = new DatabaseWriter(AppDatabase.getAppDatabase(context));
        initializePackageListApps(context);
    }

    /**
     * Singleton instantiation method
     *
     * @param context application context
     * @throws NullPointerException if the application context is null.
     * @return instance of InkPackageList.
     */
    static synchronized InkPackageList getInstance(final Context context) throws NullPointerException {
        // The whole method is synchronized, so only one instance is ever built.
        Objects.requireNonNull(context, "Context must not be null!");

        if (sInstance == null) {
            synchronized (InkPackageList.class) {
                if (sInstance == null) {
                    sInstance = new InkPackageList(context);
                }
            }
        }
        return sInstance;
    }



    /**
     * Gets the database writer.
     *
     * @return Singleton DB writer instance.
     */
    public DatabaseWriter getDatabaseWriter() {
        return databaseWriter;
    }

    /**
     * Finds installed apps that have a launcher and stores their annotation status.
     *
     * @param context Application context.
     */
    public void initializePackageListApps(final Context context) {

        // Only packages with a MAIN/LAUNCHER activity are scanned; others are stored only if
        // listed in fullDisableAnnotationPackages.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final PackageManager packageManager = context.getPackageManager();

        // Filter based on a Category/Action type.
        final List<ResolveInfo> launchableApps = packageManager.queryIntentActivities(mainIntent, 0);
        final List<AnnotationStatus> annotationStatusList = new ArrayList<AnnotationStatus>();

        // Initialize a set to keep track of the apps we've already found
        final Set<String> packageNames = new HashSet<String>();

        // A package with several launcher activities yields one status per activity; packageNames
        // only serves the fallback loop below.
        for (final ResolveInfo launchableApp : launchableApps) {


            if (launchableApp.activityInfo != null) {
                try {

                    final Resources resources = packageManager.getResourcesForApplication(launchableApp.activityInfo.applicationInfo);

                    final String packageName = launchableApp.activityInfo.packageName;
                    String appName;

                    // labelRes 0 means the activity has no label of its own, so the application
                    // label is used.
                    if (launchableApp.activityInfo.labelRes != 0) {
                        appName = resources.getString(launchableApp.activityInfo.labelRes);
                    } else {
                        final CharSequence applicationLabel = launchableApp.activityInfo.applicationInfo.loadLabel(packageManager);
                        appName = applicationLabel.toString();
                    }

                    final AnnotationStatus status = new AnnotationStatus();
                    // For example, com.norletor.smartink is hidden with annotation off,
                    // com.android.settings is visible with annotation off, and
                    // com.norletor.smartscreencast is visible with annotation on.
                    status.isSettingVisible = !appShouldBeHidden(packageName);
                    status.isAnnotationEnabled = !appDefaultShouldBeOff(packageName);
                    status.packageName = packageName;
                    // Section 0 for com.norletor. packages, section 1 for all others.
                    status.sectionId = (packageName.startsWith("com.norletor.")) ? 0 : 1;

                    annotationStatusList.add(status);
                    packageNames.add(packageName);
                }  catch (final PackageManager.NameNotFoundException exp) {
                    // A package that cannot be resolved is skipped; the remaining apps are still
                    // stored.
                    exp.printStackTrace();
                }
            }
        }

        // Make sure that any base apps we want to hide are hidden from the Settings app
        for (String app : fullDisableAnnotationPackages) {
            // Entries added here are hidden, have annotation off and use section 0.
            if (!packageNames.contains(app)) {
                    final AnnotationStatus annotationSetting = createAnnotationStatus(app, false, false, 0);
                    annotationStatusList.add(annotationSetting);
            }
        }

        // The whole list is passed to the writer in one call.
        databaseWriter.initializePackageListApps(context, annotationStatusList);
    }

    /**
     * Checks to see if the App name is in the hiddenAnnotationPackages or fullDisableAnnotationPackages list.
     *
     * @param packageName String name of app being updated.
     * @return if the app name is within the list.
     */
    private boolean appShouldBeHidden(final String packageName) {
        return hiddenAnnotationPackages.contains(packageName) || fullDisableAnnotationPackages.contains(packageName);
    }

    /**
     * Checks to see if the app should have annotation off by default.
     *
     * @param packageName String name of app being updated.
     * @return if the app annotation should be off by default.
     */
    private boolean appDefaultShouldBeOff(final String packageName) {
        return defaultDisableAnnotationPackages.contains(packageName) || fullDisableAnnotationPackages.contains(packageName)
                || smartAppDefaultShouldBeOff(packageName);
    }

    /**
     * Checks whether a SMART app should have annotation off by default (all except screencast).
     *
     * @param packageName String name of app being checked
     * @return if the app annotation should be off by default.
     */
    private boolean smartAppDefaultShouldBeOff(final String packageName) {
        // The prefix includes the trailing dot, so a package named exactly "com.norletor" does
        // not match.
        return packageName.startsWith("com.norletor.") &&
                !"com.norletor.smartscreencast".equals(packageName);
    }

    /**
     * Creates the Annotation settings status object based on the passed-in settings.
     *
     * @param packageName          Setting package name.
     * @param isSettingVisible     visibility of the setting.
     * @param isAnnotationEnabled  if annotation is enabled.
     * @param sectionId            which section the given inking status should appear.
     * @return The AnnotationStatus object created from the passed in settings.
     */
    private AnnotationStatus createAnnotationStatus(final String packageName, final boolean isSettingVisible,
                                                    final boolean isAnnotationEnabled, final int sectionId) {

        final AnnotationStatus annotationStatus = new AnnotationStatus();
        annotationStatus.isSettingVisible = isSettingVisible;
        annotationStatus.isAnnotationEnabled = isAnnotationEnabled;
        annotationStatus.packageName = packageName;
        annotationStatus.sectionId = sectionId;

        return annotationStatus;
    }
}

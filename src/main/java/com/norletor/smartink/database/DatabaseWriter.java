/*
 * Reads and writes AnnotationStatus rows in two styles. The asynchronous methods create a
 * single-thread executor on first use and queue their work there, so writes run one at a time in
 * submission order, and any exception is logged rather than thrown. After a change, add and remove
 * read the whole table back for the listeners, while initialize hands listeners its input list;
 * all of these callbacks run on the worker thread. The Sync methods run on the caller's thread and
 * return the DAO result. Each method fetches the database from the passed context, not from the
 * one given to the constructor.
 */
package com.norletor.smartink.database;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseWriter {
    private static final String TAG = "DatabaseWriter";

    private AppDatabase mDatabase;
    private ExecutorService mExecutor;

    /**
     * The listener methods have empty bodies, so a subclass overrides only the callbacks it needs.
     */
    public static class Listener {
        public void onPackageListAppsChanged(List<AnnotationStatus> list) {}
        public void onPackageListAppsInitialized(List<AnnotationStatus> list) {}
    }

    /**
     * Copy-on-write lets listeners be added or removed while a worker loop is iterating; each loop
     * sees a snapshot.
     */
    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    public DatabaseWriter(AppDatabase db) {
        mDatabase = db;
    }

    /**
     * Called at the start of every asynchronous method, so the executor is created on first use
     * and then reused.
     */
    public void start() {
        if(mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void stop() {
        if(mExecutor != null) {
            mExecutor = null;
        }
    }

    public void addListener(Listener listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if(listener != null) {
            mListeners.remove(listener);
        }
    }

    private List<Listener> synchronizedListenerList() {
        return mListeners;
    }

    public void addToPackageList(final Context context, final AnnotationStatus status) {
        start();

        mExecutor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getAppDatabase(context);
                long id = db.annotationStatusDao().insert(status);
                // Insert returns the new row id, which is positive on success, so listeners hear
                // only about rows actually added.
                if (id > 0) {
                    List<AnnotationStatus> updatedList = db.annotationStatusDao().getAll();
                    for (Listener listener : synchronizedListenerList()) {
                        listener.onPackageListAppsChanged(updatedList);
                    }
                }
            }
            catch(Exception e) {
                Log.e(TAG, "addToPackageList: ", e);
            }
        });
    }

    public void removeFromPackageList(final Context context, final AnnotationStatus status) {
        start();

        mExecutor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getAppDatabase(context);
                int numDeletedEntries =
                        db.annotationStatusDao().deleteEntry(status.packageName);
                // Listeners are told only when at least one row was deleted; removing an absent
                // package notifies no one.
                if (numDeletedEntries > 0) {
                    List<AnnotationStatus> updatedList = db.annotationStatusDao().getAll();
                    for (Listener listener : synchronizedListenerList()) {
                        listener.onPackageListAppsChanged(updatedList);
                    }
                }
            }
            catch(Exception e) {
                Log.e(TAG, "removeFromPackageList: ", e);
            }
        });
    }

    public void initializePackageListApps(final Context context, final List<AnnotationStatus> list) {
        start();

        mExecutor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getAppDatabase(context);

                for (AnnotationStatus status : list) {
                    // Skips packages already present, so rerunning with the same list inserts
                    // nothing new; listeners then receive the input list, not the table contents.
                    if (db.annotationStatusDao().isPackageInTable(status.packageName) <= 0) {
                        db.annotationStatusDao().insert(status);
                    }
                }

                for (Listener listener : synchronizedListenerList()) {
                    listener.onPackageListAppsInitialized(list);
                }
            }
            catch(Exception e) {
                Log.e(TAG, "updatePackageList: ", e);
            }
        });
    }

    /**
     * This function updates the annotationEnabled status for a Package Name.
     * In addition if there is not an entry for the given packageName
     * this will insert it and use the field values passed into the status parameter
     */
    public void updateAllowInkingPackageList(final Context context, final AnnotationStatus status) {
        start();

        mExecutor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getAppDatabase(context);
                int entriesUpdated = db.annotationStatusDao().updateAnnotationStatus(
                        status.isAnnotationEnabled, status.packageName);

                // An update count of 0 means no row exists for that package, so the record is
                // inserted with all its fields; no listener is notified on either path.
                if (entriesUpdated == 0) {
                    db.annotationStatusDao().insert(status);
                }
            }
            catch (Exception e) {
                Log.e(TAG, "updatePackageList: ", e);
            }
        });
    }

    /**
     * Runs on the calling thread; the builder does not allow main-thread queries, so Room throws
     * if this is called from the main thread.
     */
    public List<AnnotationStatus> getAllAnnotationStatusesSync(final Context context) {
        AppDatabase db = AppDatabase.getAppDatabase(context);

        return db.annotationStatusDao().getAll();
    }

    public boolean isAnnotationEnabledForPackageSync(final Context context, final String packageName) {

        AppDatabase db = AppDatabase.getAppDatabase(context);

        AnnotationStatus status = db.annotationStatusDao().getAnnotationStatus(packageName);
        // A package with no stored row counts as enabled.
        if (status != null) {
            return status.isAnnotationEnabled;
        }
        else {
            return true;  // nothing in the db
        }
    }

    public long addToPackageListSync(final Context context, final AnnotationStatus status) {
        AppDatabase db = AppDatabase.getAppDatabase(context);

        return db.annotationStatusDao().insert(status);
    }

    public boolean updatePackageListSync(final Context context, final AnnotationStatus status) {
        AppDatabase db = AppDatabase.getAppDatabase(context);

        // Returns true when at least one row changed; unlike the asynchronous version, a missing
        // row is not inserted.
        return (db.annotationStatusDao().updateAnnotationStatus(
                status.isAnnotationEnabled, status.packageName) > 0);
    }

    public boolean removeFromPackageListSync(final Context context, final AnnotationStatus status) {
        AppDatabase db = AppDatabase.getAppDatabase(context);

        return (db.annotationStatusDao().deleteEntry(status.packageName) > 0);
    }
}

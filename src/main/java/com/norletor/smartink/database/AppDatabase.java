/*
 * Room database holding the one AnnotationStatus table at schema version 1 in the file named by
 * DB_NAME. getAppDatabase hands out one cached instance per process.
 */
package com.norletor.smartink.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = AnnotationStatus.class, version = AppDatabase.DB_VERSION)
public abstract class AppDatabase extends RoomDatabase {
    public static final String TAG = "AppDatabase";
    public static final int DB_VERSION = 1;
    public static final String ANNOTATIONS = "Annotations";
    private static final String DB_NAME = "smartink-database";
    private static AppDatabase INSTANCE;

    public abstract AnnotationStatusDao annotationStatusDao();

    /**
     * Both the method and the inner block lock the class object, so only one thread builds the
     * instance; it is built from the application context, and later callers get the same object.
     */
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                INSTANCE = Room.databaseBuilder(
                        context.getApplicationContext(),
                        AppDatabase.class,
                        DB_NAME).build();
            }
        }
        return INSTANCE;
    }
}

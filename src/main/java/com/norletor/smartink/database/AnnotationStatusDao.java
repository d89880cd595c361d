/*
 * Declares the queries on the AnnotationStatus table; every query except insert and getAll is
 * keyed by package name.
 */
package com.norletor.smartink.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AnnotationStatusDao {

    /**
     * With ABORT, a conflicting row makes the insert fail with an exception instead of replacing
     * the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(AnnotationStatus info);

    @Query("DELETE FROM AnnotationStatus where packageName = :packageName")
    int deleteEntry(String packageName);

    @Query("UPDATE AnnotationStatus SET isAnnotationEnabled = :isEnabled WHERE packageName = :packageName")
    int updateAnnotationStatus(boolean isEnabled, String packageName);

    @Query("SELECT * FROM AnnotationStatus")
    List<AnnotationStatus> getAll();

    @Query("SELECT * FROM AnnotationStatus where packageName = :packageName LIMIT 1")
    AnnotationStatus getAnnotationStatus(String packageName);

    /**
     * Returns a row count, not a boolean; callers compare it with zero.
     */
    @Query("SELECT COUNT(1) FROM AnnotationStatus where packageName = :packageName")
    int isPackageInTable(String packageName);
}

package com.norletor.smartink.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "AnnotationStatus")
public class AnnotationStatus {

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String packageName;
    public int sectionId;
    @ColumnInfo(name="isSettingVisible")
    public boolean isSettingVisible;
    @ColumnInfo(name="isAnnotationEnabled")
    public boolean isAnnotationEnabled;

    @Override
    public String toString() {
        return "AnnotationStatus: " +
                "id = " + id +
                ", packageName = " + packageName +
                ", sectionId = " + sectionId +
                ", isSettingVisible = " + isSettingVisible +
                ", isAnnotationEnabled = " + isAnnotationEnabled;
    }

    /**
     * Two records are equal when their package names match, whatever their ids or flags, so a hash
     * set keeps at most one record per package.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AnnotationStatus) {
            return ((AnnotationStatus)obj).packageName.equals(packageName);
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // equality depends on packageName only
        return packageName.hashCode();
    }
}

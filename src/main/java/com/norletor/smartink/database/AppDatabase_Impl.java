package com.norletor.smartink.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of AppDatabase: the AnnotationStatus table of schema version 1, whose DAO is
 * AnnotationStatusDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile AnnotationStatusDao _annotationStatusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AnnotationStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `sectionId` INTEGER NOT NULL, `isSettingVisible` INTEGER NOT NULL, `isAnnotationEnabled` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '986c83171dd299ecc089313076c24ecb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AnnotationStatus`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAnnotationStatus = new HashMap<String, TableInfo.Column>(5);
        _columnsAnnotationStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAnnotationStatus.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsAnnotationStatus.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0));
        _columnsAnnotationStatus.put("isSettingVisible", new TableInfo.Column("isSettingVisible", "INTEGER", true, 0));
        _columnsAnnotationStatus.put("isAnnotationEnabled", new TableInfo.Column("isAnnotationEnabled", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnnotationStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnnotationStatus = new TableInfo("AnnotationStatus", _columnsAnnotationStatus, _foreignKeysAnnotationStatus, _indicesAnnotationStatus);
        final TableInfo _existingAnnotationStatus = TableInfo.read(_db, "AnnotationStatus");
        if (! _infoAnnotationStatus.equals(_existingAnnotationStatus)) {
          throw new IllegalStateException("Migration didn't properly handle AnnotationStatus(com.norletor.smartink.database.AnnotationStatus).\n"
                  + " Expected:\n" + _infoAnnotationStatus + "\n"
                  + " Found:\n" + _existingAnnotationStatus);
        }
      }
    }, "986c83171dd299ecc089313076c24ecb", "986c83171dd299ecc089313076c24ecb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AnnotationStatus");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AnnotationStatus`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnnotationStatusDao annotationStatusDao() {
    if (_annotationStatusDao != null) {
      return _annotationStatusDao;
    } else {
      synchronized(this) {
        if(_annotationStatusDao == null) {
          _annotationStatusDao = new AnnotationStatusDao_Impl(this);
        }
        return _annotationStatusDao;
      }
    }
  }
}

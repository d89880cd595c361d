/*
 * Implements the AnnotationStatus queries on a RoomDatabase. Insert, delete and update each run
 * one statement inside a database transaction and end it in a finally block, so a thrown error
 * rolls the work back. Delete and update borrow a reusable prepared statement and hand it back
 * after the transaction. The three read paths acquire a RoomSQLiteQuery, bind the package name
 * where needed, read the cursor by column name, and then close the cursor and release the query in
 * finally. Booleans travel as 1 and 0 in both directions.
 */
package com.norletor.smartink.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnnotationStatusDao_Impl implements AnnotationStatusDao {
  private final RoomDatabase __db;

  // Holds the INSERT text and the code that binds one record's fields to it.
  private final EntityInsertionAdapter __insertionAdapterOfAnnotationStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntry;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAnnotationStatus;

  public AnnotationStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnnotationStatus = new EntityInsertionAdapter<AnnotationStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next rowid; a nonzero id
        // is inserted as given.
        return "INSERT OR ABORT INTO `AnnotationStatus`(`id`,`packageName`,`sectionId`,`isSettingVisible`,`isAnnotationEnabled`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnnotationStatus value) {
        stmt.bindLong(1, value.id);
        // A null package name is bound as SQL NULL rather than passed to bindString.
        if (value.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packageName);
        }
        stmt.bindLong(3, value.sectionId);
        final int _tmp;
        _tmp = value.isSettingVisible ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAnnotationEnabled ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AnnotationStatus where packageName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAnnotationStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AnnotationStatus SET isAnnotationEnabled = ? WHERE packageName = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(AnnotationStatus info) {
    __db.beginTransaction();
    try {
      // Returns the new row's id. setTransactionSuccessful is reached only if the insert did not
      // throw, so a failure leaves endTransaction to roll back.
      long _result = __insertionAdapterOfAnnotationStatus.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteEntry(String packageName) {
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it stays borrowed for the whole write.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntry.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (packageName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, packageName);
      }
      // Returns the number of rows deleted, which is 0 when no row has that package name.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEntry.release(_stmt);
    }
  }

  @Override
  public int updateAnnotationStatus(boolean isEnabled, String packageName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAnnotationStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isEnabled ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      // Placeholders are numbered in SQL order: the flag first, then the package name.
      _argIndex = 2;
      if (packageName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, packageName);
      }
      // Counts every matching row; the package name is not declared unique, so more than one row
      // can change.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAnnotationStatus.release(_stmt);
    }
  }

  @Override
  public List<AnnotationStatus> getAll() {
    final String _sql = "SELECT * FROM AnnotationStatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, before the loop, and throw at once if a column
      // is missing.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfIsSettingVisible = _cursor.getColumnIndexOrThrow("isSettingVisible");
      final int _cursorIndexOfIsAnnotationEnabled = _cursor.getColumnIndexOrThrow("isAnnotationEnabled");
      // Pre-sized to the row count; an empty table yields an empty list, not null.
      final List<AnnotationStatus> _result = new ArrayList<AnnotationStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AnnotationStatus _item;
        _item = new AnnotationStatus();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.sectionId = _cursor.getInt(_cursorIndexOfSectionId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSettingVisible);
        // Any nonzero stored value reads as true.
        _item.isSettingVisible = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnnotationEnabled);
        _item.isAnnotationEnabled = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AnnotationStatus getAnnotationStatus(String packageName) {
    final String _sql = "SELECT * FROM AnnotationStatus where packageName = ? LIMIT 1";
    // The second argument is the number of placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfIsSettingVisible = _cursor.getColumnIndexOrThrow("isSettingVisible");
      final int _cursorIndexOfIsAnnotationEnabled = _cursor.getColumnIndexOrThrow("isAnnotationEnabled");
      final AnnotationStatus _result;
      // With LIMIT 1, at most one row comes back; when none matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new AnnotationStatus();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.sectionId = _cursor.getInt(_cursorIndexOfSectionId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSettingVisible);
        _result.isSettingVisible = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnnotationEnabled);
        _result.isAnnotationEnabled = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isPackageInTable(String packageName) {
    final String _sql = "SELECT COUNT(1) FROM AnnotationStatus where packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // A COUNT query returns a single row, so the 0 fallback only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        // Column 0 is the count itself, since the query selects nothing else.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

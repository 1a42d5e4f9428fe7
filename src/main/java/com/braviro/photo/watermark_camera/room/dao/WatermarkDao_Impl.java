/*
 * Implements the four WatermarkDao calls with SQLite statements: inserts replace any row with the
 * same photoPath, deletes reuse one shared prepared statement, and both reads map cursor rows to
 * WatermarkEntity through one helper. Each write runs in its own transaction, and each read closes
 * its cursor and releases its pooled query in a finally block.
 */
package com.braviro.photo.watermark_camera.room.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.braviro.photo.watermark_camera.room.entity.WatermarkEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of WatermarkDao over the watermark_data table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WatermarkDao_Impl implements WatermarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WatermarkEntity> __insertionAdapterOfWatermarkEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public WatermarkDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWatermarkEntity = new EntityInsertionAdapter<WatermarkEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE drops an existing row with the same photoPath first, so archiving one
        // photo twice keeps only the second entry.
        return "INSERT OR REPLACE INTO `watermark_data` (`photoPath`,`json`,`searchText`,`searchTemplate`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WatermarkEntity entity) {
        // photoPath is bound directly as the primary key; the three nullable columns are checked
        // so absent values are stored as SQL NULL.
        statement.bindString(1, entity.getPhotoPath());
        if (entity.getJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getJson());
        }
        if (entity.getSearchText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSearchText());
        }
        if (entity.getSearchTemplate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSearchTemplate());
        }
      }
    };
    // acquire hands out the compiled statement and release returns it, so every acquire in
    // deleteByKey must be paired with a release.
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM watermark_data WHERE photoPath = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WatermarkEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWatermarkEntity.insert(entity);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // The key is bound before the transaction opens; the outer finally returns the statement even
    // if the delete throws.
    _stmt.bindString(_argIndex, key);
    try {
      __db.beginTransaction();
      try {
        // A key with no row deletes zero rows and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  @Override
  public WatermarkEntity getByKey(final String key) {
    final String _sql = "SELECT * FROM watermark_data WHERE photoPath = ?";
    // Borrows a pooled query with one argument slot; the finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, key);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final WatermarkEntity _result;
      // photoPath is the primary key, so at most one row matches; no match returns null.
      if (_cursor.moveToFirst()) {
        _result = __entityOfWatermarkEntity(_cursor);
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
  public List<WatermarkEntity> getAll() {
    final String _sql = "SELECT * FROM watermark_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count; an empty table gives an empty list, not null.
      final List<WatermarkEntity> _result = new ArrayList<WatermarkEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityOfWatermarkEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed: every column is a plain string.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns are found by name, not position, so SELECT * works whatever the column order; a
  // missing column throws.
  private WatermarkEntity __entityOfWatermarkEntity(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
    final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
    final int _cursorIndexOfSearchText = CursorUtil.getColumnIndexOrThrow(_cursor, "searchText");
    final int _cursorIndexOfSearchTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTemplate");
    // photoPath is read without a null check as the primary key; the other three map SQL NULL to
    // null, which covers migrated rows whose search columns are still empty.
    final String _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
    final String _tmpJson = _cursor.isNull(_cursorIndexOfJson) ? null : _cursor.getString(_cursorIndexOfJson);
    final String _tmpSearchText = _cursor.isNull(_cursorIndexOfSearchText) ? null : _cursor.getString(_cursorIndexOfSearchText);
    final String _tmpSearchTemplate = _cursor.isNull(_cursorIndexOfSearchTemplate) ? null : _cursor.getString(_cursorIndexOfSearchTemplate);
    return new WatermarkEntity(_tmpPhotoPath, _tmpJson, _tmpSearchText, _tmpSearchTemplate);
  }
}

/*
 * Room database for a single table, watermark_data, keyed by photoPath with an index over
 * searchText, searchTemplate and photoPath. createOpenHelper wires a schema-version-2 delegate
 * that creates the tables, checks the on-disk schema against the expected columns and index, and
 * forwards create, open and destructive-migration events to registered callbacks. clearAllTables
 * empties the table and compacts the file, and watermarkDao lazily creates one DAO instance that
 * all callers share.
 */
package com.braviro.photo.watermark_camera.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.braviro.photo.watermark_camera.room.dao.WatermarkDao;
import com.braviro.photo.watermark_camera.room.dao.WatermarkDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so the unlocked first read in watermarkDao sees a fully built instance published by
  // another thread.
  private volatile WatermarkDao _watermarkDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 2 is the schema version; the two strings after the delegate are the identity hashes Room
    // compares with room_master_table to detect a changed schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `watermark_data` (`photoPath` TEXT NOT NULL, `json` TEXT, `searchText` TEXT, `searchTemplate` TEXT, PRIMARY KEY(`photoPath`))");
        // Because the index holds searchText, searchTemplate and photoPath, lookups filtering on
        // searchText, or on both search columns, can be served from the index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `watermark_search_cover` ON `watermark_data` (`searchText`, `searchTemplate`, `photoPath`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash; it must match the hash passed to RoomOpenHelper or
        // opening the database fails the integrity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d18b0cf8ddb9573a6be768a76187e3f')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `watermark_data`");
        // Callbacks are told about the destructive migration only after the table is dropped.
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so
        // callbacks can already use this database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // photoPath is NOT NULL and primary-key position 1; the other three columns are nullable
        // TEXT with no default.
        final HashMap<String, TableInfo.Column> _columnsWatermarkData = new HashMap<String, TableInfo.Column>(4);
        _columnsWatermarkData.put("photoPath", new TableInfo.Column("photoPath", "TEXT", true, 1, null, 1));
        _columnsWatermarkData.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, 1));
        _columnsWatermarkData.put("searchText", new TableInfo.Column("searchText", "TEXT", false, 0, null, 1));
        _columnsWatermarkData.put("searchTemplate", new TableInfo.Column("searchTemplate", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatermarkData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatermarkData = new HashSet<TableInfo.Index>(1);
        _indicesWatermarkData.add(new TableInfo.Index("watermark_search_cover", false, Arrays.asList("searchText", "searchTemplate", "photoPath"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoWatermarkData = new TableInfo("watermark_data", _columnsWatermarkData, _foreignKeysWatermarkData, _indicesWatermarkData);
        final TableInfo _existingWatermarkData = TableInfo.read(db, "watermark_data");
        // Any difference in columns, foreign keys or indices, for example a missing
        // watermark_search_cover index, fails validation with both the expected and found
        // descriptions.
        if (!_infoWatermarkData.equals(_existingWatermarkData)) {
          return new RoomOpenHelper.ValidationResult(false, "watermark_data(com.braviro.photo.watermark_camera.room.entity.WatermarkEntity).\n"
                  + " Expected:\n" + _infoWatermarkData + "\n"
                  + " Found:\n" + _existingWatermarkData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d18b0cf8ddb9573a6be768a76187e3f", "dadbbf3f45d011ac323c053e24845d38");
    // The file name and the helper factory come from the builder's DatabaseConfiguration; this
    // method only assembles them.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only watermark_data is tracked; there are no shadow or view tables, so both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "watermark_data");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `watermark_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction: the checkpoint flushes the WAL, and VACUUM is issued only when
      // no outer transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converters it reports, so Room can check that each required converter
    // was supplied.
    _typeConvertersMap.put(WatermarkDao.class, WatermarkDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the list below are always empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public WatermarkDao watermarkDao() {
    // Double-checked locking: once the DAO exists the lock is skipped, and the re-check inside
    // synchronized stops two threads from each creating one.
    if (_watermarkDao != null) {
      return _watermarkDao;
    } else {
      synchronized(this) {
        if(_watermarkDao == null) {
          _watermarkDao = new WatermarkDao_Impl(this);
        }
        return _watermarkDao;
      }
    }
  }
}

/*
 * Supplies the concrete database behind DataBaseManager. Room calls createOpenHelper to get a
 * SQLite helper whose callback creates, drops, opens and checks the three tables, and calls
 * createInvalidationTracker to watch them. On first creation the helper runs createAllTables; on
 * every open, onOpen stores the database and starts tracking; onValidateSchema compares each table
 * with the layout its entity implies. The DAO getters build one DAO per database lazily and share
 * it afterwards, and clearAllTables empties all three tables in one transaction.
 */
package com.galravex.lib.db;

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
import com.galravex.lib.db.dao.LogStackDao;
import com.galravex.lib.db.dao.LogStackDao_Impl;
import com.galravex.lib.db.dao.StatisInfoDao;
import com.galravex.lib.db.dao.StatisInfoDao_Impl;
import com.galravex.lib.db.dao.TrackLogDao;
import com.galravex.lib.db.dao.TrackLogDao_Impl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBaseManager_Impl extends DataBaseManager {
  // Each DAO cache is volatile, so the unlocked read in its getter sees a DAO fully built by
  // another thread.
  private volatile TrackLogDao _trackLogDao;

  private volatile LogStackDao _logStackDao;

  private volatile StatisInfoDao _statisInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 handed to the delegate must equal the version in DataBaseManager's @Database
    // annotation; the helper compares it with the version stored in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Runs only when the file is first created, and IF NOT EXISTS keeps it harmless if a table
        // is already there. Each id is an AUTOINCREMENT key, so a deleted id is not handed out
        // again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `track_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paramJson` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_stack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stack` TEXT, `time` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `statis_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paramJson` TEXT)");
        // room_master_table records the schema's identity hash. On later opens the helper compares
        // it with the hash passed at the end of the RoomOpenHelper constructor, to detect a
        // changed schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5d3dbc4fd7b67ed0972c42fe500a626')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the three entity tables, then tells each registered callback that a
        // destructive migration happened.
        db.execSQL("DROP TABLE IF EXISTS `track_log`");
        db.execSQL("DROP TABLE IF EXISTS `log_stack`");
        db.execSQL("DROP TABLE IF EXISTS `statis_info`");
        // Copying mCallbacks to a local reads the field once, and the null check covers a database
        // built with no callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Fires after createAllTables, only on first creation, passing the new database to each
        // registered callback.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase must be set and invalidation tracking started before the callbacks run, so
        // that a callback which queries sees a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops full-text-search sync triggers ahead of a migration.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase db) {
        // Builds the expected layout of track_log from its entity and compares it with what
        // TableInfo.read finds in the file. The first table that differs ends validation with a
        // message showing both layouts.
        final HashMap<String, TableInfo.Column> _columnsTrackLog = new HashMap<String, TableInfo.Column>(2);
        // The column arguments are: name, SQL type, not-null, primary-key position (1 for the only
        // key column, 0 otherwise), default value (none) and source marker. paramJson is nullable
        // because the entity field is a String.
        _columnsTrackLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackLog.put("paramJson", new TableInfo.Column("paramJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackLog = new TableInfo("track_log", _columnsTrackLog, _foreignKeysTrackLog, _indicesTrackLog);
        final TableInfo _existingTrackLog = TableInfo.read(db, "track_log");
        if (!_infoTrackLog.equals(_existingTrackLog)) {
          return new RoomOpenHelper.ValidationResult(false, "track_log(com.galravex.lib.db.entity.TrackLogEntity).\n"
                  + " Expected:\n" + _infoTrackLog + "\n"
                  + " Found:\n" + _existingTrackLog);
        }
        final HashMap<String, TableInfo.Column> _columnsLogStack = new HashMap<String, TableInfo.Column>(3);
        _columnsLogStack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogStack.put("stack", new TableInfo.Column("stack", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // time is not-null because LogStackEntity.time is a primitive long, while stack, a String,
        // may be null.
        _columnsLogStack.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogStack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogStack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogStack = new TableInfo("log_stack", _columnsLogStack, _foreignKeysLogStack, _indicesLogStack);
        final TableInfo _existingLogStack = TableInfo.read(db, "log_stack");
        if (!_infoLogStack.equals(_existingLogStack)) {
          return new RoomOpenHelper.ValidationResult(false, "log_stack(com.galravex.lib.db.entity.LogStackEntity).\n"
                  + " Expected:\n" + _infoLogStack + "\n"
                  + " Found:\n" + _existingLogStack);
        }
        final HashMap<String, TableInfo.Column> _columnsStatisInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStatisInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatisInfo.put("paramJson", new TableInfo.Column("paramJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatisInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatisInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatisInfo = new TableInfo("statis_info", _columnsStatisInfo, _foreignKeysStatisInfo, _indicesStatisInfo);
        final TableInfo _existingStatisInfo = TableInfo.read(db, "statis_info");
        if (!_infoStatisInfo.equals(_existingStatisInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "statis_info(com.galravex.lib.db.entity.StatisInfoEntity).\n"
                  + " Expected:\n" + _infoStatisInfo + "\n"
                  + " Found:\n" + _existingStatisInfo);
        }
        // Reached only when all three tables match; a false result carrying a message makes Room
        // fail the open with that message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b5d3dbc4fd7b67ed0972c42fe500a626", "54695a21a565a033a0192c70620374be");
    // The helper factory comes from the Room builder's configuration, so the file name given in
    // DataBaseManager.getInstance reaches SQLite here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text shadow tables or views; the three names
    // are the tables whose changes the tracker reports.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "track_log","log_stack","statis_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, which
    // DataBaseManager.getInstance does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `track_log`");
      _db.execSQL("DELETE FROM `log_stack`");
      _db.execSQL("DELETE FROM `statis_info`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure. The full WAL checkpoint then writes logged pages
      // into the main file, and VACUUM, which SQLite refuses inside a transaction, runs only when
      // no outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO reports an empty list, so the map tells Room that no type converters are required.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrackLogDao.class, TrackLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LogStackDao.class, LogStackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StatisInfoDao.class, StatisInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations are declared, so Room receives empty collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TrackLogDao trackLogDao() {
    // Lazy, double-checked creation: the first call builds the DAO under the database's lock, and
    // every later call returns the same instance without locking.
    if (_trackLogDao != null) {
      return _trackLogDao;
    } else {
      synchronized(this) {
        if(_trackLogDao == null) {
          _trackLogDao = new TrackLogDao_Impl(this);
        }
        return _trackLogDao;
      }
    }
  }

  @Override
  public LogStackDao logStackDao() {
    if (_logStackDao != null) {
      return _logStackDao;
    } else {
      synchronized(this) {
        if(_logStackDao == null) {
          _logStackDao = new LogStackDao_Impl(this);
        }
        return _logStackDao;
      }
    }
  }

  @Override
  public StatisInfoDao statisInfoDao() {
    if (_statisInfoDao != null) {
      return _statisInfoDao;
    } else {
      synchronized(this) {
        if(_statisInfoDao == null) {
          _statisInfoDao = new StatisInfoDao_Impl(this);
        }
        return _statisInfoDao;
      }
    }
  }
}

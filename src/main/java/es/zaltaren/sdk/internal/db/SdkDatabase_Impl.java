/*
 * Defines and opens the SQLite schema behind the SDK's Room database, and hands out one DAO object
 * per DAO type. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and
 * validates five tables, then builds the SupportSQLiteOpenHelper from the Room configuration. Each
 * open turns on foreign key enforcement, sets up invalidation tracking and notifies any registered
 * callbacks. createInvalidationTracker lists the same five tables, and clearAllTables empties them
 * inside one transaction before checkpointing and vacuuming. The DAO getters build their instances
 * lazily, and each getter locks on this database object.
 */
package es.zaltaren.sdk.internal.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import es.zaltaren.sdk.internal.ConfigurationDao;
import es.zaltaren.sdk.internal.EntityDao;
import es.zaltaren.sdk.internal.ModelApDaoImpl;
import es.zaltaren.sdk.internal.QueryProvider;
import es.zaltaren.sdk.internal.RealtimeDaoImpl;
import es.zaltaren.sdk.internal.RecordDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SdkDatabase_Impl extends SdkDatabase {
  /**
   * Cached DAO instance that stays null until the first realtimeDao() call. It is volatile so that
   * the unlocked first read in the getter sees a fully built object published by another thread.
   */
  public volatile RecordDao realtimeDao;

  /**
   * Cached instance returned by modelApsDao(), filled in lazily in the same way as realtimeDao.
   */
  public volatile EntityDao modelApDao;

  /**
   * Cached instance returned by configurationDao(), filled in lazily in the same way as
   * realtimeDao.
   */
  public volatile QueryProvider configurationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built for schema version 6. The two strings passed after it are the expected
    // identity hash and the legacy hash, which RoomOpenHelper checks against the hash stored in
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `realtime` (`id` TEXT NOT NULL, `userEmail` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `provider` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `bearingDegrees` REAL NOT NULL, `bearingRadians` REAL NOT NULL, `quality` TEXT NOT NULL, `bearingQuality` TEXT NOT NULL, `cartesianBearingDegrees` REAL, `x` REAL, `y` REAL, `buildingId` TEXT, `floorId` TEXT, `closestBuildingId` TEXT, `snr` REAL, PRIMARY KEY(`id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `model_aps` (`buildingId` TEXT NOT NULL, `type` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`buildingId`, `type`, `id`))");
        // The composite key lets one item id and type appear once per position. The cascade
        // removes a position's found items when that realtime row is deleted, but only while
        // foreign keys are enabled, which onOpen does.
        database.execSQL("CREATE TABLE IF NOT EXISTS `realtime_found_items` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `x` REAL, `y` REAL, `realtimePositionId` TEXT NOT NULL, PRIMARY KEY(`id`, `type`, `realtimePositionId`), FOREIGN KEY(`realtimePositionId`) REFERENCES `realtime`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`organizationId` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`organizationId`))");
        // Both update and delete cascade, so changing or removing a configuration's organizationId
        // carries through to its name/value rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS `configuration_values` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, `configurationId` TEXT NOT NULL, PRIMARY KEY(`configurationId`, `name`), FOREIGN KEY(`configurationId`) REFERENCES `configuration`(`organizationId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the identity hash passed to RoomOpenHelper. If they
        // differ, later opens fail the identity check.
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '456c05a9824fd116c9474ff1c0cc01eb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS `realtime`");
        database.execSQL("DROP TABLE IF EXISTS `model_aps`");
        database.execSQL("DROP TABLE IF EXISTS `realtime_found_items`");
        database.execSQL("DROP TABLE IF EXISTS `configuration`");
        database.execSQL("DROP TABLE IF EXISTS `configuration_values`");
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // throwing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(database);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase database) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(database);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase database) {
        // The open connection is stored before anything else so that the invalidation tracker and
        // callbacks run against the live database.
        mDatabase = database;
        database.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection so that observers of the five tables
        // learn of writes.
        internalInitInvalidationTracker(database);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(database);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase database) {
        // Removes any FTS content-sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(database);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase database) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
        // The map capacity equals the column count of the table.
        final HashMap<String, TableInfo.Column> _columnsrealtime = new HashMap<String, TableInfo.Column>(20);
        // Column arguments are name, SQL type, notNull, position in the primary key (1-based, 0
        // meaning not part of the key), default value, and where the column was defined.
        _columnsrealtime.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsrealtime.put("userEmail", new TableInfo.Column("userEmail", "TEXT", true, 0, null, 1));
        _columnsrealtime.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, 1));
        _columnsrealtime.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsrealtime.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, 1));
        _columnsrealtime.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsrealtime.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsrealtime.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsrealtime.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, 1));
        _columnsrealtime.put("bearingDegrees", new TableInfo.Column("bearingDegrees", "REAL", true, 0, null, 1));
        _columnsrealtime.put("bearingRadians", new TableInfo.Column("bearingRadians", "REAL", true, 0, null, 1));
        _columnsrealtime.put("quality", new TableInfo.Column("quality", "TEXT", true, 0, null, 1));
        _columnsrealtime.put("bearingQuality", new TableInfo.Column("bearingQuality", "TEXT", true, 0, null, 1));
        // From here on, notNull is false, matching the columns declared without NOT NULL in
        // createAllTables.
        _columnsrealtime.put("cartesianBearingDegrees", new TableInfo.Column("cartesianBearingDegrees", "REAL", false, 0, null, 1));
        _columnsrealtime.put("x", new TableInfo.Column("x", "REAL", false, 0, null, 1));
        _columnsrealtime.put("y", new TableInfo.Column("y", "REAL", false, 0, null, 1));
        _columnsrealtime.put("buildingId", new TableInfo.Column("buildingId", "TEXT", false, 0, null, 1));
        _columnsrealtime.put("floorId", new TableInfo.Column("floorId", "TEXT", false, 0, null, 1));
        _columnsrealtime.put("closestBuildingId", new TableInfo.Column("closestBuildingId", "TEXT", false, 0, null, 1));
        _columnsrealtime.put("snr", new TableInfo.Column("snr", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysrealtime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesrealtime = new HashSet<TableInfo.Index>(0);
        final TableInfo _inforealtime = new TableInfo("realtime", _columnsrealtime, _foreignKeysrealtime, _indicesrealtime);
        // Reads the live table's columns, foreign keys and indices from the database so they can
        // be compared with the expected definition.
        final TableInfo _existingrealtime = TableInfo.read(database, "realtime");
        // Any difference in a column's type, nullability or key position, or in the foreign keys
        // or indices, makes equals return false.
        if (!_inforealtime.equals(_existingrealtime)) {
          return new RoomOpenHelper.ValidationResult(false, "realtime(es.zaltaren.sdk.internal.RealtimePosition).\n"
                  + " Expected:\n" + _inforealtime + "\n"
                  + " Found:\n" + _existingrealtime);
        }
        final HashMap<String, TableInfo.Column> _columnsmodel_aps = new HashMap<String, TableInfo.Column>(3);
        // Key positions 1, 2 and 3 reproduce PRIMARY KEY(`buildingId`, `type`, `id`) in that
        // order.
        _columnsmodel_aps.put("buildingId", new TableInfo.Column("buildingId", "TEXT", true, 1, null, 1));
        _columnsmodel_aps.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, 1));
        _columnsmodel_aps.put("id", new TableInfo.Column("id", "INTEGER", true, 3, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysmodel_aps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesmodel_aps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infomodel_aps = new TableInfo("model_aps", _columnsmodel_aps, _foreignKeysmodel_aps, _indicesmodel_aps);
        final TableInfo _existingmodel_aps = TableInfo.read(database, "model_aps");
        if (!_infomodel_aps.equals(_existingmodel_aps)) {
          return new RoomOpenHelper.ValidationResult(false, "model_aps(es.zaltaren.sdk.internal.ModelApKey).\n"
                  + " Expected:\n" + _infomodel_aps + "\n"
                  + " Found:\n" + _existingmodel_aps);
        }
        final HashMap<String, TableInfo.Column> _columnsrealtime_found_items = new HashMap<String, TableInfo.Column>(7);
        _columnsrealtime_found_items.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsrealtime_found_items.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, 1));
        _columnsrealtime_found_items.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsrealtime_found_items.put("long", new TableInfo.Column("long", "REAL", true, 0, null, 1));
        _columnsrealtime_found_items.put("x", new TableInfo.Column("x", "REAL", false, 0, null, 1));
        _columnsrealtime_found_items.put("y", new TableInfo.Column("y", "REAL", false, 0, null, 1));
        // realtimePositionId takes key position 3, after id at 1 and type at 2, matching the
        // declared key order.
        _columnsrealtime_found_items.put("realtimePositionId", new TableInfo.Column("realtimePositionId", "TEXT", true, 3, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysrealtime_found_items = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, on-delete action, on-update action, child
        // columns, then parent columns. CASCADE and NO ACTION here mirror ON DELETE CASCADE and ON
        // UPDATE NO ACTION in the CREATE statement.
        _foreignKeysrealtime_found_items.add(new TableInfo.ForeignKey("realtime", "CASCADE", "NO ACTION", Arrays.asList("realtimePositionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesrealtime_found_items = new HashSet<TableInfo.Index>(0);
        final TableInfo _inforealtime_found_items = new TableInfo("realtime_found_items", _columnsrealtime_found_items, _foreignKeysrealtime_found_items, _indicesrealtime_found_items);
        final TableInfo _existingrealtime_found_items = TableInfo.read(database, "realtime_found_items");
        if (!_inforealtime_found_items.equals(_existingrealtime_found_items)) {
          return new RoomOpenHelper.ValidationResult(false, "realtime_found_items(es.zaltaren.sdk.internal.RealtimeFoundItem).\n"
                  + " Expected:\n" + _inforealtime_found_items + "\n"
                  + " Found:\n" + _existingrealtime_found_items);
        }
        final HashMap<String, TableInfo.Column> _columnsconfiguration = new HashMap<String, TableInfo.Column>(2);
        _columnsconfiguration.put("organizationId", new TableInfo.Column("organizationId", "TEXT", true, 1, null, 1));
        _columnsconfiguration.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysconfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesconfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoconfiguration = new TableInfo("configuration", _columnsconfiguration, _foreignKeysconfiguration, _indicesconfiguration);
        final TableInfo _existingconfiguration = TableInfo.read(database, "configuration");
        if (!_infoconfiguration.equals(_existingconfiguration)) {
          return new RoomOpenHelper.ValidationResult(false, "configuration(es.zaltaren.sdk.internal.RemoteConfigurationKey).\n"
                  + " Expected:\n" + _infoconfiguration + "\n"
                  + " Found:\n" + _existingconfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsconfiguration_values = new HashMap<String, TableInfo.Column>(3);
        // Although name is declared first, it takes key position 2 because the table declares
        // PRIMARY KEY(`configurationId`, `name`), and configurationId therefore gets position 1.
        _columnsconfiguration_values.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
        _columnsconfiguration_values.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
        _columnsconfiguration_values.put("configurationId", new TableInfo.Column("configurationId", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysconfiguration_values = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are CASCADE, matching ON UPDATE CASCADE ON DELETE CASCADE in the CREATE
        // statement.
        _foreignKeysconfiguration_values.add(new TableInfo.ForeignKey("configuration", "CASCADE", "CASCADE", Arrays.asList("configurationId"), Arrays.asList("organizationId")));
        final HashSet<TableInfo.Index> _indicesconfiguration_values = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoconfiguration_values = new TableInfo("configuration_values", _columnsconfiguration_values, _foreignKeysconfiguration_values, _indicesconfiguration_values);
        final TableInfo _existingconfiguration_values = TableInfo.read(database, "configuration_values");
        if (!_infoconfiguration_values.equals(_existingconfiguration_values)) {
          return new RoomOpenHelper.ValidationResult(false, "configuration_values(es.zaltaren.sdk.internal.RemoteConfigurationValue).\n"
                  + " Expected:\n" + _infoconfiguration_values + "\n"
                  + " Found:\n" + _existingconfiguration_values);
        }
        // Reached only when every one of the five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "456c05a9824fd116c9474ff1c0cc01eb", "7cc491d6da7fbce86a2a4d2053b6e828");
    // Passes the database name from the Room configuration and the callback above to the helper
    // factory that the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty. Only the five named tables
    // can be observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "realtime","model_aps","realtime_found_items","configuration","configuration_values");
  }

  @Override
  public void clearAllTables() {
    // Blocking deletes, checkpointing and VACUUM follow, so the call is rejected on the main
    // thread unless the base class allows it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Foreign keys can only be deferred from API 21 on; older versions switch them off instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        // SQLite ignores a change to foreign_keys while a transaction is open, so it has to be
        // switched off before beginTransaction.
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferred checks run only at commit, and the setting resets by itself when the
        // transaction ends.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Because checks are deferred or switched off, these deletes need not run in
      // parent-then-child order. By commit all five tables are empty, so no violation is left to
      // report.
      _db.execSQL("DELETE FROM `realtime`");
      _db.execSQL("DELETE FROM `model_aps`");
      _db.execSQL("DELETE FROM `realtime_found_items`");
      _db.execSQL("DELETE FROM `configuration`");
      _db.execSQL("DELETE FROM `configuration_values`");
      super.setTransactionSuccessful();
    } finally {
      // This runs even when a delete throws. It commits only if setTransactionSuccessful was
      // reached and otherwise rolls back.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on older platforms whether or not the deletes succeeded.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a transaction is still open
      // on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO type is listed with an empty list, meaning none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EntityDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(QueryProvider.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public EntityDao modelApsDao() {
    if (modelApDao != null) {
      return modelApDao;
    } else {
      synchronized(this) {
        if(modelApDao == null) {
          modelApDao = new ModelApDaoImpl(this);
        }
        return modelApDao;
      }
    }
  }

  @Override
  public RecordDao realtimeDao() {
    if (realtimeDao != null) {
      return realtimeDao;
    } else {
      synchronized(this) {
        if(realtimeDao == null) {
          realtimeDao = new RealtimeDaoImpl(this);
        }
        return realtimeDao;
      }
    }
  }

  @Override
  public QueryProvider configurationDao() {
    if (configurationDao != null) {
      return configurationDao;
    } else {
      synchronized(this) {
        if(configurationDao == null) {
          configurationDao = new ConfigurationDao(this);
        }
        return configurationDao;
      }
    }
  }
}

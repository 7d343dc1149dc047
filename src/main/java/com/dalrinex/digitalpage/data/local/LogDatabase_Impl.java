package com.dalrinex.digitalpage.data.local;

import androidx.room.G_2;
import androidx.room.n_2;

import com.dalrinex.digitalpage.data.local.dao.GeoLogDao;
import com.dalrinex.digitalpage.data.local.dao.GeoLogDao_Impl;

import connection.DbConnection;
import connection.SqlRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import migration.MigrationSpec;
import migration.SchemaMigration;

import schema.MigrationHelper;
import schema.TableSchema;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDatabase_Impl extends LogDatabase {
  private volatile GeoLogDao _geoLogDao;

  @Override
  public G_2 createOpenDelegate() {
    // 1 is the schema version. The first hash must equal the one written to room_master_table
    // below.
    final G_2 _openDelegate = new G_2(1, "44010ee506b775d090736fddf5dbd278", "ff3f72e2b20e682a1406716139cc72b5") {
      @Override
      public void createAllTables(final DbConnection db) {
        // type is the only column with a DEFAULT and is nullable. timestamp is the PRIMARY KEY, so
        // two rows cannot share a timestamp.
        SqlRunner.execute(db, "CREATE TABLE IF NOT EXISTS `GeoLogs` (`timestamp` INTEGER NOT NULL, `address` TEXT, `type` INTEGER DEFAULT 0, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `timeArrival` INTEGER, `timeDeparture` INTEGER, `dateGroup` TEXT, PRIMARY KEY(`timestamp`))");
        SqlRunner.execute(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under id 42 when this runs again.
        SqlRunner.execute(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44010ee506b775d090736fddf5dbd278')");
      }

      @Override
      public void dropAllTables(final DbConnection db) {
        // Only GeoLogs is dropped. room_master_table is kept.
        SqlRunner.execute(db, "DROP TABLE IF EXISTS `GeoLogs`");
      }

      @Override
      public void onCreate(final DbConnection db) {
      }

      @Override
      public void onOpen(final DbConnection db) {
        LogDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final DbConnection db) {
        MigrationHelper.beforeMigrate(db);
      }

      @Override
      public void onPostMigrate(final DbConnection db) {
      }

      @Override
      public G_2.a_2 onValidateSchema(final DbConnection db) {
        // Capacity 8 matches the eight columns in CREATE TABLE.
        final HashMap<String, TableSchema.Column> _columnsGeoLogs = new HashMap<String, TableSchema.Column>(8);
        _columnsGeoLogs.put("timestamp", new TableSchema.Column("timestamp", "INTEGER", true, 1, null, 1));
        _columnsGeoLogs.put("address", new TableSchema.Column("address", "TEXT", false, 0, null, 1));
        // The expected default is the string "0", which must match DEFAULT 0 in CREATE TABLE, or
        // validation fails.
        _columnsGeoLogs.put("type", new TableSchema.Column("type", "INTEGER", false, 0, "0", 1));
        _columnsGeoLogs.put("latitude", new TableSchema.Column("latitude", "REAL", true, 0, null, 1));
        _columnsGeoLogs.put("longitude", new TableSchema.Column("longitude", "REAL", true, 0, null, 1));
        _columnsGeoLogs.put("timeArrival", new TableSchema.Column("timeArrival", "INTEGER", false, 0, null, 1));
        _columnsGeoLogs.put("timeDeparture", new TableSchema.Column("timeDeparture", "INTEGER", false, 0, null, 1));
        _columnsGeoLogs.put("dateGroup", new TableSchema.Column("dateGroup", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysGeoLogs = new HashSet(0);
        final HashSet _indicesGeoLogs = new HashSet(0);
        final TableSchema _infoGeoLogs = new TableSchema("GeoLogs", _columnsGeoLogs, _foreignKeysGeoLogs, _indicesGeoLogs);
        final TableSchema _existingGeoLogs = TableSchema.read(db, "GeoLogs");
        // A mismatch fails with the expected and the found schema text.
        if (!_infoGeoLogs.equals(_existingGeoLogs)) {
          return new G_2.a_2(false, "GeoLogs(com.dalrinex.digitalpage.activitylog.location.model.GeoLog).\n"
                  + " Expected:\n" + _infoGeoLogs + "\n"
                  + " Found:\n" + _existingGeoLogs);
        }
        return new G_2.a_2(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public n_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // GeoLogs is the only tracked table. There are no shadow tables or views.
    return new n_2(this, _shadowTablesMap, _viewTables, "GeoLogs");
  }

  @Override
  public void clearAllTables() {
    // The table name must stay the same as in createAllTables.
    super.performClear(false, "GeoLogs");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GeoLogDao.class, GeoLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends MigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends MigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends MigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<SchemaMigration> getAutoMigrations(
      final Map<Class<? extends MigrationSpec>, MigrationSpec> autoMigrationSpecs) {
    final List<SchemaMigration> _autoMigrations = new ArrayList<SchemaMigration>();
    return _autoMigrations;
  }

  @Override
  public GeoLogDao geoLogDao() {
    // This is double-checked locking. The volatile field lets the unlocked read see a fully built
    // DAO, and the lock creates one instance only.
    if (_geoLogDao != null) {
      return _geoLogDao;
    } else {
      synchronized(this) {
        if(_geoLogDao == null) {
          _geoLogDao = new GeoLogDao_Impl(this);
        }
        return _geoLogDao;
      }
    }
  }
}

/*
 * Room database implementation holding a single table, GeoLogs, with one lazily created GeoLogDao.
 * The delegate creates the table, checks on every open that the table on disk matches the expected
 * column list, and then attaches the invalidation tracker to the connection. The same table name
 * is repeated in the create, drop, validation, tracker and clear code, and all of these must stay
 * in step.
 */
package com.dalrinex.digitalpage.data.local;

import androidx.room.RoomOpenDelegate;
import androidx.room.InvalidationTracker;

import com.dalrinex.digitalpage.data.local.dao.GeoLogDao;
import com.dalrinex.digitalpage.data.local.dao.GeoLogDao_Impl;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDatabase_Impl extends LogDatabase {
  // Volatile for the double-checked locking in geoLogDao.
  private volatile GeoLogDao _geoLogDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // The first hash must equal the value that createAllTables stores in room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "44010ee506b775d090736fddf5dbd278", "ffce5cbf3fb81399610599301e2c78a0") {
      @Override
      public void createAllTables(final SQLiteConnection db) {
        // timestamp is the primary key, so two log entries with the same timestamp value collide;
        // latitude and longitude are required, while the other columns may be null, and type falls
        // back to 0 when an insert omits it.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `GeoLogs` (`timestamp` INTEGER NOT NULL, `address` TEXT, `type` INTEGER DEFAULT 0, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `timeArrival` INTEGER, `timeDeparture` INTEGER, `dateGroup` TEXT, PRIMARY KEY(`timestamp`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with INSERT OR REPLACE keeps a single row in room_master_table.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44010ee506b775d090736fddf5dbd278')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection db) {
        // Drops GeoLogs only, leaving room_master_table in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `GeoLogs`");
      }

      @Override
      public void onCreate(final SQLiteConnection db) {
      }

      @Override
      public void onOpen(final SQLiteConnection db) {
        // Attaches change tracking for GeoLogs each time a connection is opened.
        LogDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection db) {
        // Runs before migration steps are applied.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection db) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
        final HashMap<String, TableInfo.Column> _columnsGeoLogs = new HashMap<String, TableInfo.Column>(8);
        _columnsGeoLogs.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, 1));
        _columnsGeoLogs.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        // The default is given as the text "0" to match DEFAULT 0 in the CREATE statement; a
        // different default on disk fails validation.
        _columnsGeoLogs.put("type", new TableInfo.Column("type", "INTEGER", false, 0, "0", 1));
        _columnsGeoLogs.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsGeoLogs.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsGeoLogs.put("timeArrival", new TableInfo.Column("timeArrival", "INTEGER", false, 0, null, 1));
        _columnsGeoLogs.put("timeDeparture", new TableInfo.Column("timeDeparture", "INTEGER", false, 0, null, 1));
        _columnsGeoLogs.put("dateGroup", new TableInfo.Column("dateGroup", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysGeoLogs = new HashSet(0);
        final HashSet _indicesGeoLogs = new HashSet(0);
        final TableInfo _infoGeoLogs = new TableInfo("GeoLogs", _columnsGeoLogs, _foreignKeysGeoLogs, _indicesGeoLogs);
        final TableInfo _existingGeoLogs = TableInfo.read(db, "GeoLogs");
        // Any difference between the expected and actual table returns a failed result that
        // includes both descriptions.
        if (!_infoGeoLogs.equals(_existingGeoLogs)) {
          return new RoomOpenDelegate.ValidationResult(false, "GeoLogs(com.dalrinex.digitalpage.activitylog.location.model.GeoLog).\n"
                  + " Expected:\n" + _infoGeoLogs + "\n"
                  + " Found:\n" + _existingGeoLogs);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker and clearAllTables both name only GeoLogs; the false argument to performClear
    // matches the absence of foreign keys.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GeoLogs");
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "GeoLogs");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converter classes are looked up through GeoLogDao_Impl and keyed by the DAO interface.
    _typeConvertersMap.put(GeoLogDao.class, GeoLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations exist, so both methods return empty collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public GeoLogDao geoLogDao() {
    // Returns the cached DAO without locking; otherwise it re-checks under the lock so only one
    // GeoLogDao_Impl is ever stored.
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

/*
 * Room database implementation that owns two tables, access_token_5 and third_party_company_5, and
 * hands out one DAO object for each. The open delegate creates the tables on a new database,
 * checks on open that the tables on disk still match the expected columns, and then attaches the
 * invalidation tracker to the connection. The table names appear in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so a renamed or
 * added table must be changed in all five places. The DAO getters build each DAO lazily, at most
 * once per database instance, using double-checked locking on volatile fields.
 */
package com.dalrinex.digitalpage.data.local;

import androidx.room.RoomOpenDelegate;
import androidx.room.InvalidationTracker;

import com.dalrinex.digitalpage.data.local.dao.AccessTokenDao;
import com.dalrinex.digitalpage.data.local.dao.AccessTokenDao_Impl;
import com.dalrinex.digitalpage.data.local.dao.ThirdPartyCompanyDao;
import com.dalrinex.digitalpage.data.local.dao.ThirdPartyCompanyDao_Impl;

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
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a thread taking the unlocked fast path in accessTokenDao sees a fully
  // constructed DAO rather than a partly published one.
  private volatile AccessTokenDao _accessTokenDao;

  private volatile ThirdPartyCompanyDao _thirdPartyCompanyDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // The first hash string is the same value that createAllTables writes into room_master_table,
    // so the two must always change together.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(107, "d0a26e47d8f35e143dfecaeed4f6332d", "081ae441f6a2837041b024f2a5d8e3a0") {
      @Override
      public void createAllTables(final SQLiteConnection db) {
        // user_id is the primary key, so the table holds at most one token row per user, and
        // refresh_token is its only nullable column.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `access_token_5` (`user_id` INTEGER NOT NULL, `access_token` TEXT NOT NULL, `token_type` TEXT NOT NULL, `expires_in` INTEGER NOT NULL, `refresh_token` TEXT, `utc_date_create` TEXT NOT NULL, `local_date_create` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `third_party_company_5` (`third_company_id` INTEGER NOT NULL, `business_email` TEXT NOT NULL, `activate_state` INTEGER NOT NULL, `company_tag_nm` TEXT NOT NULL, `company_tag_nm_en` TEXT NOT NULL, `utc_date_create` TEXT NOT NULL, `local_date_create` TEXT NOT NULL, PRIMARY KEY(`third_company_id`))");
        // Room keeps its bookkeeping table separately from the entity tables; because the row uses
        // a fixed id with INSERT OR REPLACE, rerunning this overwrites the one row instead of
        // adding another.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0a26e47d8f35e143dfecaeed4f6332d')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `access_token_5`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `third_party_company_5`");
      }

      @Override
      public void onCreate(final SQLiteConnection db) {
      }

      @Override
      public void onOpen(final SQLiteConnection db) {
        // Runs on every open so that change notifications for both tables are wired to the
        // connection before any DAO query uses it.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection db) {
        // Runs before any migration step is applied to the connection.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection db) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
        // Column arguments are name, affinity, notNull, primary-key position and default value,
        // and they must mirror the CREATE statement exactly; for example, refresh_token has
        // notNull false because its column lacks NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAccessToken = new HashMap<String, TableInfo.Column>(7);
        _columnsAccessToken.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, 1));
        _columnsAccessToken.put("access_token", new TableInfo.Column("access_token", "TEXT", true, 0, null, 1));
        _columnsAccessToken.put("token_type", new TableInfo.Column("token_type", "TEXT", true, 0, null, 1));
        _columnsAccessToken.put("expires_in", new TableInfo.Column("expires_in", "INTEGER", true, 0, null, 1));
        _columnsAccessToken.put("refresh_token", new TableInfo.Column("refresh_token", "TEXT", false, 0, null, 1));
        _columnsAccessToken.put("utc_date_create", new TableInfo.Column("utc_date_create", "TEXT", true, 0, null, 1));
        _columnsAccessToken.put("local_date_create", new TableInfo.Column("local_date_create", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysAccessToken = new HashSet(0);
        final HashSet _indicesAccessToken = new HashSet(0);
        final TableInfo _infoAccessToken = new TableInfo("access_token_5", _columnsAccessToken, _foreignKeysAccessToken, _indicesAccessToken);
        final TableInfo _existingAccessToken = TableInfo.read(db, "access_token_5");
        // If the table on disk differs at all (a missing column, or refresh_token declared NOT
        // NULL), validation fails with both descriptions in the message, and the second table is
        // not checked.
        if (!_infoAccessToken.equals(_existingAccessToken)) {
          return new RoomOpenDelegate.ValidationResult(false, "access_token_5(com.dalrinex.digitalpage.data.local.entity.AccessToken).\n"
                  + " Expected:\n" + _infoAccessToken + "\n"
                  + " Found:\n" + _existingAccessToken);
        }
        // Checked only after access_token_5 has passed; third_company_id is the single primary-key
        // column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsThirdPartyCompanyEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsThirdPartyCompanyEntity.put("third_company_id", new TableInfo.Column("third_company_id", "INTEGER", true, 1, null, 1));
        _columnsThirdPartyCompanyEntity.put("business_email", new TableInfo.Column("business_email", "TEXT", true, 0, null, 1));
        _columnsThirdPartyCompanyEntity.put("activate_state", new TableInfo.Column("activate_state", "INTEGER", true, 0, null, 1));
        _columnsThirdPartyCompanyEntity.put("company_tag_nm", new TableInfo.Column("company_tag_nm", "TEXT", true, 0, null, 1));
        _columnsThirdPartyCompanyEntity.put("company_tag_nm_en", new TableInfo.Column("company_tag_nm_en", "TEXT", true, 0, null, 1));
        _columnsThirdPartyCompanyEntity.put("utc_date_create", new TableInfo.Column("utc_date_create", "TEXT", true, 0, null, 1));
        _columnsThirdPartyCompanyEntity.put("local_date_create", new TableInfo.Column("local_date_create", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysThirdPartyCompanyEntity = new HashSet(0);
        final HashSet _indicesThirdPartyCompanyEntity = new HashSet(0);
        final TableInfo _infoThirdPartyCompanyEntity = new TableInfo("third_party_company_5", _columnsThirdPartyCompanyEntity, _foreignKeysThirdPartyCompanyEntity, _indicesThirdPartyCompanyEntity);
        final TableInfo _existingThirdPartyCompanyEntity = TableInfo.read(db, "third_party_company_5");
        if (!_infoThirdPartyCompanyEntity.equals(_existingThirdPartyCompanyEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "third_party_company_5(com.dalrinex.digitalpage.data.local.entity.ThirdPartyCompanyEntity).\n"
                  + " Expected:\n" + _infoThirdPartyCompanyEntity + "\n"
                  + " Found:\n" + _existingThirdPartyCompanyEntity);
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
    // The tracker watches exactly these two names, which must match the created tables for
    // observers to be notified.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "access_token_5","third_party_company_5");
  }

  @Override
  public void clearAllTables() {
    // The false argument says the tables have no foreign keys, which matches the empty foreign-key
    // sets used in validation.
    super.performClear(false, "access_token_5","third_party_company_5");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO declares its own converter classes; the map is keyed by the DAO interface.
    _typeConvertersMap.put(AccessTokenDao.class, AccessTokenDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ThirdPartyCompanyDao.class, ThirdPartyCompanyDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Both auto-migration hooks return new empty collections, and the spec map passed to
    // getAutoMigrations is not read.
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
  public AccessTokenDao accessTokenDao() {
    // Fast path without locking once the DAO exists; the second null check inside the lock keeps
    // two racing threads from building two instances.
    if (_accessTokenDao != null) {
      return _accessTokenDao;
    } else {
      synchronized(this) {
        if(_accessTokenDao == null) {
          _accessTokenDao = new AccessTokenDao_Impl(this);
        }
        return _accessTokenDao;
      }
    }
  }

  @Override
  public ThirdPartyCompanyDao thirdPartyCompany() {
    // Same pattern as accessTokenDao, with its own field but the same lock on this, so the first
    // creation of the two DAOs is serialized.
    if (_thirdPartyCompanyDao != null) {
      return _thirdPartyCompanyDao;
    } else {
      synchronized(this) {
        if(_thirdPartyCompanyDao == null) {
          _thirdPartyCompanyDao = new ThirdPartyCompanyDao_Impl(this);
        }
        return _thirdPartyCompanyDao;
      }
    }
  }
}

/*
 * Saves and queries GeoLog rows in the Room table GeoLogs with blocking calls that return only
 * when the database work is done. insert pushes any number of GeoLog objects through one INSERT OR
 * REPLACE adapter in a single writable transaction. getGeoLog fetches one row whose timeArrival
 * equals the given value, and getGeoLogCount returns how many rows have a timestamp. The read
 * methods prepare their own statements on a read-only connection and close them in finally blocks.
 */
package com.dalrinex.digitalpage.data.local.dao;

import geolog.GeoLog;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GeoLogDao_Impl implements GeoLogDao {
  private final RoomDatabase __db;

  // Reused by every insert call; binds one GeoLog into the eight placeholders of the statement
  // from createQuery.
  private final EntityInsertAdapter<GeoLog> __insertAdapterOfGeoLog;

  public GeoLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGeoLog = new EntityInsertAdapter<GeoLog>() {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GeoLogs` (`timestamp`,`address`,`type`,`latitude`,`longitude`,`timeArrival`,`timeDeparture`,`dateGroup`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, @NonNull final GeoLog entity) {
        // timestamp, latitude and longitude are bound with no null check. type, timeArrival and
        // timeDeparture are boxed numbers that become SQL NULL when absent.
        statement.bindLong(1, entity.getTimestamp());
        if (entity.getAddress() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getAddress());
        }
        // type is a nullable Integer: it is stored as NULL when missing, and otherwise unboxed and
        // stored as an integer.
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getType());
        }
        statement.bindDouble(4, entity.getLatitude());
        statement.bindDouble(5, entity.getLongitude());
        if (entity.getTimeArrival() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getTimeArrival());
        }
        if (entity.getTimeDeparture() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getTimeDeparture());
        }
        if (entity.getDateGroup() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDateGroup());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final GeoLog... geoLogs) {
    // Every element of the varargs array is inserted inside one transaction, and an empty array
    // inserts nothing. The lambda returns null because it must yield a value.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfGeoLog.insert(_connection, geoLogs);
      return null;
    });
  }

  @Override
  public GeoLog getGeoLog(final long timeArrival) {
    // SQLite table names ignore case, so Geologs reads the same GeoLogs table the adapter writes.
    // A row whose timeArrival is NULL never matches, because NULL = ? is never true.
    final String _sql = "SELECT * FROM Geologs WHERE timeArrival = ? ";
    return (GeoLog) DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timeArrival);
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfTimeArrival = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeArrival");
        final int _columnIndexOfTimeDeparture = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeDeparture");
        final int _columnIndexOfDateGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dateGroup");
        final GeoLog _result;
        // Only the first matching row is read, and with no match the method returns null. There is
        // no ORDER BY, so when several rows share the timeArrival, the one returned depends on
        // SQLite's scan order.
        if (_stmt.step()) {
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          final String _tmpAddress;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress);
          }
          final Integer _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            // The stored integer is narrowed to int and boxed into the nullable Integer that the
            // GeoLog constructor takes.
            _tmpType = (int) (_stmt.getLong(_columnIndexOfType));
          }
          final double _tmpLatitude;
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude);
          final Long _tmpTimeArrival;
          if (_stmt.isNull(_columnIndexOfTimeArrival)) {
            _tmpTimeArrival = null;
          } else {
            _tmpTimeArrival = _stmt.getLong(_columnIndexOfTimeArrival);
          }
          final Long _tmpTimeDeparture;
          if (_stmt.isNull(_columnIndexOfTimeDeparture)) {
            _tmpTimeDeparture = null;
          } else {
            _tmpTimeDeparture = _stmt.getLong(_columnIndexOfTimeDeparture);
          }
          final String _tmpDateGroup;
          if (_stmt.isNull(_columnIndexOfDateGroup)) {
            _tmpDateGroup = null;
          } else {
            _tmpDateGroup = _stmt.getText(_columnIndexOfDateGroup);
          }
          _result = new GeoLog(_tmpTimestamp,_tmpAddress,_tmpType,_tmpLatitude,_tmpLongitude,_tmpTimeArrival,_tmpTimeDeparture,_tmpDateGroup);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getGeoLogCount() {
    // COUNT(timestamp) skips rows whose timestamp is NULL, so it counts rows that hold a
    // timestamp; an empty table yields 0.
    final String _sql = "SELECT COUNT(timestamp) FROM Geologs";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          // The aggregate has no named column, so its value is read by position 0.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          // An aggregate query returns one row, so this 0 is only a fallback for when step finds
          // none.
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}

/*
 * Keeps the stored access token in the Room table access_token_5. setAccessToken writes an
 * AccessToken through the insert adapter built in the constructor, and getAccessToken reads back
 * at most one row and rebuilds it as an AccessToken. Both run through DBUtil.performSuspending on
 * the same RoomDatabase, so callers suspend instead of blocking. The read uses a read-only
 * connection without a transaction, and the write runs in a writable transaction.
 */
package com.dalrinex.digitalpage.data.local.dao;

import kotlin.Unit;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.dalrinex.digitalpage.data.local.entity.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccessTokenDao_Impl implements AccessTokenDao {
  // Database shared by both methods; each statement is prepared on a connection that DBUtil takes
  // from it.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<AccessToken> __insertAdapterOfAccessToken;

  public AccessTokenDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused by every setAccessToken call: createQuery supplies the SQL,
    // and bind fills its placeholders from one entity.
    this.__insertAdapterOfAccessToken = new EntityInsertAdapter<AccessToken>() {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE removes a row that clashes on the primary key or a unique constraint and
        // writes the new one, so saving a token again overwrites instead of failing.
        return "INSERT OR REPLACE INTO `access_token_5` (`user_id`,`access_token`,`token_type`,`expires_in`,`refresh_token`,`utc_date_create`,`local_date_create`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AccessToken entity) {
        // Placeholders are 1-based and follow the column list in createQuery, from user_id at 1 to
        // local_date_create at 7. userId and expiresIn are bound straight from their values with
        // no null check.
        statement.bindLong(1, entity.getUserId());
        // Nullable text fields are written as SQL NULL rather than passing null to bindText.
        if (entity.getAccessToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getAccessToken());
        }
        if (entity.getTokenType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTokenType());
        }
        statement.bindLong(4, entity.getExpiresIn());
        if (entity.getRefreshToken() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getRefreshToken());
        }
        if (entity.getUtcDateCreate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getUtcDateCreate());
        }
        if (entity.getLocalDateCreate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLocalDateCreate());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getAccessToken(final Continuation<? super List<AccessToken>> $completion) {
    // LIMIT 1 caps the result, so the returned list holds zero or one token; an empty table gives
    // an empty list, not null.
    final String _sql = "SELECT * FROM access_token_5 LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name, so SELECT * works whatever the table's column order; a
        // missing column throws here instead of reading the wrong data.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
        final int _columnIndexOfAccessToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "access_token");
        final int _columnIndexOfTokenType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "token_type");
        final int _columnIndexOfExpiresIn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expires_in");
        final int _columnIndexOfRefreshToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refresh_token");
        final int _columnIndexOfUtcDateCreate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "utc_date_create");
        final int _columnIndexOfLocalDateCreate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "local_date_create");
        final List<AccessToken> _result = new ArrayList<AccessToken>();
        while (_stmt.step()) {
          final AccessToken _item;
          final int _tmpUserId;
          // Integer columns come back as long and are narrowed to int for the AccessToken
          // constructor.
          _tmpUserId = (int) (_stmt.getLong(_columnIndexOfUserId));
          final String _tmpAccessToken;
          if (_stmt.isNull(_columnIndexOfAccessToken)) {
            _tmpAccessToken = null;
          } else {
            _tmpAccessToken = _stmt.getText(_columnIndexOfAccessToken);
          }
          final String _tmpTokenType;
          if (_stmt.isNull(_columnIndexOfTokenType)) {
            _tmpTokenType = null;
          } else {
            _tmpTokenType = _stmt.getText(_columnIndexOfTokenType);
          }
          final int _tmpExpiresIn;
          _tmpExpiresIn = (int) (_stmt.getLong(_columnIndexOfExpiresIn));
          final String _tmpRefreshToken;
          if (_stmt.isNull(_columnIndexOfRefreshToken)) {
            _tmpRefreshToken = null;
          } else {
            _tmpRefreshToken = _stmt.getText(_columnIndexOfRefreshToken);
          }
          final String _tmpUtcDateCreate;
          if (_stmt.isNull(_columnIndexOfUtcDateCreate)) {
            _tmpUtcDateCreate = null;
          } else {
            _tmpUtcDateCreate = _stmt.getText(_columnIndexOfUtcDateCreate);
          }
          final String _tmpLocalDateCreate;
          if (_stmt.isNull(_columnIndexOfLocalDateCreate)) {
            _tmpLocalDateCreate = null;
          } else {
            _tmpLocalDateCreate = _stmt.getText(_columnIndexOfLocalDateCreate);
          }
          _item = new AccessToken(_tmpUserId,_tmpAccessToken,_tmpTokenType,_tmpExpiresIn,_tmpRefreshToken,_tmpUtcDateCreate,_tmpLocalDateCreate);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally frees the prepared statement even when a column lookup or the mapping
        // throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object setAccessToken(final AccessToken accessToken,
      final Continuation<? super Unit> $completion) {
    // The flags false, true ask for a writable connection inside a transaction. The lambda returns
    // Unit.INSTANCE because the suspending function's result type is Unit.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfAccessToken.insert(_connection, accessToken);
      return Unit.INSTANCE;
    }, $completion);
  }
}

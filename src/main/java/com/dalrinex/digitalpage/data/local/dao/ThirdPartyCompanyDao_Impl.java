/*
 * Loads every row of the Room table third_party_company_5 as ThirdPartyCompanyEntity objects
 * through the single suspending query getThirdPartyCompany; there is no write method. The query
 * runs read-only without a transaction via DBUtil.performSuspending. It looks up each column by
 * name and rebuilds one entity per row, keeping NULL text columns as null.
 */
package com.dalrinex.digitalpage.data.local.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import com.dalrinex.digitalpage.data.local.entity.ThirdPartyCompanyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

import androidx.room.util.SQLiteStatementUtil;

import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThirdPartyCompanyDao_Impl implements ThirdPartyCompanyDao {
  // Used only by getThirdPartyCompany, which takes its connection from it through DBUtil.
  private final RoomDatabase __db;

  public ThirdPartyCompanyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  // The empty list tells Room this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getThirdPartyCompany(
      final Continuation<? super List<ThirdPartyCompanyEntity>> $completion) {
    // There is no WHERE or ORDER BY, so the list holds all rows in SQLite's scan order, and an
    // empty table gives an empty list rather than null.
    final String _sql = "SELECT * FROM third_party_company_5";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Looking columns up by name makes the mapping independent of the table's column order; a
        // renamed or missing column throws here before any row is read.
        final int _columnIndexOfThirdCompanyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "third_company_id");
        final int _columnIndexOfBusinessEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "business_email");
        final int _columnIndexOfActivateState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activate_state");
        final int _columnIndexOfCompanyTagNm = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "company_tag_nm");
        final int _columnIndexOfCompanyTagNmEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "company_tag_nm_en");
        final int _columnIndexOfUtcDateCreate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "utc_date_create");
        final int _columnIndexOfLocalDateCreate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "local_date_create");
        final List<ThirdPartyCompanyEntity> _result = new ArrayList<ThirdPartyCompanyEntity>();
        while (_stmt.step()) {
          final ThirdPartyCompanyEntity _item;
          final int _tmpThirdCompanyId;
          // third_company_id and activate_state are read with no null check and narrowed from long
          // to int to fit the entity's int fields.
          _tmpThirdCompanyId = (int) (_stmt.getLong(_columnIndexOfThirdCompanyId));
          final String _tmpBusinessEmail;
          // Text columns turn SQL NULL into a Java null instead of calling getText on it.
          if (_stmt.isNull(_columnIndexOfBusinessEmail)) {
            _tmpBusinessEmail = null;
          } else {
            _tmpBusinessEmail = _stmt.getText(_columnIndexOfBusinessEmail);
          }
          final int _tmpActivateState;
          _tmpActivateState = (int) (_stmt.getLong(_columnIndexOfActivateState));
          final String _tmpCompanyTagNm;
          if (_stmt.isNull(_columnIndexOfCompanyTagNm)) {
            _tmpCompanyTagNm = null;
          } else {
            _tmpCompanyTagNm = _stmt.getText(_columnIndexOfCompanyTagNm);
          }
          final String _tmpCompanyTagNmEn;
          if (_stmt.isNull(_columnIndexOfCompanyTagNmEn)) {
            _tmpCompanyTagNmEn = null;
          } else {
            _tmpCompanyTagNmEn = _stmt.getText(_columnIndexOfCompanyTagNmEn);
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
          // Values are passed by position, so their order must match the ThirdPartyCompanyEntity
          // constructor.
          _item = new ThirdPartyCompanyEntity(_tmpThirdCompanyId,_tmpBusinessEmail,_tmpActivateState,_tmpCompanyTagNm,_tmpCompanyTagNmEn,_tmpUtcDateCreate,_tmpLocalDateCreate);
          _result.add(_item);
        }
        return _result;
      } finally {
        // finally closes the statement whether the loop finishes or a read throws.
        _stmt.close();
      }
    }, $completion);
  }
}

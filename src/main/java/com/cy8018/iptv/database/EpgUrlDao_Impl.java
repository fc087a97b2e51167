/*
 * Data access for the epgUrl table, built on Room's runtime. Each public method wraps its SQL in
 * DBUtil.performBlocking, which runs the lambda on a connection from __db and returns the lambda's
 * value to the caller. Writes pass read-only false and in-transaction true; reads pass the
 * reverse. A row maps to EpgUrlData with url as nullable text, last_load_time as text through
 * DateConverter, and is_active as 1 or 0. The three adapters are built once in the constructor and
 * hold the insert and delete SQL. The other methods prepare their statement on each call and close
 * it in finally.
 */
package com.cy8018.iptv.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EpgUrlDao_Impl implements EpgUrlDao {
  private final RoomDatabase __db;

  // Used by insert(). OR ABORT makes a row whose id already exists fail the statement instead of
  // overwriting the stored row.
  private final EntityInsertAdapter<EpgUrlData> __insertAdapterOfEpgUrlData;

  // Used by insertAll(). OR REPLACE deletes the conflicting row and writes the new one, so
  // inserting a list again with existing ids overwrites those rows.
  private final EntityInsertAdapter<EpgUrlData> __insertAdapterOfEpgUrlData_1;

  // Deletes by primary key only, and ignores the passed entity's other fields.
  private final EntityDeleteOrUpdateAdapter<EpgUrlData> __deleteAdapterOfEpgUrlData;

  public EpgUrlDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfEpgUrlData = new EntityInsertAdapter<EpgUrlData>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL. A fresh EpgUrlData, whose int id defaults to 0,
        // therefore gets an id assigned by SQLite, while a nonzero id is stored as given.
        return "INSERT OR ABORT INTO `epgUrl` (`id`,`url`,`last_load_time`,`is_active`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EpgUrlData entity) {
        statement.bindLong(1, entity.id);
        if (entity.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.url);
        }
        // The Date is stored as the text DateConverter returns, and a null result is bound as SQL
        // NULL.
        final String _tmp = DateConverter.converterDate(entity.lastLoadTime);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. getAllActive matches
        // on that 1.
        final int _tmp_1 = entity.isActive ? 1 : 0;
        statement.bindLong(4, _tmp_1);
      }
    };
    // Binds the same columns in the same order as the OR ABORT adapter; only the conflict clause
    // differs.
    this.__insertAdapterOfEpgUrlData_1 = new EntityInsertAdapter<EpgUrlData>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `epgUrl` (`id`,`url`,`last_load_time`,`is_active`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EpgUrlData entity) {
        statement.bindLong(1, entity.id);
        if (entity.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.url);
        }
        final String _tmp = DateConverter.converterDate(entity.lastLoadTime);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        final int _tmp_1 = entity.isActive ? 1 : 0;
        statement.bindLong(4, _tmp_1);
      }
    };
    this.__deleteAdapterOfEpgUrlData = new EntityDeleteOrUpdateAdapter<EpgUrlData>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `epgUrl` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final EpgUrlData entity) {
        statement.bindLong(1, entity.id);
      }
    };
  }

  @Override
  public void insert(final EpgUrlData epgUrlData) {
    // Blocks the calling thread until the insert finishes. Under OR ABORT, an id that already
    // exists makes the insert fail.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfEpgUrlData.insert(_connection, epgUrlData);
      return null;
    });
  }

  @Override
  public void insertAll(final List<EpgUrlData> epgUrls) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The whole list is written inside one transaction, so a failure part way through rolls back
      // the rows inserted before it.
      __insertAdapterOfEpgUrlData_1.insert(_connection, epgUrls);
      return null;
    });
  }

  @Override
  public void delete(final EpgUrlData epgUrl) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // An id that matches no row deletes nothing and raises no error.
      __deleteAdapterOfEpgUrlData.handle(_connection, epgUrl);
      return null;
    });
  }

  @Override
  public List<EpgUrlData> getAll() {
    final String _sql = "SELECT * FROM epgUrl";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // SELECT * leaves the column order to the table, so each column's index is looked up by name
      // below.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each lookup throws if the result lacks that column, so a schema mismatch fails here
        // instead of reading the wrong column.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfLastLoadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_load_time");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final List<EpgUrlData> _result = new ArrayList<EpgUrlData>();
        // Each step() advances one row. An empty table yields an empty list, never null.
        while (_stmt.step()) {
          final EpgUrlData _item;
          _item = new EpgUrlData();
          final int _tmpId;
          // The stored integer is read as a long and narrowed to int to fit EpgUrlData.id.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _item.url = null;
          } else {
            _item.url = _stmt.getText(_columnIndexOfUrl);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfLastLoadTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastLoadTime);
          }
          // A NULL column reaches DateConverter.revertDate as null.
          _item.lastLoadTime = DateConverter.revertDate(_tmp);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          // Any nonzero value reads as active. A stored 2 maps to true here, even though
          // getAllActive would skip that row.
          _tmpIsActive = _tmp_1 != 0;
          _item.isActive = _tmpIsActive;
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<EpgUrlData> getAllActive() {
    // Matches only the exact value 1, which is what this class writes for true.
    final String _sql = "SELECT * FROM epgUrl where is_active = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Rows are mapped exactly as in getAll.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfLastLoadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_load_time");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final List<EpgUrlData> _result = new ArrayList<EpgUrlData>();
        while (_stmt.step()) {
          final EpgUrlData _item;
          _item = new EpgUrlData();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.id = _tmpId;
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _item.url = null;
          } else {
            _item.url = _stmt.getText(_columnIndexOfUrl);
          }
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfLastLoadTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastLoadTime);
          }
          _item.lastLoadTime = DateConverter.revertDate(_tmp);
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          _item.isActive = _tmpIsActive;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Date getLastLoadTime(final String url) {
    // When several rows share a url, LIMIT 1 keeps one of them. With no ORDER BY, SQLite decides
    // which one.
    final String _sql = "SELECT last_load_time FROM epgUrl WHERE url = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null url binds NULL, and url = NULL is never true in SQL. The query then finds no row
        // and the method returns null.
        if (url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, url);
        }
        final Date _result;
        // With no matching row the result is null. A matched row with a NULL time passes null to
        // revertDate.
        if (_stmt.step()) {
          final String _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(0);
          }
          _result = DateConverter.revertDate(_tmp);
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
  public void removeAll() {
    // Deletes every row in one statement, which a single step() executes.
    final String _sql = "DELETE FROM epgUrl";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void setLastLoadTime(final String url, final Date time) {
    // Updates every row whose url matches, not only the first. No match changes nothing. Parameter
    // 1 is the time and parameter 2 the url, in the order they appear in the SQL.
    final String _sql = "UPDATE epgUrl Set last_load_time = ? WHERE url = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = DateConverter.converterDate(time);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 2;
        if (url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, url);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void setActiveByUrl(final String url, final boolean active) {
    // As in setLastLoadTime, a null url matches no row. The flag is bound as 1 or 0.
    final String _sql = "UPDATE epgUrl Set is_active = ? WHERE url = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final int _tmp = active ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, url);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty, immutable list.
    return Collections.emptyList();
  }
}

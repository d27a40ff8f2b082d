/*
 * Implements TrackLogDao over a Room database for the track_log table, whose rows hold an id and a
 * paramJson column. Each write method runs inside its own transaction: begin, mark successful,
 * then end in a finally block. If one entity in a batch fails, the whole batch is rolled back.
 * findAll maps every row back into a TrackLogEntity. The insert, delete-by-id and delete-all
 * statements are built once in the constructor and reused on every call.
 */
package com.galravex.lib.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galravex.lib.db.entity.TrackLogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackLogDao_Impl implements TrackLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackLogEntity> __insertionAdapterOfTrackLogEntity;

  private final EntityDeletionOrUpdateAdapter<TrackLogEntity> __deletionAdapterOfTrackLogEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TrackLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackLogEntity = new EntityInsertionAdapter<TrackLogEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid. An entity
        // with id 5 is stored as 5. A duplicate id makes OR ABORT fail the statement, and the
        // surrounding transaction in insert then discards the batch.
        return "INSERT OR ABORT INTO `track_log` (`id`,`paramJson`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TrackLogEntity value) {
        statement.bindLong(1, value.getId());
        if (value.getParamJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getParamJson());
        }
      }
    };
    // Rows are matched on id alone, so paramJson on the passed entities plays no part. An entity
    // whose id is no longer stored deletes nothing.
    this.__deletionAdapterOfTrackLogEntity = new EntityDeletionOrUpdateAdapter<TrackLogEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `track_log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TrackLogEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // The shared statement is compiled once; each acquire must be matched by a release, as
    // deleteAll does.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track_log";
        return _query;
      }
    };
  }

  @Override
  public void insert(TrackLogEntity... entities) {
    // Room rejects this blocking call when a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackLogEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<TrackLogEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete statement runs once per list element, all within one transaction; an empty list
      // changes nothing.
      __deletionAdapterOfTrackLogEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is returned, for example 3 for a table that held three records,
      // or 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in the finally block, so the statement returns to the
      // pool even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TrackLogEntity> findAll() {
    final String _sql = "SELECT * FROM track_log";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParamJson = CursorUtil.getColumnIndexOrThrow(_cursor, "paramJson");
      // The list is sized from the row count, and an empty table gives an empty list rather than
      // null.
      final List<TrackLogEntity> _result = new ArrayList<TrackLogEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackLogEntity _item;
        _item = new TrackLogEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpParamJson;
        // A NULL column stays null instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfParamJson)) {
          _tmpParamJson = null;
        } else {
          _tmpParamJson = _cursor.getString(_cursorIndexOfParamJson);
        }
        _item.setParamJson(_tmpParamJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Both columns map straight to an int and a String, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

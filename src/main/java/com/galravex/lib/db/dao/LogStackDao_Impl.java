/*
 * Implements LogStackDao on top of a RoomDatabase. The constructor prepares an insertion adapter,
 * a deletion adapter and a reusable delete-all statement, and each write runs its SQL inside a
 * transaction. Insert and delete bind entity fields to positional parameters, and findAll maps
 * each cursor row back to a new LogStackEntity. Every method blocks the calling thread until
 * SQLite finishes.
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
import com.galravex.lib.db.entity.LogStackEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogStackDao_Impl implements LogStackDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LogStackEntity> __insertionAdapterOfLogStackEntity;

  private final EntityDeletionOrUpdateAdapter<LogStackEntity> __deletionAdapterOfLogStackEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LogStackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogStackEntity = new EntityInsertionAdapter<LogStackEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0, an entity never saved, into NULL so that SQLite assigns
        // the next key. A nonzero id is inserted as given, and OR ABORT fails the insert if that
        // id already exists.
        return "INSERT OR ABORT INTO `log_stack` (`id`,`stack`,`time`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement,
          final LogStackEntity entity) {
        statement.bindLong(1, entity.getId());
        // A null stack is bound as SQL NULL, which the column allows; time, a primitive, is always
        // bound.
        if (entity.getStack() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getStack());
        }
        statement.bindLong(3, entity.getTime());
      }
    };
    this.__deletionAdapterOfLogStackEntity = new EntityDeletionOrUpdateAdapter<LogStackEntity>(__db) {
      @Override
      protected String createQuery() {
        // Deletes match only on id, so the other fields of the passed entities do not matter.
        return "DELETE FROM `log_stack` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, LogStackEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // One prepared statement is shared across calls: acquire lends it and release returns it for
    // reuse.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_stack";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LogStackEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogStackEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<LogStackEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs one delete per entity inside the single transaction. An entity whose id is not in the
      // table deletes nothing, and an empty list changes nothing.
      __deletionAdapterOfLogStackEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows removed: for example 3 when three crash stacks were stored,
        // or 0 when the table was empty.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LogStackEntity> findAll() {
    final String _sql = "SELECT * FROM log_stack";
    // The 0 is the number of bound arguments, since this query takes none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the query gets no transaction of its own; null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStack = CursorUtil.getColumnIndexOrThrow(_cursor, "stack");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Sizes the list to the row count up front, so an empty table yields an empty list, never
      // null.
      final List<LogStackEntity> _result = new ArrayList<LogStackEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LogStackEntity _item;
        _item = new LogStackEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpStack;
        // A NULL stack column becomes a null field.
        if (_cursor.isNull(_cursorIndexOfStack)) {
          _tmpStack = null;
        } else {
          _tmpStack = _cursor.getString(_cursorIndexOfStack);
        }
        _item.setStack(_tmpStack);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

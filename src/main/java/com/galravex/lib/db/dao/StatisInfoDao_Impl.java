/*
 * Implements StatisInfoDao with one prepared insertion adapter that binds an entity's id and
 * paramJson. insert runs it inside a transaction and blocks the calling thread until SQLite
 * finishes.
 */
package com.galravex.lib.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.galravex.lib.db.entity.StatisInfoEntity;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisInfoDao_Impl implements StatisInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StatisInfoEntity> __insertionAdapterOfStatisInfoEntity;

  public StatisInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatisInfoEntity = new EntityInsertionAdapter<StatisInfoEntity>(__db) {
      @Override
      protected String createQuery() {
        // As in log_stack, nullif turns an id of 0 into NULL so that SQLite picks the key; a
        // repeated nonzero id aborts the insert.
        return "INSERT OR ABORT INTO `statis_info` (`id`,`paramJson`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement,
          final StatisInfoEntity entity) {
        statement.bindLong(1, entity.getId());
        // paramJson may be null, because StatisRoomManager passes its argument through unchanged;
        // a null is stored as SQL NULL.
        if (entity.getParamJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getParamJson());
        }
      }
    };
  }

  @Override
  public void insert(final StatisInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStatisInfoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

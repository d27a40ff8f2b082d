/*
 * Room interface for crash stacks in log_stack: insert one, delete a given list by id, clear the
 * table and return the row count, or read all rows.
 */
package com.galravex.lib.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.galravex.lib.db.entity.LogStackEntity;

import java.util.List;

/**
 * 崩溃堆栈数据库操作类
 */
@Dao
public interface LogStackDao {

    @Insert
    void insert(LogStackEntity entity);

    @Delete
    void delete(List<LogStackEntity> entities);

    @Query("DELETE FROM log_stack")
    int deleteAll();

    @Query("SELECT * FROM log_stack")
    List<LogStackEntity> findAll();
}

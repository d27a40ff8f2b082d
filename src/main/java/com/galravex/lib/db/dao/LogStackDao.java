package com.galravex.lib.db.dao;

import androidx.room.Dao;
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

    @Query("DELETE FROM log_stack")
    int deleteAll();

    @Query("SELECT * FROM log_stack")
    List<LogStackEntity> findAll();
}

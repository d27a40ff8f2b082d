/*
 * Room interface with one operation: inserting a failed statistics event into statis_info.
 */
package com.galravex.lib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import com.galravex.lib.db.entity.StatisInfoEntity;

/**
 * 统计失败事件数据库操作类
 */
@Dao
public interface StatisInfoDao {

    @Insert
    void insert(StatisInfoEntity entity);
}

package com.galravex.lib.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.galravex.lib.db.entity.TrackLogEntity;

import java.util.List;

/**
 * action 数据库操作类
 */
@Dao
public interface TrackLogDao {

    /**
     * 添加行为记录
     */
    @Insert
    void insert(TrackLogEntity... entities);

    /**
     * 删除已读出的行为记录
     */
    @Delete
    void delete(List<TrackLogEntity> entities);

    /**
     * 删除行为记录
     */
    @Query("DELETE FROM track_log")
    int deleteAll();

    /**
     * 查询所有行为记录
     */
    @Query("SELECT * FROM track_log")
    List<TrackLogEntity> findAll();

}

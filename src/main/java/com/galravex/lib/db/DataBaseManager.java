/*
 * Declares a Room database of three tables (track_log, log_stack and statis_info) and hands out
 * one shared instance, whose DAOs the rest of the SDK uses. The instance is built on the first
 * getInstance call. GMSDKUtil.init must have set the context before that call.
 */
package com.galravex.lib.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.db.dao.LogStackDao;
import com.galravex.lib.db.dao.StatisInfoDao;
import com.galravex.lib.db.dao.TrackLogDao;
import com.galravex.lib.db.entity.LogStackEntity;
import com.galravex.lib.db.entity.StatisInfoEntity;
import com.galravex.lib.db.entity.TrackLogEntity;

/**
 * The SDK's Room database, opened on the context that SDKContextHolder holds.
 */
@Database(entities = {TrackLogEntity.class, LogStackEntity.class, StatisInfoEntity.class}, version = 1, exportSchema = false)
public abstract class DataBaseManager extends RoomDatabase {

    private static volatile DataBaseManager sInstance;

    public static DataBaseManager getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock. The second
        // check stops two threads that both saw null from building two databases.
        if (sInstance == null) {
            synchronized (DataBaseManager.class) {
                if (sInstance == null) {
                    // allowMainThreadQueries lets callers such as StatisRoomManager run DAO calls
                    // on any thread, including the UI thread.
                    sInstance = Room.databaseBuilder(SDKContextHolder.getContext(), DataBaseManager.class, "galravex_sdk.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract TrackLogDao trackLogDao();

    public abstract LogStackDao logStackDao();

    public abstract StatisInfoDao statisInfoDao();
}

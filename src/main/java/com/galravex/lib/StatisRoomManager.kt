/*
 * Wraps a JSON string, which may be null, in a new statis_info row and inserts it synchronously on
 * the caller's thread.
 */
package com.galravex.lib

import com.galravex.lib.db.DataBaseManager
import com.galravex.lib.db.entity.StatisInfoEntity

/**
 * Caches statistics events whose upload failed.
 */
object StatisRoomManager {

    fun insertInfo(json: String?) {
        val entity = StatisInfoEntity()
        entity.paramJson = json
        DataBaseManager.getInstance().statisInfoDao().insert(entity)
    }
}

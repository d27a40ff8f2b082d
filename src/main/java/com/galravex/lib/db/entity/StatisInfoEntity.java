package com.galravex.lib.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A statistics event whose upload failed, stored as JSON.
 */
@Entity(tableName = "statis_info")
public class StatisInfoEntity {

    /**
     * Stays 0 when StatisRoomManager builds the entity, so each insert gets a new key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String paramJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParamJson() {
        return paramJson;
    }

    public void setParamJson(String paramJson) {
        this.paramJson = paramJson;
    }

}

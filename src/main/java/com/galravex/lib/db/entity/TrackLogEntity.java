/*
 * Row type of track_log, holding a generated key and one JSON text per event.
 */
package com.galravex.lib.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tracker event stored as JSON until the STS token arrives.
 */
@Entity(tableName = "track_log")
public class TrackLogEntity {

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

    @Override
    public String toString() {
        // Prints the whole JSON text, so a large payload appears in full wherever this string is
        // logged.
        return "TrackLogEntity{id=" + id + ", paramJson=" + paramJson + "}";
    }
}

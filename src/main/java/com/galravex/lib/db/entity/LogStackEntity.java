/*
 * Row type of log_stack; Room reads and writes it through the getters and setters.
 */
package com.galravex.lib.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A crash stack kept until it is uploaded at the next start.
 */
@Entity(tableName = "log_stack")
public class LogStackEntity {

    /**
     * Left at 0 on a new entity, which the insert turns into a fresh key; findAll sets it from the
     * row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String stack;

    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

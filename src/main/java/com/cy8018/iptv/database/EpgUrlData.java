package com.cy8018.iptv.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One row per stored url. lastLoadTime is stored as text and isActive as 0 or 1.
 */
@Entity(tableName = "epgUrl")
public class EpgUrlData {

    /**
     * Leave id at 0 on new rows so that SQLite assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "url")
    public String url;

    @ColumnInfo(name = "last_load_time")
    public Date lastLoadTime;

    @ColumnInfo(name = "is_active")
    public boolean isActive;

}

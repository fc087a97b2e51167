/*
 * Maps one guide entry to a row of the schedule table, with its Date columns stored through the
 * database's converters. PlaybackActivity looks rows up by a channel's tvgId through channelId.
 */
package com.cy8018.iptv.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One programme of a channel's guide. ScheduleSource is the guide URL the row was loaded from.
 */
@Entity(tableName = "schedule")
public class ScheduleData {

    /**
     * Zero on a new object, which Room treats as unset and replaces with a generated key on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "channel_id")
    public String channelId;

    @ColumnInfo(name = "program_name")
    public String programName;

    @ColumnInfo(name = "start_time")
    public Date startTime;

    @ColumnInfo(name = "end_time")
    public Date endTime;

    @ColumnInfo(name = "schedule_source")
    public String ScheduleSource;
}

/*
 * Room data-access interface for the schedule table. Every list is returned in start_time order,
 * and rows are filtered by channel, by schedule_source or by calendar day. The day filters use
 * SQLite's date(), which reads the leading year-month-day part of the stored text. They depend on
 * DateConverter's format.
 */
package com.cy8018.iptv.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Today and tomorrow are the local calendar days of a programme's start; times are stored as
 * DateConverter writes them, in local time.
 */
@Dao
public interface ScheduleDao {
    @Query("SELECT * FROM schedule ORDER BY start_time")
    List<ScheduleData> getAll();

    /**
     * date('now', 'localtime') is the device's current local date, so "today" moves at local
     * midnight and not at UTC midnight.
     */
    @Query("SELECT * FROM schedule WHERE date(start_time) = date('now', 'localtime') ORDER BY start_time")
    List<ScheduleData> getAllToday();

    @Query("SELECT * FROM schedule WHERE channel_id = :channelId ORDER BY start_time")
    List<ScheduleData> getAllByChannelId(String channelId);

    @Query("SELECT * FROM schedule WHERE channel_id = :channelId"
            + " AND date(start_time) = date('now', 'localtime') ORDER BY start_time")
    List<ScheduleData> getAllByChannelIdToday(String channelId);

    /**
     * The '+1 day' modifier shifts the local date forward one day, so this selects programmes
     * starting tomorrow.
     */
    @Query("SELECT * FROM schedule WHERE date(start_time) = date('now', 'localtime', '+1 day') ORDER BY start_time")
    List<ScheduleData> getAllTomorrow();

    /**
     * source is matched as exact text against schedule_source, the same column removeBySource
     * deletes on.
     */
    @Query("SELECT * FROM schedule WHERE schedule_source = :source"
            + " AND date(start_time) = date('now', 'localtime', '+1 day') ORDER BY start_time")
    List<ScheduleData> getTomorrowBySource(String source);

    @Insert
    void insert(ScheduleData scheduleData);

    @Insert
    void insertAll(List<ScheduleData> scheduleList);

    @Query("DELETE FROM schedule WHERE schedule_source = :source")
    void removeBySource(String source);

    /**
     * Removes the programmes that ended before today.
     */
    @Query("DELETE FROM schedule WHERE end_time < date('now', 'localtime')")
    void removeOldData();

    @Query("DELETE FROM schedule")
    void removeAll();

    @Delete
    void delete(ScheduleData scheduleData);
}

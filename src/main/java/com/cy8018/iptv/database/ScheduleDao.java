package com.cy8018.iptv.database;

import java.util.List;

public interface ScheduleDao {
    List<ScheduleData> getAll();

    List<ScheduleData> getAllToday();

    List<ScheduleData> getAllByChannelId(String channelId);

    List<ScheduleData> getAllByChannelIdToday(String channelId);

    List<ScheduleData> getAllTomorrow();

    List<ScheduleData> getTomorrowBySource(String source);

    void insert(ScheduleData scheduleData);

    void insertAll(List<ScheduleData> scheduleList);

    /**
     * Source is the key that ties a batch of schedule rows together for removal and lookup.
     */
    void removeBySource(String source);

    void removeOldData();

    void removeAll();

    void delete(ScheduleData scheduleData);
}

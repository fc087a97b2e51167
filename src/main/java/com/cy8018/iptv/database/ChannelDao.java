package com.cy8018.iptv.database;

import java.util.Date;
import java.util.List;

/**
 * Apart from update and delete, every per-channel write here selects the row by name, not by id.
 */
public interface ChannelDao {
    List<ChannelData> getAll();

    List<ChannelData> loadAllByIds(int[] ids);

    List<ChannelData> loadAllFavorites();

    ChannelData findByName(String name);

    void setLastPlayTime(String name, Date lastPlayTime);

    void addToFavorites(String name);

    void removeFromFavorites(String name);

    void setLastSource(String name, int lastSource);

    void update(ChannelData channelData);

    void insert(ChannelData channelData);

    void removeAll();

    void insertAll(List<ChannelData> channelList);

    void delete(ChannelData channelData);
}

/*
 * Room data-access interface for the channel table. Reads return whole ChannelData rows, and the
 * setters change one column in place without loading the row first. Rows are added one at a time
 * or in bulk through the insert methods.
 */
package com.cy8018.iptv.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Date;
import java.util.List;

/**
 * Apart from update, delete and setDisplayIndex, every per-channel write here selects the row by
 * name, not by id. Lists come in displayIndex order.
 */
@Dao
public interface ChannelDao {
    @Query("SELECT * FROM channel ORDER BY display_index")
    List<ChannelData> getAll();

    @Query("SELECT * FROM channel WHERE id IN (:ids) ORDER BY display_index")
    List<ChannelData> loadAllByIds(int[] ids);

    @Query("SELECT * FROM channel WHERE is_favorite = 1 ORDER BY display_index")
    List<ChannelData> loadAllFavorites();

    /**
     * The LIMIT 1 means that if several rows share a name, only one of them is returned. Room
     * returns null when no row matches.
     */
    @Query("SELECT * FROM channel WHERE name = :name LIMIT 1")
    ChannelData findByName(String name);

    /**
     * There is no LIMIT here, so this update and the other by-name updates below change every row
     * that carries the name.
     */
    @Query("UPDATE channel SET last_play_time = :lastPlayTime WHERE name = :name")
    void setLastPlayTime(String name, Date lastPlayTime);

    @Query("UPDATE channel SET is_favorite = 1 WHERE name = :name")
    void addToFavorites(String name);

    @Query("UPDATE channel SET is_favorite = 0 WHERE name = :name")
    void removeFromFavorites(String name);

    @Query("UPDATE channel SET last_source = :lastSource WHERE name = :name")
    void setLastSource(String name, int lastSource);

    /**
     * Matches on the primary key, so rows with the same name are changed one by one.
     */
    @Query("UPDATE channel SET display_index = :displayIndex WHERE id = :id")
    void setDisplayIndex(long id, int displayIndex);

    /**
     * Room matches the row by its id, so the object must hold the id that the database gave it.
     */
    @Update
    void update(ChannelData channelData);

    /**
     * Because ChannelData.id is autoGenerate, an id of 0 lets the database assign a new one.
     */
    @Insert
    void insert(ChannelData channelData);

    @Query("DELETE FROM channel")
    void removeAll();

    @Insert
    void insertAll(List<ChannelData> channelList);

    @Delete
    void delete(ChannelData channelData);
}

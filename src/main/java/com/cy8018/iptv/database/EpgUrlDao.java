/*
 * Declares the operations on stored guide URLs: adding, deleting and listing them, and reading or
 * setting a URL's active flag and last load time by URL.
 */
package com.cy8018.iptv.database;

import java.util.Date;
import java.util.List;

/**
 * Implemented by the checked-in EpgUrlDao_Impl, which AppDatabase creates; Room generates none.
 */
public interface EpgUrlDao {
    void insert(EpgUrlData epgUrlData);

    void insertAll(List<EpgUrlData> epgUrls);

    void delete(EpgUrlData epgUrl);

    List<EpgUrlData> getAll();

    List<EpgUrlData> getAllActive();

    /**
     * Returns null for a URL that was never stored, as DaoTest checks.
     */
    Date getLastLoadTime(String url);

    void removeAll();

    void setLastLoadTime(String url, Date time);

    void setActiveByUrl(String url, boolean active);
}

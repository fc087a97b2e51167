/*
 * Builds one Room database per process on first request and hands out its DAOs. Room implements
 * channelDao and scheduleDao, while epgUrlDao is built by hand once per database object.
 */
package com.cy8018.iptv.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The app's one database. Queries may run on the main thread, since the screens and the
 * TaskRunner callbacks run them there.
 */
@Database(entities = {ChannelData.class, ScheduleData.class, EpgUrlData.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class, ListConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "iptv.db";
    private static AppDatabase sInstance;
    private EpgUrlDao mEpgUrlDao;

    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            // Taking the application context keeps the process-wide singleton from holding on to
            // an activity.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return sInstance;
    }

    public abstract ChannelDao channelDao();

    public abstract ScheduleDao scheduleDao();

    public synchronized EpgUrlDao epgUrlDao() {
        if (mEpgUrlDao == null) {
            // Created on the first call and cached, so every caller of this database shares one
            // EpgUrlDao.
            mEpgUrlDao = new EpgUrlDao_Impl(this);
        }
        return mEpgUrlDao;
    }
}

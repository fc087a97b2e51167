/*
 * Checks the DAOs against a real Room database under Robolectric: channel order and favourites,
 * schedule selection by day, channel and source, and the EpgUrlDao implementation. Each test gets
 * the database through getInstance after freshDatabase has cleared the singleton, and builds its
 * rows with small helpers. Dates come from day(), which places rows relative to the current local
 * day, so the day-based queries can be checked whenever the test runs.
 */
package com.cy8018.iptv.database;

import static com.cy8018.iptv.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cy8018.iptv.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * The rule resets the singleton before and after each test, so rows never carry over between
     * tests.
     */
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void channelsComeInDisplayIndexOrderAndFavouritesChangeByName() {
        ChannelDao dao = database.channelDao();
        // Inserted out of order to show that getAll sorts by displayIndex: A (0), B (1), C (2).
        dao.insertAll(List.of(channel("B", 1, true), channel("C", 2, false), channel("A", 0, true)));
        assertEquals(List.of("A", "B", "C"), names(dao.getAll()));
        assertEquals(List.of("A", "B"), names(dao.loadAllFavorites()));

        // After these two moves the indexes are C = 0, B = 1, A = 2, which gives C, B, A.
        dao.setDisplayIndex(dao.findByName("C").id, 0);
        dao.setDisplayIndex(dao.findByName("A").id, 2);
        // Favourites change by name: C is added, B removed and A left alone, which gives C then A
        // in display order.
        dao.addToFavorites("C");
        dao.removeFromFavorites("B");
        assertEquals(List.of("C", "B", "A"), names(dao.getAll()));
        assertEquals(List.of("C", "A"), names(dao.loadAllFavorites()));

        dao.setLastSource("A", 1);
        // Zeroed minutes, seconds and milliseconds give an exact value to compare after the round
        // trip.
        Date played = day(0, 9);
        dao.setLastPlayTime("A", played);
        ChannelData a = dao.findByName("A");
        assertEquals(1, a.lastSource);
        assertEquals(played, a.lastPlayTime);
        // The URL list comes back whole and in its stored order.
        assertEquals(List.of("http://a/1", "http://a/2"), a.url);
    }

    @Test
    public void schedulesSelectByDaySourceAndChannel() {
        ScheduleDao dao = database.scheduleDao();
        // Five rows: channel a from s1 yesterday, today and tomorrow at 10:00, and channel b from
        // s2 today and tomorrow at 11:00; every row ends at 23:00 of its own day.
        dao.insertAll(List.of(schedule("a", "yesterday", -1, "s1"), schedule("a", "today", 0, "s1"),
                schedule("b", "b today", 0, "s2"), schedule("a", "tomorrow", 1, "s1"),
                schedule("b", "b tomorrow", 1, "s2")));

        // Only rows from the current day are returned, from both channels.
        assertEquals(List.of("today", "b today"), programs(dao.getAllToday()));
        assertEquals(List.of("today"), programs(dao.getAllByChannelIdToday("a")));
        assertEquals(List.of("yesterday", "today", "tomorrow"), programs(dao.getAllByChannelId("a")));
        assertEquals(List.of("tomorrow", "b tomorrow"), programs(dao.getAllTomorrow()));
        // Tomorrow's rows, narrowed to one guide source.
        assertEquals(List.of("b tomorrow"), programs(dao.getTomorrowBySource("s2")));

        // Of the five rows only yesterday's is removed, which leaves four.
        dao.removeOldData();
        assertEquals(4, dao.getAll().size());
        // Removing source s1 drops a's rows for today and tomorrow, which leaves only b's.
        dao.removeBySource("s1");
        assertEquals(List.of("b today", "b tomorrow"), programs(dao.getAll()));
    }

    @Test
    public void epgUrlsGoThroughTheCheckedInImplementation() {
        EpgUrlDao dao = database.epgUrlDao();
        EpgUrlData first = new EpgUrlData();
        first.url = "http://guide/1";
        first.isActive = true;
        EpgUrlData second = new EpgUrlData();
        second.url = "http://guide/2";
        // second is stored without its isActive flag being set here.
        dao.insertAll(List.of(first, second));

        // Swaps which URL is active, so getAllActive must return only the second.
        dao.setActiveByUrl("http://guide/1", false);
        dao.setActiveByUrl("http://guide/2", true);
        Date loaded = day(0, 8);
        dao.setLastLoadTime("http://guide/2", loaded);

        List<EpgUrlData> active = dao.getAllActive();
        assertEquals(1, active.size());
        assertEquals("http://guide/2", active.get(0).url);
        assertEquals(loaded, dao.getLastLoadTime("http://guide/2"));
        // A URL that was never stored gives null.
        assertNull(dao.getLastLoadTime("http://guide/unknown"));
        dao.removeAll();
        assertTrue(dao.getAll().isEmpty());
    }

    private static ChannelData channel(String name, int displayIndex, boolean favorite) {
        ChannelData channel = new ChannelData();
        channel.name = name;
        channel.displayIndex = displayIndex;
        channel.isFavorite = favorite;
        channel.url = new ArrayList<>(List.of("http://" + name.toLowerCase() + "/1", "http://" + name.toLowerCase() + "/2"));
        return channel;
    }

    private static ScheduleData schedule(String channelId, String name, int days, String source) {
        ScheduleData schedule = new ScheduleData();
        schedule.channelId = channelId;
        schedule.programName = name;
        // s1 rows start at 10:00 and s2 rows at 11:00.
        schedule.startTime = day(days, source.equals("s1") ? 10 : 11);
        schedule.endTime = day(days, 23);
        schedule.ScheduleSource = source;
        return schedule;
    }

    /**
     * Today in local time, moved by the given number of days, at the given hour exactly: day(1, 8)
     * is tomorrow at 08:00:00.000.
     */
    private static Date day(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static List<String> programs(List<ScheduleData> schedules) {
        List<String> programs = new ArrayList<>();
        for (ScheduleData schedule : schedules) {
            programs.add(schedule.programName);
        }
        return programs;
    }
}

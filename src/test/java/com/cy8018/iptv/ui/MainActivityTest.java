/*
 * Covers MainActivity start-up: downloading the channel list on the first start, falling back to
 * an empty list when that fails, reusing stored channels later, and fetching programme guides for
 * favourite channels. A JDK HttpServer on STUB_PORT serves stub files and counts every request,
 * which lets tests prove that nothing was downloaded. Background work is awaited with idleUntil,
 * and settle lets the menu finish drawing before its texts are read.
 */
package com.cy8018.iptv.ui;

import static com.cy8018.iptv.TestSupport.STUB_PORT;
import static com.cy8018.iptv.TestSupport.idleUntil;
import static com.cy8018.iptv.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.database.ScheduleData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();
    /**
     * Channels point their tvgUrl at this path on the stub server; the gzip variant adds ".gz".
     */
    private static final String GUIDE_URL = "http://127.0.0.1:" + STUB_PORT + "/guide.xml";
    /**
     * Handed to TestSupport.serve, which increments it for each request the stub server receives.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        database = AppDatabase.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Every test starts a server, so it is stopped here to free STUB_PORT for the next test.
        server.stop(0);
    }

    @Test
    public void firstStartDownloadsTheChannelListAndShowsTheMenu() throws Exception {
        server = TestSupport.serve(STUB_PORT,
                Map.of("/channels.json", Files.readAllBytes(Path.of("stubs/channels.json"))), requests);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The download runs off the main thread, so the test waits until all three channels are in
        // the table.
        idleUntil(() -> database.channelDao().getAll().size() == 3);
        assertEquals(List.of("Stub News", "Stub Sports", "Stub Movies"), TestSupport.storedNames());
        TestSupport.settle(activity);
        // A channel with two streams keeps both URLs, in the order the file lists them.
        assertEquals(List.of("http://localhost:8018/streams/news-hd.m3u8", "http://localhost:8018/streams/news-sd.m3u8"),
                database.channelDao().findByName("Stub News").url);
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(List.of("Play", "Channels", "Settings")));
    }

    @Test
    public void firstStartWithAFailedDownloadStillShowsTheMenu() throws Exception {
        // No paths are served, so the channel-list request fails.
        server = TestSupport.serve(STUB_PORT, Map.of(), requests);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Settings"));
        TestSupport.click(activity.getWindow().getDecorView(), "Channels");
        // Even with nothing downloaded, the Channels card still opens the grid and passes an empty
        // list.
        assertEquals(List.of(), shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("channelList"));
    }

    @Test
    public void laterStartReadsTheStoredListWithoutDownloading() throws Exception {
        server = TestSupport.serve(STUB_PORT, Map.of(), requests);
        ChannelData channel = new ChannelData();
        channel.name = "Stored";
        channel.isFavorite = true;
        // Any stored channel makes this count as a later start.
        database.channelDao().insert(channel);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Settings"));

        // No request reached the stub server, so the stored list was used as is.
        assertEquals(0, requests.get());
        assertEquals(1, database.channelDao().getAll().size());
    }

    @Test
    public void startStoresTheGuideOfFavouritesUntilTomorrow() throws Exception {
        // The guide holds A programmes for today, tomorrow and two days out, an unknown channel
        // id, C, an entry whose start cannot be parsed, and one without a stop time. Only "A
        // today", "A tomorrow" and "A open end" are kept from it.
        String guide = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>"
                + programme("a", 0, "A today") + programme("a", 1, "A tomorrow") + programme("a", 2, "A later")
                + programme("unknown", 0, "Unknown today") + programme("c", 0, "C today")
                + "<programme start=\"today\" channel=\"a\"><title>A unreadable</title></programme>"
                + programme("a", 0, "A open end").replaceFirst(" stop=\"[^\"]*\"", "") + "</tv>";
        // A second guide, gzip-compressed and served at a URL ending in ".gz".
        String gzGuide = "<tv>" + programme("b", 0, "B today") + "</tv>";
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(TestSupport.utf8(gzGuide));
        }
        server = TestSupport.serve(STUB_PORT, Map.of("/guide.xml", TestSupport.utf8(guide),
                "/guide.xml.gz", gz.toByteArray()), requests);
        insertChannel("A", "a", GUIDE_URL, true);
        insertChannel("B", "b", GUIDE_URL + ".gz", true);
        // C shares A's guide URL but is not a favourite, so its programme is dropped even though
        // the file is fetched for A.
        insertChannel("C", "c", GUIDE_URL, false);

        Robolectric.buildActivity(MainActivity.class).setup();
        // There are two requests, one for each distinct guide URL of the favourites. The sleep and
        // idle give any late rows time to be written, so a wrongly kept programme would still show
        // up in the set.
        idleUntil(() -> requests.get() == 2 && database.scheduleDao().getAll().size() >= 4);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> stored = new HashSet<>();
        for (ScheduleData schedule : database.scheduleDao().getAll()) {
            // ScheduleSource records the guide URL each programme came from.
            stored.add(schedule.programName + " from " + schedule.ScheduleSource);
        }
        assertEquals(Set.of("A today from " + GUIDE_URL, "A tomorrow from " + GUIDE_URL,
                "A open end from " + GUIDE_URL, "B today from " + GUIDE_URL + ".gz"), stored);
    }

    @Test
    public void startSkipsAGuideThatHasTomorrowCached() throws Exception {
        // An empty guide is available, but the request count shows it is never asked for.
        server = TestSupport.serve(STUB_PORT, Map.of("/guide.xml", TestSupport.utf8("<tv></tv>")), requests);
        insertChannel("A", "a", GUIDE_URL, true);
        ScheduleData cached = new ScheduleData();
        cached.channelId = "a";
        cached.programName = "A tomorrow";
        // A programme at noon tomorrow from this URL is enough for the guide to count as already
        // cached.
        cached.startTime = day(1);
        cached.endTime = day(1);
        cached.ScheduleSource = GUIDE_URL;
        database.scheduleDao().insert(cached);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(activity);

        assertEquals(0, requests.get());
        // The cached row is still the only one for tomorrow, so nothing was fetched or duplicated.
        assertEquals(1, database.scheduleDao().getTomorrowBySource(GUIDE_URL).size());
    }

    /**
     * Sets a guide id and guide URL, which the TestSupport helper used in the other files, taking
     * an order index and stream URLs, does not.
     */
    private void insertChannel(String name, String tvgId, String tvgUrl, boolean favorite) {
        ChannelData channel = new ChannelData();
        channel.name = name;
        channel.tvgId = tvgId;
        channel.tvgUrl = tvgUrl;
        channel.isFavorite = favorite;
        database.channelDao().insert(channel);
    }

    /** Noon of the day that is the given number of days from today. */
    private static Date day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Builds one XMLTV programme element that starts at noon on the given day and stops 3,600,000
     * ms, one hour, later.
     */
    private static String programme(String channel, int days, String title) {
        // Locale.US keeps the digits and zone offset in ASCII whatever the default locale.
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        String start = xmltv.format(day(days));
        String stop = xmltv.format(new Date(day(days).getTime() + 3600000));
        return "<programme start=\"" + start + "\" stop=\"" + stop + "\" channel=\"" + channel + "\">"
                + "<title lang=\"en\">" + title + "</title><desc>About " + title + "</desc></programme>";
    }
}

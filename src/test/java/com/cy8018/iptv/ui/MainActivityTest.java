package com.cy8018.iptv.ui;

import static com.cy8018.iptv.TestSupport.STUB_PORT;
import static com.cy8018.iptv.TestSupport.idleUntil;
import static com.cy8018.iptv.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        Application app = RuntimeEnvironment.getApplication();
        database = AppDatabase.getInstance(app);
        server = TestSupport.serve(STUB_PORT,
                Map.of("/channels.json", Files.readAllBytes(Path.of("stubs/channels.json"))), requests);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        TestSupport.resetDatabase();
    }

    @Test
    public void firstStartDownloadsTheChannelListAndShowsTheMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        idleUntil(() -> database.channelDao().getAll().size() == 3);
        List<String> names = new ArrayList<>();
        for (ChannelData channel : database.channelDao().getAll()) {
            names.add(channel.name);
        }
        assertEquals(List.of("Stub News", "Stub Sports", "Stub Movies"), names);
        TestSupport.settle(activity);
        assertEquals(List.of("http://localhost:8018/streams/news-hd.m3u8", "http://localhost:8018/streams/news-sd.m3u8"),
                database.channelDao().findByName("Stub News").url);
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(List.of("Play", "Channels", "Settings")));
    }

    @Test
    public void laterStartReadsTheStoredListWithoutDownloading() throws Exception {
        ChannelData channel = new ChannelData();
        channel.name = "Stored";
        channel.isFavorite = true;
        database.channelDao().insert(channel);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Settings"));

        assertEquals(0, requests.get());
        assertEquals(1, database.channelDao().getAll().size());
    }
}

/*
 * Exercises the web server that WebServerActivity runs on port 9022 for importing channel lists,
 * using real HTTP calls from the test. A second JDK HttpServer on a free port serves stub
 * playlists for import by URL. setUp stores one channel, "Old", so each test can see whether an
 * import replaced the list, then waits until the server answers its home page. tearDown takes the
 * activity through destroy and stops the stub server, and background work is awaited with
 * idleUntil on stored names, preferences and toasts.
 */
package com.cy8018.iptv.ui;

import static com.cy8018.iptv.TestSupport.idleUntil;
import static com.cy8018.iptv.TestSupport.insertChannel;
import static com.cy8018.iptv.TestSupport.storedNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy8018.iptv.R;
import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelDao;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WebServerActivityTest {
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();
    /** The web server is reached on this machine only, never at the address the screen shows. */
    private static final String WEB_SERVER = "http://127.0.0.1:9022";
    private ActivityController<WebServerActivity> controller;
    private HttpServer playlists;
    private String playlistBase;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        playlists = TestSupport.serve(0, Map.of("/list.m3u", Files.readAllBytes(Path.of("stubs/channels.m3u")),
                "/empty.m3u", TestSupport.utf8("#EXTM3U\n")), new AtomicInteger());
        playlistBase = "http://127.0.0.1:" + playlists.getAddress().getPort();
        // "Old" stays in the table unless an import succeeds.
        insertChannel("Old", 0, true, "http://stream/old");
        controller = Robolectric.buildActivity(WebServerActivity.class).setup();
        // The server starts in the background, and an IOException while the port is not yet open
        // counts as not ready.
        idleUntil(() -> {
            try {
                return get("/").contains("href='/import'");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Taken all the way through destroy before the next test starts a new screen on the same
        // port.
        controller.pause().stop().destroy();
        playlists.stop(0);
    }

    @Test
    public void screenShowsTheAddressQrCodeAndListUrl() throws Exception {
        WebServerActivity activity = controller.get();
        // The instruction text includes the port the server listens on.
        assertTrue(((TextView) activity.findViewById(R.id.import_instruction)).getText().toString().contains(":9022)"));
        assertNotNull(((ImageView) activity.findViewById(R.id.qr_image)).getDrawable());
        // No other list URL has been saved, so the screen shows the default one.
        assertEquals("Current channel list URL:  http://localhost:8018/channels.json",
                ((TextView) activity.findViewById(R.id.current_channel_list_url_text)).getText().toString());
        String home = get("/");
        assertTrue(home.contains("href='/upload'"));
        assertTrue(home.contains("href='" + activity.getString(R.string.m3u_example_url) + "'"));
    }

    @Test
    public void importByUrlReplacesTheChannelsOnlyForAPlaylistWithChannels() throws Exception {
        // A .json URL gets the form back instead of "URL submitted", and so does /import without a
        // parameter.
        assertTrue(get("/import?channels_url=" + encode(playlistBase + "/list.json")).contains("name='channels_url'"));
        assertTrue(get("/import").contains("name='channels_url'"));

        // The empty playlist is accepted as a request but loads no channels, so a toast says so
        // and "Old" is kept.
        assertTrue(get("/import?channels_url=" + encode(playlistBase + "/empty.m3u")).contains("URL submitted"));
        idleUntil(() -> controller.get().getString(R.string.no_channels_loaded_from_url)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Old"), storedNames());

        // This playlist holds three channels, one with two streams; importing it replaces "Old",
        // saves the URL and sets the reload flag.
        String url = playlistBase + "/list.m3u";
        assertTrue(get("/import?channels_url=" + encode(url)).contains("URL submitted"));
        idleUntil(() -> storedNames().equals(List.of("Stub News", "Stub Sports", "Stub Movies")));
        assertEquals(2, database().findByName("Stub News").url.size());
        assertEquals(url, preferences().getString(controller.get().getString(R.string.channels_url_key), null));
        assertTrue(preferences().getBoolean(controller.get().getString(R.string.need_reload_key), false));
        idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith(controller.get().getString(R.string.app_restart_message)));
    }

    @Test
    public void uploadTakesOnlyAPlaylist() throws Exception {
        assertTrue(get("/upload").contains("name='file_input'"));

        // A file without a playlist name is rejected at once, and nothing stored changes.
        assertTrue(upload("notes.txt", "just some text").contains("Invalid file: [notes.txt]"));
        assertEquals(List.of("Old"), storedNames());

        // As on Android 7.1, which has no java.nio.file
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally, so a failed upload cannot leave later tests on the lowered SDK
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        String page;
        try {
            // A one-entry playlist in group "Kids" whose channel is named "Uploaded".
            page = upload("mine.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Kids\",Uploaded\nhttp://stream/up\n");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(page.contains("File uploaded: [mine.m3u]"));
        // The upload replaces "Old" with the single uploaded channel.
        idleUntil(() -> storedNames().equals(List.of("Uploaded")));
    }

    @Test
    public void aSecondScreenWhileThePortIsHeldDoesNotCrash() throws Exception {
        // Any uncaught exception on any thread, such as a server failing to bind, is collected
        // instead of killing the run.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<WebServerActivity> second = Robolectric.buildActivity(WebServerActivity.class).setup();
            // The screens start their servers one after another on AsyncTask's serial executor
            CountDownLatch tried = new CountDownLatch(1);
            // Queued behind the second screen's server start, so once this task has run that start
            // has been tried; the sleep gives a crash time to be reported.
            AsyncTask.execute(tried::countDown);
            assertTrue(tried.await(10, TimeUnit.SECONDS));
            Thread.sleep(200);
            second.pause().stop().destroy();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // No thread crashed, and the first screen's server still answers.
        assertEquals(List.of(), crashes);
        assertTrue(get("/").contains("href='/import'"));
    }

    /**
     * A plain GET; getInputStream throws IOException for an error status or a closed port, which
     * setUp's poll treats as not ready.
     */
    private static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WEB_SERVER + path).openConnection();
        return read(connection);
    }

    /**
     * Builds a multipart body by hand: one part named file_input carrying the file name, then the
     * closing boundary with its trailing "--".
     */
    private static String upload(String fileName, String content) throws IOException {
        String boundary = "----iptvtest";
        HttpURLConnection connection = (HttpURLConnection) new URL(WEB_SERVER + "/upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String body = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file_input\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n"
                + content + "\r\n--" + boundary + "--\r\n";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    /**
     * Reads the whole response body as UTF-8 and closes the stream.
     */
    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Encodes the playlist URL so its ":" and "/" reach the server as one query value.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private SharedPreferences preferences() {
        return controller.get().getSharedPreferences(controller.get().getString(R.string.shared_preference_name),
                Context.MODE_PRIVATE);
    }

    private ChannelDao database() {
        return AppDatabase.getInstance(controller.get()).channelDao();
    }
}

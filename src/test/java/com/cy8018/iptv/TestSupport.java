/*
 * Gives Robolectric tests what they need: stub HTTP content, a main looper that runs until
 * background results arrive, a seeded and resettable database, and a way to find and click text on
 * screen. idleUntil links work done on other threads to the main-thread callbacks: a test starts
 * the work, then keeps running posted tasks until the expected state appears. freshDatabase should
 * wrap every test, because AppDatabase keeps its instance in a static field that would otherwise
 * outlive the test's application.
 */
package com.cy8018.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: a local HTTP server, the main looper, the database and the screen. */
public final class TestSupport {
    /** The port that the app's channel_list_url and the stubs use. */
    public static final int STUB_PORT = 8018;

    private TestSupport() {
    }

    /** Serves the given paths with the given bodies on 127.0.0.1 and counts the requests. */
    public static HttpServer serve(int port, Map<String, byte[]> files, AtomicInteger requests) throws Exception {
        // Binds to the loopback address only; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Counted before the lookup, so requests answered with 404 are counted too.
            requests.incrementAndGet();
            // Only the path is matched, so a query string makes no difference: /list?x=1 serves
            // files.get("/list").
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, which matches the 404 case where
            // nothing is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange and releases its streams.
            exchange.close();
        });
        server.start();
        // Callers must stop the returned server, or the port stays bound for later tests.
        return server;
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs every task that is already due without moving the looper's clock, so
            // delayed tasks keep waiting.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping gives worker threads real time to finish and post their results.
            Thread.sleep(20);
        }
        // Throwing fails the test with a message instead of letting it hang.
        throw new AssertionError("condition not met in time");
    }

    /** Draws the window once and lets the looper's clock run a second, so that transitions finish. */
    public static void settle(Activity activity) {
        // Runs the pre-draw listeners, which some views use to start layout-driven work.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        // idleFor moves the looper's clock forward one second and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Stores a channel with one stream per given URL. */
    public static ChannelData insertChannel(String name, int displayIndex, boolean favorite, String... urls) {
        ChannelData channel = new ChannelData();
        channel.name = name;
        // tvgId is the lowercased name, so "News" gives "news", and tests can store guide rows
        // under that id.
        channel.tvgId = name.toLowerCase();
        channel.displayIndex = displayIndex;
        channel.isFavorite = favorite;
        // A mutable copy of the varargs; passing no URLs gives an empty list.
        channel.url = new ArrayList<>(List.of(urls));
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao().insert(channel);
        return channel;
    }

    /** Starts the main screen, clicks the card with the title and returns the intent it sent. */
    public static Intent clickMenuCard(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main);
        click(main.getWindow().getDecorView(), title);
        // Robolectric records started activities instead of launching them; this takes the oldest
        // recorded intent that has not yet been taken.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The names of the channels, in list order. */
    public static List<String> names(List<?> channels) {
        List<String> names = new ArrayList<>();
        for (Object channel : channels) {
            // Every element must be a ChannelData, or the cast throws.
            names.add(((ChannelData) channel).name);
        }
        return names;
    }

    /** The names of the stored channels, in displayIndex order. */
    public static List<String> storedNames() {
        return names(AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao().getAll());
    }

    /** Gives each test a database of its own, since every test gets a fresh application. */
    public static TestRule freshDatabase() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                resetDatabase();
            }

            @Override
            protected void after() {
                try {
                    resetDatabase();
                } catch (Exception e) {
                    // after() cannot throw checked exceptions, so a failure is rethrown as an
                    // unchecked one.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Closes and forgets the process-wide database. */
    private static void resetDatabase() throws Exception {
        // Reflection reaches the private static singleton, because AppDatabase offers no way to
        // reset it.
        Field field = AppDatabase.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            // Closing releases the old instance's connections before the field is cleared.
            database.close();
        }
        // With the field null, the next getInstance builds a new database for the current
        // application.
        field.set(null, null);
    }

    /** Clicks the nearest clickable view that holds the shown text, such as a card or a row. */
    public static void click(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            // The message lists the texts that were on screen, to show what was there instead.
            throw new AssertionError("not on screen: " + text + " in " + texts(root));
        }
        // Climbs from the matching TextView to its nearest ancestor that has a click listener,
        // such as from a card's title up to the card.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View findText(View view, String text) {
        // Views that are invisible or gone are skipped, along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches depth first in child order, and the first match wins.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

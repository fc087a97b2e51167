/*
 * Drives PlaybackActivity in Robolectric against a fresh database to check which channel and
 * stream it starts, what overlay text it shows, and how D-pad keys move between channels and
 * sources. Channels are inserted through TestSupport with an order index, a favourite flag and one
 * or more stream URLs, and schedules are written straight into the schedule table. Played URLs are
 * read back from the VideoView shadow, and the remembered channel and source are read from shared
 * preferences and the channel table.
 */
package com.cy8018.iptv.player;

import static com.cy8018.iptv.TestSupport.insertChannel;
import static com.cy8018.iptv.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.cy8018.iptv.R;
import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.database.ScheduleData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();
    private Context context;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The same AppDatabase instance the activity reaches through the application context.
        database = AppDatabase.getInstance(context);
    }

    @Test
    public void playCardPlaysTheLastChannelAndKeysSwitchChannelAndSource() {
        // A has two sources so the left and right keys have something to switch between; B and C
        // have one each.
        insertChannel("A", 0, true, "http://stream/a1", "http://stream/a2");
        insertChannel("B", 1, true, "http://stream/b1");
        insertChannel("C", 2, true, "http://stream/c1");
        String[] programs = {"Ended", "Current", "Next", "Third", "Fourth"};
        for (int i = 0; i < programs.length; i++) {
            ScheduleData schedule = new ScheduleData();
            // The overlay below lists these programmes while B plays, so "b" is the id under which
            // B's guide is found.
            schedule.channelId = "b";
            schedule.programName = programs[i];
            // Programme i starts i seconds after midnight; "Ended" also ends at 00:00:00, so it is
            // already over, while the rest run until 86399 s, which is 23:59:59 today.
            schedule.startTime = todayAt(i);
            schedule.endTime = i == 0 ? todayAt(0) : todayAt(86399);
            schedule.ScheduleSource = "guide";
            database.scheduleDao().insert(schedule);
        }
        // Saving B as the last channel makes the Play card resume B instead of the first channel
        // in the list.
        preferences().edit().putString(context.getString(R.string.last_channel_key), "B").apply();

        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class,
                TestSupport.clickMenuCard("Play")).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals("http://stream/b1", shadowOf(video).getVideoURIString());
        // The overlay shows the name, "Source 1/1" because B has one URL, then three programmes.
        // Ended is left out and Fourth does not appear, and starts 1 to 3 seconds after midnight
        // all print as 00:00.
        assertEquals(List.of("B", "Source 1/1", "00:00  Current", "00:00  Next", "00:00  Third"),
                texts(activity.findViewById(R.id.channel_name).getRootView()));

        // DOWN steps forward from B to C, and the next DOWN wraps from C back to A.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        assertEquals("http://stream/c1", shadowOf(video).getVideoURIString());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        assertEquals("http://stream/a1", shadowOf(video).getVideoURIString());
        // LEFT moves A from its first source to its second, and that index 1 is saved as
        // lastSource on the channel row.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        assertEquals("http://stream/a2", shadowOf(video).getVideoURIString());
        assertTrue(texts(activity.findViewById(R.id.channel_name).getRootView()).contains("Source 2/2"));
        assertEquals(1, database.channelDao().findByName("A").lastSource);
        // RIGHT brings A back to source index 0, which is stored the same way.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals("http://stream/a1", shadowOf(video).getVideoURIString());
        assertEquals(0, database.channelDao().findByName("A").lastSource);
        // UP steps back from A, wrapping round to C at the end of the list.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertEquals("http://stream/c1", shadowOf(video).getVideoURIString());

        // The channel reached last is remembered in preferences, and its play time is recorded on
        // the row.
        assertEquals("C", preferences().getString(context.getString(R.string.last_channel_key), ""));
        assertNotNull(database.channelDao().findByName("C").lastPlayTime);
    }

    @Test
    public void givenChannelIsPlayedAndAnEmptyListFinishes() {
        // insertChannel returns the stored ChannelData, so the same objects can be passed in the
        // intent.
        ArrayList<ChannelData> channels = new ArrayList<>(List.of(
                insertChannel("A", 0, true, "http://stream/a1"), insertChannel("B", 1, true, "http://stream/b1")));
        Intent intent = new Intent(context, PlaybackActivity.class)
                .putParcelableArrayListExtra("channelList", channels)
                .putExtra("currentChannel", channels.get(1));
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        assertEquals("http://stream/b1", shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString());

        // With an empty list and no current channel there is nothing to play, and the activity is
        // finishing right after setup.
        Intent empty = new Intent(context, PlaybackActivity.class)
                .putParcelableArrayListExtra("channelList", new ArrayList<ChannelData>());
        assertTrue(Robolectric.buildActivity(PlaybackActivity.class, empty).setup().get().isFinishing());
    }

    private android.content.SharedPreferences preferences() {
        return context.getSharedPreferences(context.getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    /**
     * Calendar is lenient by default, so a seconds value past 59 rolls into minutes and hours;
     * todayAt(86399) is 23:59:59 today.
     */
    private static Date todayAt(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}

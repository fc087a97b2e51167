/*
 * Checks the settings screen's channel list and its reset row. The first test shows that a
 * favourite toggled in settings reaches a MainActivity that is already running once it resumes,
 * seen through the channel list its Play card sends. The second test checks that the reset row
 * empties both the channel and schedule tables and shows a toast.
 */
package com.cy8018.iptv.ui;

import static com.cy8018.iptv.TestSupport.insertChannel;
import static com.cy8018.iptv.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy8018.iptv.R;
import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouriteToggleReachesTheMainScreenOnResume() {
        insertChannel("First", 0, true, "http://stream/first");
        insertChannel("Second", 1, false, "http://stream/second");
        ChannelData second = database.channelDao().findByName("Second");
        // Country DE, language de and category Music are expected to show as "Germany, German,
        // Music"; First has none of these and shows no description.
        second.country = "DE";
        second.language = "de";
        second.category = "Music";
        database.channelDao().update(second);
        // Main is running before settings opens, so the later pause and resume test a reload of an
        // existing screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(main.get());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle(settings);
        View screen = settings.getWindow().getDecorView();
        // Texts come in screen order: the header, each channel name followed by its description if
        // it has one, then the reset row.
        assertEquals(List.of("Channel List", "First", "Second", "Germany, German, Music", "Reset Channel List"), texts(screen));
        TextView description = (TextView) TestSupport.findText(screen, "Germany, German, Music");
        // The description wraps its content instead of stretching to a fixed or parent width.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, description.getLayoutParams().width);
        // Clicking Second's row turns its favourite flag from false to true in the database.
        TestSupport.click(screen, "Second");
        assertTrue(database.channelDao().findByName("Second").isFavorite);

        // Main picks up the change only on resume; without this the Play list would hold First
        // alone.
        main.pause().resume();
        TestSupport.settle(main.get());
        TestSupport.click(main.get().getWindow().getDecorView(), "Play");
        Intent play = shadowOf(main.get()).getNextStartedActivity();
        // Both favourites are sent, ordered by their order index.
        assertEquals(List.of("First", "Second"), TestSupport.names(play.getParcelableArrayListExtra("channelList")));
    }

    @Test
    public void resetRowEmptiesTheTables() {
        insertChannel("First", 0, true, "http://stream/first");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle(settings);

        TestSupport.click(settings.getWindow().getDecorView(), "Reset Channel List");

        assertTrue(database.channelDao().getAll().isEmpty());
        assertTrue(database.scheduleDao().getAll().isEmpty());
        // The toast text is compared with the string resource, so the check holds in any locale.
        assertEquals(settings.getString(R.string.reset_message), ShadowToast.getTextOfLatestToast());
    }
}

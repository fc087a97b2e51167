/*
 * Opens the channel grid the way the main menu's Channels card does. It checks that only favourite
 * channels appear, ordered by their order index rather than by insertion order. It then checks
 * that clicking a card starts PlaybackActivity with that channel and the favourite list.
 */
package com.cy8018.iptv.ui;

import static com.cy8018.iptv.TestSupport.insertChannel;
import static com.cy8018.iptv.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cy8018.iptv.R;
import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.player.PlaybackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();

    @Test
    public void gridShowsFavouritesInOrderAndAClickPlaysTheChannel() {
        // Inserted out of order, with one channel that is not a favourite.
        insertChannel("Second", 1, true, "http://stream/second");
        insertChannel("Hidden", 2, false, "http://stream/hidden");
        insertChannel("First", 0, true, "http://stream/first");

        Intent intent = TestSupport.clickMenuCard("Channels");
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
        TestSupport.settle(activity);
        View screen = activity.getWindow().getDecorView();
        // Hidden is missing and First comes before Second even though it was inserted last; the
        // screen title "Channels" comes after the cards.
        assertEquals(List.of("First", "Second", "Channels"), texts(screen));
        // The channels have no logo, so each card shows the tv placeholder
        View card = (View) TestSupport.findText(screen, "First").getParent();
        assertNotNull(((ImageView) card.findViewById(R.id.main_image)).getDrawable());

        TestSupport.click(screen, "Second");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Second", ((ChannelData) play.getParcelableExtra("currentChannel")).name);
        // Only the two favourites are sent, so Hidden never reaches the player's list.
        assertEquals(2, play.getParcelableArrayListExtra("channelList").size());
    }
}

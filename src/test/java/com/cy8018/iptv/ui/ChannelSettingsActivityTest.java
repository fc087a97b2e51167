/*
 * Checks that the channel-settings screen reorders channels and toggles favourites through icon
 * buttons on each row, that every change is stored at once, and that the channel grid then shows
 * only favourites in the stored order. A row is found from its channel name by climbing to the
 * RecyclerView's direct child. The row's clickable image views are then gathered in layout order
 * and picked by index.
 */
package com.cy8018.iptv.ui;

import static com.cy8018.iptv.TestSupport.insertChannel;
import static com.cy8018.iptv.TestSupport.storedNames;
import static com.cy8018.iptv.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy8018.iptv.TestSupport;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsActivityTest {
    @Rule
    public final TestRule freshDatabase = TestSupport.freshDatabase();
    private ChannelSettingsActivity activity;

    @Test
    public void movesAndShowHideAreStoredAndTheGridFollows() {
        for (String name : List.of("A", "B", "C", "D")) {
            // The order index comes from the letter, A=0 to D=3, and every channel starts as a
            // favourite.
            insertChannel(name, name.charAt(0) - 'A', true, "http://stream/" + name);
        }
        activity = Robolectric.buildActivity(ChannelSettingsActivity.class).setup().get();

        // Trace: UP on C swaps it with B to give A,C,B,D; DOWN on A gives C,A,B,D; TOP on B gives
        // B,C,A,D; BOTTOM on C gives B,A,D,C.
        clickAction("C", UP);
        assertEquals(List.of("A", "C", "B", "D"), storedNames());
        clickAction("A", DOWN);
        assertEquals(List.of("C", "A", "B", "D"), storedNames());
        clickAction("B", TOP);
        assertEquals(List.of("B", "C", "A", "D"), storedNames());
        clickAction("C", BOTTOM);
        assertEquals(List.of("B", "A", "D", "C"), storedNames());
        // SHOW_HIDE clears A's favourite flag instead of moving it.
        clickAction("A", SHOW_HIDE);
        assertFalse(database().findByName("A").isFavorite);

        ChannelsActivity grid = Robolectric.buildActivity(ChannelsActivity.class,
                TestSupport.clickMenuCard("Channels")).setup().get();
        TestSupport.settle(grid);
        // The grid lists the remaining favourites B, D, C in stored order, and the screen title
        // "Channels" comes last.
        assertEquals(List.of("B", "D", "C", "Channels"), texts(grid.getWindow().getDecorView()));
    }

    /**
     * Indexes into the list built by collectActions, so they follow the order of the clickable
     * icons in the row's view tree.
     */
    private static final int SHOW_HIDE = 0;
    private static final int TOP = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;
    private static final int BOTTOM = 4;

    /** Clicks one of the action icons of the channel's row, in the order the row shows them. */
    private void clickAction(String channel, int action) {
        // Lets the list finish redrawing after the previous move, so the row found belongs to the
        // current order.
        TestSupport.settle(activity);
        View row = TestSupport.findText(activity.getWindow().getDecorView(), channel);
        // Climbs from the name text to the RecyclerView's direct child, which is the whole row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        List<View> actions = new ArrayList<>();
        collectActions(row, actions);
        actions.get(action).performClick();
    }

    /**
     * Depth-first walk. An ImageView with a click listener is collected and not searched further,
     * and images without listeners are skipped.
     */
    private static void collectActions(View view, List<View> actions) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            actions.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectActions(((ViewGroup) view).getChildAt(i), actions);
            }
        }
    }

    private static ChannelDao database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao();
    }
}

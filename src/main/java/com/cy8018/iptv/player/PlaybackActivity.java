/*
 * Plays channels full screen from a list handed over in the intent and keeps the position in that
 * list in mCurrentIndex. Key presses change the index, or the chosen source of the current
 * channel, and then call playChannel. playChannel starts the stream, saves the channel name in the
 * shared preferences and its play time in the database, and fills the on-screen labels. The same
 * ChannelData objects are changed in place when the source changes, and the change is also written
 * to the database by channel name.
 */
package com.cy8018.iptv.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.cy8018.iptv.R;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.database.ScheduleData;
import com.cy8018.iptv.model.ScheduleDisplayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Plays a channel of the "channelList" extra full screen: the "currentChannel" extra when given,
 * else the channel played last, else the first. D-pad up and down switch channel, left and right
 * switch the channel's stream source; both wrap around.
 */
public class PlaybackActivity extends FragmentActivity {

    /**
     * Taken from the intent; switchSource changes lastSource on these objects directly, so the
     * change holds for the rest of this screen's life.
     */
    private ArrayList<ChannelData> mChannelList;
    /**
     * Index into mChannelList of the channel now playing; the wrap-around arithmetic keeps it
     * between 0 and size minus 1.
     */
    private int mCurrentIndex;
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannelList = getIntent().getParcelableArrayListExtra("channelList");
        if (mChannelList == null || mChannelList.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_channel), Toast.LENGTH_LONG).show();
            // Returning here leaves mVideoView null, which is why onStop checks it.
            finish();
            return;
        }
        setContentView(R.layout.activity_playback);
        mVideoView = findViewById(R.id.video_view);

        ChannelData currentChannel = getIntent().getParcelableExtra("currentChannel");
        // An explicit channel takes priority over the saved one; when no name in the list matches,
        // index 0 is used.
        String channelName = currentChannel != null ? currentChannel.name
                : getSharedPref().getString(getString(R.string.last_channel_key), "");
        mCurrentIndex = 0;
        for (int i = 0; i < mChannelList.size(); i++) {
            // Objects.equals allows a null name on either side, and if names repeat, the first
            // match wins.
            if (Objects.equals(mChannelList.get(i).name, channelName)) {
                mCurrentIndex = i;
                break;
            }
        }
        playChannel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mChannelList == null) {
            return super.onKeyDown(keyCode, event);
        }
        int channelCount = mChannelList.size();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Adding channelCount before the modulo keeps the result from going negative: with
                // 5 channels, index 0 gives (0 - 1 + 5) % 5 = 4.
                mCurrentIndex = (mCurrentIndex - 1 + channelCount) % channelCount;
                playChannel();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moving down from the last channel wraps to the first: index 4 of 5 gives 5 % 5 =
                // 0.
                mCurrentIndex = (mCurrentIndex + 1) % channelCount;
                playChannel();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The step's sign picks the direction: -1 for the previous source, +1 for the
                // next.
                switchSource(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switchSource(1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void switchSource(int step) {
        ChannelData channel = mChannelList.get(mCurrentIndex);
        // A channel without URLs has nothing to switch to, and returning here also keeps the
        // modulo below from dividing by zero.
        if (channel.url == null || channel.url.isEmpty()) {
            return;
        }
        int sourceCount = channel.url.size();
        // Wraps the same way as channels: with 3 sources, lastSource 0 and step -1 give (0 - 1 +
        // 3) % 3 = 2.
        channel.lastSource = (channel.lastSource + step + sourceCount) % sourceCount;
        // Stored by channel name, so the next visit to this channel starts on the same source.
        AppDatabase.getInstance(this).channelDao().setLastSource(channel.name, channel.lastSource);
        playChannel();
    }

    private void playChannel() {
        ChannelData channel = mChannelList.get(mCurrentIndex);
        // A null URL list counts as zero sources.
        int sourceCount = channel.url == null ? 0 : channel.url.size();
        // A stored source index past the end falls back to the first source. With no sources it is
        // also set to 0, which the label below shows as 0/0.
        if (channel.lastSource >= sourceCount) {
            channel.lastSource = 0;
        }
        // With no sources the video view keeps what it was showing, but the name, preference and
        // play time below are still updated.
        if (sourceCount > 0) {
            mVideoView.setVideoURI(Uri.parse(channel.url.get(channel.lastSource)));
            mVideoView.start();
        }

        // This saved name is what onCreate falls back to when no currentChannel extra is given.
        getSharedPref().edit().putString(getString(R.string.last_channel_key), channel.name).apply();
        // Play time is written by channel name, the same key as lastSource.
        AppDatabase.getInstance(this).channelDao().setLastPlayTime(channel.name, new Date());

        ((TextView) findViewById(R.id.channel_name)).setText(channel.name);
        ((TextView) findViewById(R.id.source_info)).setText(String.format(Locale.getDefault(), "%s %d/%d",
                getString(R.string.source), sourceCount > 0 ? channel.lastSource + 1 : 0, sourceCount));

        // The guide is found by the channel's tvgId, not by its name.
        ScheduleDisplayInfo info = getScheduleDisplayInfo(channel.tvgId);
        ((TextView) findViewById(R.id.current_program)).setText(formatProgram(info.currentProgramTime, info.currentProgramName));
        ((TextView) findViewById(R.id.next_program)).setText(formatProgram(info.nextProgramTime, info.nextProgramName));
        ((TextView) findViewById(R.id.third_program)).setText(formatProgram(info.thirdProgramTime, info.thirdProgramName));
    }

    /**
     * The first of today's programmes that has not ended yet, and the two after it.
     */
    private ScheduleDisplayInfo getScheduleDisplayInfo(String tvgId) {
        // Fields stay null when fewer programmes remain, and formatProgram turns those into empty
        // lines.
        ScheduleDisplayInfo info = new ScheduleDisplayInfo();
        List<ScheduleData> schedules = AppDatabase.getInstance(this).scheduleDao().getAllByChannelIdToday(tvgId);
        Date now = new Date();
        int first = 0;
        // Skips programmes that ended at or before now; a row without an end time stops the skip
        // and is shown as current. Example: rows ending at 09:00, 10:00 and 11:00, checked at
        // 09:30, leave first = 1.
        while (first < schedules.size() && schedules.get(first).endTime != null
                && !schedules.get(first).endTime.after(now)) {
            first++;
        }
        // Start times are shown as 24-hour hours and minutes in the device's default time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (first < schedules.size()) {
            info.currentProgramName = schedules.get(first).programName;
            info.currentProgramTime = timeFormat.format(schedules.get(first).startTime);
        }
        // The next two programmes are taken by position after the current one, so they follow the
        // order in which the query returns rows.
        if (first + 1 < schedules.size()) {
            info.nextProgramName = schedules.get(first + 1).programName;
            info.nextProgramTime = timeFormat.format(schedules.get(first + 1).startTime);
        }
        if (first + 2 < schedules.size()) {
            info.thirdProgramName = schedules.get(first + 2).programName;
            info.thirdProgramTime = timeFormat.format(schedules.get(first + 2).startTime);
        }
        return info;
    }

    private static String formatProgram(String time, String name) {
        // A missing programme gives an empty line instead of the text "null  null".
        return name == null ? "" : time + "  " + name;
    }

    private SharedPreferences getSharedPref() {
        // Opened by the file name from string resources on every call.
        return getSharedPreferences(getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    @Override
    protected void onStop() {
        // Null when onCreate finished early because there were no channels.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onStop();
    }
}

/*
 * Home screen that shows three menu cards (play, channels, settings) in a three-column grid and
 * keeps a list of favorite channels read from the local database. On create, initChannels uses the
 * channels already stored, or first downloads the list from a configured URL. loadChannels then
 * collects the favorites and their distinct EPG source URLs, and loadSchedules fetches each
 * source's schedule unless rows for tomorrow are already stored. A shared-preference flag that
 * SettingsFragment sets makes onResume rebuild the favorites and schedules. Menu clicks open
 * playback or the channel grid with the favorites list, or open the settings screen.
 */
package com.cy8018.iptv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.cy8018.iptv.R;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.model.Menu;
import com.cy8018.iptv.model.MenuCardPresenterSelector;
import com.cy8018.iptv.player.PlaybackActivity;
import com.cy8018.iptv.util.LoadChannelListTask;
import com.cy8018.iptv.util.LoadScheduleListTask;
import com.cy8018.iptv.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Main entry of the app.
 */
public class MainFragment extends VerticalGridSupportFragment {
    private static final String TAG = "MainFragment";

    private ArrayObjectAdapter mAdapter;
    private ArrayList<ChannelData> mChannelList;
    private ArrayList<String> mTvgList;

    public void showToastMsg(String msg) {
        Toast.makeText(requireActivity().getApplicationContext(),
                msg,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initChannels();
        setupUIElements();
        setupRowAdapter();
        setupEventListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes skip the reload until something
        // sets the flag again.
        if (isReloadNeeded()){
            setNeedReloadFlag(false);
            loadChannels();
            loadSchedules();
        }
    }

    private boolean isReloadNeeded() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
        // A missing key reads as false, so on a fresh install onResume does nothing; initChannels
        // does the first load.
        return sharedPref.getBoolean(getString(R.string.need_reload_key), false);
    }

    private void setNeedReloadFlag(boolean reload) {
        SharedPreferences sharedPref =
                getActivity().getSharedPreferences(
                    getString(R.string.shared_preference_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean(getString(R.string.need_reload_key), reload);
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next isReloadNeeded call already sees it.
        prefEditor.apply();
    }

    // initChannels download channel list from internet when needed
    private void initChannels(){
        // Both branches below end with startEntranceTransition, so the held transition is always
        // released, after a download in the empty-database case.
        prepareEntranceTransition();
        // Any stored channel skips the download; only an empty channel table triggers it.
        if(AppDatabase.getInstance(getActivity()).channelDao().getAll().size() > 0){
            loadChannels();
            loadSchedules();
            startEntranceTransition();
        } else {
            String url = getResources().getString(R.string.channel_list_url);
            // Favorites and schedules are built inside the callback, after the download has
            // finished and its rows have been inserted, so they see the new data.
            new TaskRunner().executeAsync(new LoadChannelListTask(url),
                    (result) -> {
                        // A null or empty download stores nothing; the menu is shown either way.
                        if(result != null && result.size() > 0) {
                            AppDatabase.getInstance(getActivity()).channelDao().insertAll(result);
                            Log.d(TAG, "["+result.size()+"] channels loaded.");
                        }
                        loadChannels();
                        loadSchedules();
                        startEntranceTransition();
                    });
        }
    }

    private void loadSchedules() {
        // mTvgList is null until loadChannels has run once, and it is empty when there are no
        // favorites.
        if(mTvgList != null && mTvgList.size()>0){
            for (String url: mTvgList) {
                loadSchedule(url);
            }
        }
    }

    private void loadChannels(){
        // Fresh lists on every call make a reload replace the previous favorites instead of
        // appending to them.
        mChannelList = new ArrayList<>();
        mTvgList = new ArrayList<>();
        int displayIndex = 0;
        List<ChannelData> channels =
                AppDatabase.getInstance(getActivity()).channelDao().loadAllFavorites();

        for (ChannelData channel:channels) {
            // Every channel here comes from loadAllFavorites, so each is marked favorite and
            // numbered in query order; three favorites get displayIndex 0, 1 and 2.
            channel.isFavorite = true;
            channel.displayIndex = displayIndex++;
            mChannelList.add(channel);
            // This keeps each EPG URL once: five favorites sharing two sources yield two entries,
            // so each source is downloaded only once.
            if (!mTvgList.contains(channel.tvgUrl) ) {
                mTvgList.add(channel.tvgUrl);
            }
        }
    }

    private void loadSchedule(String url){
        // A source counts as cached when it has any rows for tomorrow. Otherwise its old rows are
        // deleted before the new download, so its rows are replaced, not merged.
        if(!(AppDatabase.getInstance(getActivity()).scheduleDao()
                .getTomorrowBySource(url).size() > 0)) {
            AppDatabase.getInstance(getActivity()).scheduleDao()
                    .removeBySource(url);
            // The task receives the current favorites list along with the source URL.
            new TaskRunner().executeAsync(new LoadScheduleListTask(url, mChannelList),
                    (result) -> {
                        if (result != null && result.size() > 0) {
                            AppDatabase.getInstance(getActivity()).scheduleDao()
                                    .insertAll(result);
                            Log.d(TAG, "[" + result.size() + "] programs loaded from EPG:\n [" + url + "]");
                        }
                    });
        } else {
            Log.d(TAG, "EPG ["+url+"] previously cached, skip this time.");
        }
    }

    private void setupUIElements() {
        setTitle(getResources().getString(R.string.app_name));
        showTitle(true);
    }

    private void setupRowAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE);
        // Three columns fit the three menu cards into a single row.
        gridPresenter.setNumberOfColumns(3);
        setGridPresenter(gridPresenter);

        mAdapter = new ArrayObjectAdapter(new MenuCardPresenterSelector(getActivity()));
        createRows();
        setAdapter(mAdapter);
    }

    // Create rows
    private void createRows() {

        Menu playMenu = new Menu();
        // The type numbers are what the click switch dispatches on: 0 opens playback, 1 opens the
        // channel grid, 2 opens settings.
        playMenu.setType(0);
        playMenu.setTitle(getResources().getString(R.string.play));
        playMenu.setLocalImageResource("ic_play");

        Menu channelMenu = new Menu();
        channelMenu.setType(1);
        channelMenu.setTitle(getResources().getString(R.string.channels));
        channelMenu.setLocalImageResource("ic_channels");

        Menu settingsMenu = new Menu();
        settingsMenu.setType(2);
        settingsMenu.setTitle(getResources().getString(R.string.settings));
        settingsMenu.setLocalImageResource("ic_settings");

        // Cards appear in the order they are added.
        mAdapter.add(playMenu);
        mAdapter.add(channelMenu);
        mAdapter.add(settingsMenu);

    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            Intent intent = null;
            // The cast holds because createRows adds only Menu objects; any other type falls to
            // default and leaves intent null, so nothing starts.
            switch (((Menu)item).getType()){
                case 0:
                    intent = new Intent(getActivity().getBaseContext(), PlaybackActivity.class);
                    // mChannelList holds only the favorites, so playback receives just those
                    // channels.
                    intent.putParcelableArrayListExtra("channelList",mChannelList);
                    break;
                case 1:
                    intent = new Intent(getActivity().getBaseContext(), ChannelsActivity.class);
                    intent.putParcelableArrayListExtra("channelList",mChannelList);
                    break;
                case 2:
                    // Settings receives no list; it reads every channel from the database itself.
                    intent = new Intent(getActivity().getBaseContext(), SettingsActivity.class);
                    break;
                default:
            }

            if (intent != null) {
                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity())
                                .toBundle();
                startActivity(intent, bundle);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }

}

/*
 * Shows the channel list handed over in the launching activity's intent as a five-column grid of
 * cards and opens playback for a clicked channel. onCreate reads the list, then setupRowAdapter
 * installs the grid presenter and an empty adapter and holds the entrance transition. It posts
 * createRows to run 100 ms later, which fills the adapter and releases the transition. A click
 * passes the chosen channel and the same full list on to PlaybackActivity.
 */
package com.cy8018.iptv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.model.ChannelCardPresenterSelector;
import com.cy8018.iptv.player.PlaybackActivity;

import java.util.ArrayList;

/**
 *  This fragment displays all channels in a grid.
 */
public class ChannelsFragment extends VerticalGridSupportFragment implements
        OnItemViewSelectedListener, OnItemViewClickedListener {
    private static final String TAG = "ChannelsFragment";

    private static final int COLUMNS = 5;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;

    private ArrayList<ChannelData> mChannelList;

    private ArrayObjectAdapter mAdapter;

    public void showToastMsg(String msg) {
        Toast.makeText(requireActivity().getApplicationContext(),
                msg,
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "channelList" key must match the extra name that the launching screen uses when it
        // puts the list.
        mChannelList = requireActivity().getIntent().getParcelableArrayListExtra("channelList");

        setupUIElements();

        setupRowAdapter();
    }

    private void setupUIElements() {
        setTitle(getResources().getString(R.string.channels));
        showTitle(true);
    }

    private void setupRowAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
        setGridPresenter(gridPresenter);
        mAdapter = new ArrayObjectAdapter(new ChannelCardPresenterSelector(getActivity()));
        setAdapter(mAdapter);

        // The transition held here is released by startEntranceTransition in createRows, so the
        // grid animates in only after the cards exist.
        prepareEntranceTransition();

        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // createRows also runs on that thread once the delay has passed.
        new Handler().postDelayed(this::createRows, 100);
    }

    // Create rows/channels
    private void createRows() {
        // This appends after whatever the adapter already holds; on the first run the size is 0,
        // so the channels fill positions 0 to n-1 in list order.
        mAdapter.addAll(mAdapter.size(),mChannelList);
        startEntranceTransition();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        Intent intent = null;
        // Clicks on items that are not ChannelData leave intent null, so they are ignored.
        if (item instanceof ChannelData) {
            ChannelData channelData = (ChannelData) item;
            intent = new Intent(getActivity().getBaseContext(), PlaybackActivity.class);
            intent.putExtra("currentChannel",channelData);
            // The whole list goes along with the chosen channel, under the same key this fragment
            // reads it from.
            intent.putParcelableArrayListExtra("channelList",mChannelList);
        }
        if (intent != null) {
            Bundle bundle =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity())
                            .toBundle();
            startActivity(intent, bundle);
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
    }
}

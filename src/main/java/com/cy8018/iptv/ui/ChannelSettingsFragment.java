/*
 * Leanback browse screen that lists every stored channel as a media row with five actions:
 * favorite toggle, move to top, up, down and move to bottom. addChannelList reads all channels
 * through channelDao, builds a ChannelItem with its action icons for each, and installs a fresh
 * adapter headed by a ChannelListHeader. onItemClicked writes each change straight to the database
 * and sets a reload flag in shared preferences. For the four move actions it then rebuilds the
 * whole list from the database. Display indices serve as row positions 0 to size-1, and the enable
 * checks and bound checks depend on that.
 */
package com.cy8018.iptv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.cy8018.iptv.R;
import com.cy8018.iptv.database.AppDatabase;
import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.model.ChannelItem;
import com.cy8018.iptv.model.ChannelListHeader;

import java.util.ArrayList;
import java.util.List;

public class ChannelSettingsFragment extends BrowseSupportFragment implements OnItemViewClickedListener {

    /**
     * These ids let onItemClicked tell the five MultiActions apart. The values only need to be
     * distinct.
     */
    private static final int FAVORITE_ACTION_ID = 1;
    private static final int UP_ACTION_ID = 2;
    private static final int DOWN_ACTION_ID = 3;
    private static final int TOP_ACTION_ID = 4;
    private static final int BOTTOM_ACTION_ID = 5;
    private static final String TAG = "ChannelSettingsFragment";

    /**
     * Replaced, not cleared, on each addChannelList call. It holds the header row followed by one
     * ChannelItem per channel.
     */
    private ArrayObjectAdapter mRowsAdapter;

    /**
     * In-memory copy of the channel rows. onItemClicked searches it by display index to find a
     * swap partner, and each addChannelList call replaces it.
     */
    private ArrayList<ChannelItem> channelList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTitle(getResources().getString(R.string.channel_settings));

        // With headers disabled, the browse screen shows the row list alone, without a side header
        // panel.
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);

        showTitle(true);

        // The rows and adapter are built before super.onCreate is called.
        addChannelList();

        super.onCreate(savedInstanceState);

    }

    /**
     * Shows msg as a long toast through the application context. requireActivity throws if the
     * fragment is not attached.
     */
    public void showToastMsg(String msg) {
        Toast.makeText(requireActivity().getApplicationContext() , msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a new adapter on every call. ChannelItem rows use a ChannelPresenter with the
     * settings style, and the single ChannelListHeader row comes first. Each call replaces
     * channelList and mRowsAdapter, which is how the move actions refresh the screen.
     */
    private void addChannelList() {

        mRowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector()
                .addClassPresenterSelector(ChannelItem.class, new ChannelPresenterSelector().setChannelPresenter(new ChannelPresenter(getActivity(), R.style.ChannelItemInSettings)))
                .addClassPresenter(ChannelListHeader.class, new ChannelListHeaderPresenter()));

        channelList = new ArrayList<>();

        mRowsAdapter.add(new ChannelListHeader());

        // Rows follow the order getAll returns. displayIndex is copied onto each item but is not
        // used to sort here.
        List<ChannelData> channelDataList = AppDatabase.getInstance(getActivity()).channelDao().getAll();
        for (ChannelData channelData : channelDataList) {
            ChannelItem channelItem = new ChannelItem();
            channelItem.setId(channelData.id);
            channelItem.setFavorite(channelData.isFavorite);
            channelItem.setName(channelData.name);
            channelItem.setCategory(channelData.category);
            channelItem.setCountry(channelData.country);
            channelItem.setLanguage(channelData.language);
            channelItem.setLogo(channelData.logo);
            channelItem.setDisplayIndex(channelData.displayIndex);

            // The slot order fixes where each action appears: 0 favorite, 1 top, 2 up, 3 down, 4
            // bottom. ChannelPresenter expects the favorite action in slot 0.
            MultiActionsProvider.MultiAction[] mediaRowActions = new MultiActionsProvider.MultiAction[5];
            MultiActionsProvider.MultiAction action = new MultiActionsProvider.MultiAction(FAVORITE_ACTION_ID);
            // Index 0 shows ic_eye_off and index 1 shows ic_eye. A favorite channel selects
            // ic_eye.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = getResources()
                    .getDrawable(R.drawable.ic_eye_off,
                            getActivity().getTheme());
            drawables[1] = getResources()
                    .getDrawable(R.drawable.ic_eye,
                            getActivity().getTheme());
            if (channelItem.getFavorite()) {
                action.setIndex(1);
            } else {
                action.setIndex(0);
            }
            action.setDrawables(drawables);
            mediaRowActions[0] = action;

            action = new MultiActionsProvider.MultiAction(TOP_ACTION_ID);
            drawables = new Drawable[2];
            drawables[0] = getResources()
                    .getDrawable(R.drawable.ic_top,
                            getActivity().getTheme());
            drawables[1] = getResources()
                    .getDrawable(R.drawable.ic_top_disable   ,
                            getActivity().getTheme());
            // For top and up, index 0 is the enabled icon and index 1 the disabled one. Only
            // displayIndex 0 gets the disabled icons.
            if (channelItem.getDisplayIndex() > 0) {
                action.setIndex(0);
            } else {
                action.setIndex(1);
            }
            action.setDrawables(drawables);
            mediaRowActions[1] = action;

            action = new MultiActionsProvider.MultiAction(UP_ACTION_ID);
            drawables = new Drawable[2];
            drawables[0] = getResources()
                    .getDrawable(R.drawable.ic_baseline_arrow_upward_24,
                            getActivity().getTheme());
            drawables[1] = getResources()
                    .getDrawable(R.drawable.ic_baseline_arrow_upward_disable_24,
                            getActivity().getTheme());
            if (channelItem.getDisplayIndex() > 0) {
                action.setIndex(0);
            } else {
                action.setIndex(1);
            }
            action.setDrawables(drawables);
            mediaRowActions[2] = action;

            action = new MultiActionsProvider.MultiAction(DOWN_ACTION_ID);
            drawables = new Drawable[2];
            drawables[0] = getResources()
                    .getDrawable(R.drawable.ic_baseline_arrow_downward_24,
                            getActivity().getTheme());
            drawables[1] = getResources()
                    .getDrawable(R.drawable.ic_baseline_arrow_downward_disable_24,
                            getActivity().getTheme());
            // With 5 channels the last position is 4, so only the channel at displayIndex 4 gets
            // the disabled down and bottom icons.
            if (channelItem.getDisplayIndex() == (channelDataList.size() - 1)) {
                action.setIndex(1);
            } else {
                action.setIndex(0);
            }
            action.setDrawables(drawables);
            mediaRowActions[3] = action;

            action = new MultiActionsProvider.MultiAction(BOTTOM_ACTION_ID);
            drawables = new Drawable[2];
            drawables[0] = getResources()
                    .getDrawable(R.drawable.ic_bottom,
                            getActivity().getTheme());
            drawables[1] = getResources()
                    .getDrawable(R.drawable.ic_bottom_disable,
                            getActivity().getTheme());
            if (channelItem.getDisplayIndex() == (channelDataList.size() - 1)) {
                action.setIndex(1);
            } else {
                action.setIndex(0);
            }
            action.setDrawables(drawables);
            mediaRowActions[4] = action;

            channelItem.setMediaRowActions(mediaRowActions);

            channelList.add(channelItem);
        }

        // Channel rows are appended after the header, which sits at position 0.
        mRowsAdapter.addAll(mRowsAdapter.size(), channelList);

        setAdapter(mRowsAdapter);

        // The fragment handles row clicks itself through onItemClicked.
        setOnItemViewClickedListener(this);

    }

    /**
     * Acts only on a click on a MultiAction inside a ChannelItem row; other clicks, such as one on
     * the header, do nothing. The row view holder is cast to
     * AbstractMediaItemPresenter.ViewHolder, the holder type of ChannelPresenter's base class.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        if (row instanceof ChannelItem) {
            ChannelItem channelItem = (ChannelItem) row;
            AbstractMediaItemPresenter.ViewHolder viewHolder = (AbstractMediaItemPresenter.ViewHolder) rowViewHolder;

            if (item instanceof MultiActionsProvider.MultiAction) {
                MultiActionsProvider.MultiAction action = (MultiActionsProvider.MultiAction) item;
                if (action.getId() == FAVORITE_ACTION_ID) {
                    // incrementIndex moves the icon to its other drawable before the flag is
                    // toggled.
                    action.incrementIndex();
                    if (channelItem.getFavorite()) {
                        channelItem.setFavorite(false);
                    }
                    else {
                        channelItem.setFavorite(true);
                    }
                    // The database row is updated by channel name, not by id.
                    if (channelItem.getFavorite()) {
                        AppDatabase.getInstance(getActivity()).channelDao().addToFavorites(channelItem.getName());
                    } else {
                        AppDatabase.getInstance(getActivity()).channelDao().removeFromFavorites(channelItem.getName());
                    }
                    // Records the change in shared preferences under need_reload_key.
                    setNeedReloadFlag(true);
                    viewHolder.notifyDetailsChanged();
                    viewHolder.notifyActionChanged(action);
                } else if (action.getId() == UP_ACTION_ID) {
                    action.incrementIndex();
                    // Example: a channel at displayIndex 3 swaps with the channel at 2. Both new
                    // positions are written to the database, and then the list is rebuilt.
                    int displayIndex = channelItem.getDisplayIndex();
                    int swapIndex = displayIndex - 1;
                    if (displayIndex > 0) {
                        ChannelItem swapItem = null;
                        // Linear search for the neighbor at swapIndex. The code expects such a
                        // neighbor to exist for every position above 0.
                        for (ChannelItem item1 : channelList) {
                            if (item1.getDisplayIndex() == swapIndex) {
                                swapItem = item1;
                                break;
                            }
                        }
                        channelItem.setDisplayIndex(swapIndex);
                        swapItem.setDisplayIndex(displayIndex);

                        AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(channelItem.getId(), swapIndex);
                        AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(swapItem.getId(), displayIndex);

                        setNeedReloadFlag(true);
                        viewHolder.notifyDetailsChanged();
                        viewHolder.notifyActionChanged(action);

                        addChannelList();
                    }
                } else if (action.getId() == DOWN_ACTION_ID) {
                    action.incrementIndex();
                    int displayIndex = channelItem.getDisplayIndex();
                    int swapIndex = displayIndex + 1;
                    // swapIndex must stay below the channel count, so the channel in the last
                    // position cannot move down.
                    if (swapIndex < channelList.size()) {
                        ChannelItem swapItem = null;
                        for (ChannelItem item1 : channelList) {
                            if (item1.getDisplayIndex() == swapIndex) {
                                swapItem = item1;
                                break;
                            }
                        }
                        channelItem.setDisplayIndex(swapIndex);
                        swapItem.setDisplayIndex(displayIndex);

                        AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(channelItem.getId(), swapIndex);
                        AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(swapItem.getId(), displayIndex);

                        setNeedReloadFlag(true);
                        viewHolder.notifyDetailsChanged();
                        viewHolder.notifyActionChanged(action);

                        addChannelList();
                    }
                } else if (action.getId() == BOTTOM_ACTION_ID) {
                    action.incrementIndex();
                    // Example with 5 channels: a channel at displayIndex 1 goes to 4, and the
                    // channels at 2, 3 and 4 become 1, 2 and 3. The in-memory items are not
                    // changed, because addChannelList reloads them from the database.
                    int displayIndex = channelItem.getDisplayIndex();
                    if (displayIndex < channelList.size() - 1) {
                        // Move the channel to the bottom
                        AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(channelItem.getId(), channelList.size() - 1);
                        // Shift the channels after it up by one
                        for (ChannelItem item1 : channelList) {
                            // The moving channel is skipped, since its index equals displayIndex
                            // rather than exceeding it. The loop reads the old indices because
                            // channelList has not been updated.
                            if (item1.getDisplayIndex() > displayIndex) {
                                AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(item1.getId(), item1.getDisplayIndex() - 1);
                            }
                        }
                        setNeedReloadFlag(true);
                        viewHolder.notifyDetailsChanged();
                        viewHolder.notifyActionChanged(action);

                        addChannelList();
                    }
                } else if (action.getId() == TOP_ACTION_ID) {
                    action.incrementIndex();
                    // Example: a channel at displayIndex 3 goes to 0, and the channels at 0, 1 and
                    // 2 become 1, 2 and 3.
                    int displayIndex = channelItem.getDisplayIndex();
                    if (displayIndex > 0) {
                        // Move the channel to the top
                        AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(channelItem.getId(), 0);
                        // Shift the channels before it down by one
                        for (ChannelItem item1 : channelList) {
                            // The strict less-than excludes the moving channel itself.
                            if (item1.getDisplayIndex() < displayIndex) {
                                AppDatabase.getInstance(getActivity()).channelDao().setDisplayIndex(item1.getId(), item1.getDisplayIndex() + 1);
                            }
                        }

                        setNeedReloadFlag(true);
                        viewHolder.notifyDetailsChanged();
                        viewHolder.notifyActionChanged(action);

                        addChannelList();
                    }
                }
            }

        }
    }

    /**
     * Writes the flag into the app's private preferences file. apply() saves asynchronously, so
     * the method returns before the disk write completes.
     */
    private void setNeedReloadFlag(boolean reload) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.shared_preference_name),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.need_reload_key),reload);
        editor.apply();
    }

    /**
     * Returns the one presenter stored by setChannelPresenter for any item. The setter returns
     * this so it can be chained where the adapter is built.
     */
    static class ChannelPresenterSelector extends PresenterSelector {

        Presenter mPresenter;

        public ChannelPresenterSelector setChannelPresenter(Presenter presenter){
            mPresenter = presenter;
            return this;
        }

        @Override
        public Presenter[] getPresenters() {
            return new Presenter[]{mPresenter};
        }

        @Override
        public Presenter getPresenter(Object item) {
            return mPresenter;
        }
    }


    static class ChannelPresenter extends AbstractMediaItemPresenter {

        ChannelPresenter() {

        }

        /**
         * context is not used. themeResId goes to the base presenter, and each row gets a
         * separator.
         */
        ChannelPresenter(Context context, int themeResId) {
            super(themeResId);
            setHasMediaRowSeparator(true);
        }

        @Override
        protected void onBindMediaDetails(ViewHolder vh, Object item) {
            ChannelItem channelItem = (ChannelItem) item;
            vh.getMediaItemNameView().setText(channelItem.getName());
            vh.getMediaItemNameView().setTextAppearance(vh.view.getContext(),R.style.MediaItemTextStyle);
            vh.getMediaItemDurationView().setText("");
            vh.getMediaItemDurationView().setTextAppearance(vh.view.getContext(),R.style.MediaItemDurationStyle);
            MultiActionsProvider.MultiAction action = vh.getMediaItemRowActions()[0];
            if (channelItem.getFavorite()) {
                action.setIndex(1);
            } else {
                action.setIndex(0);
            }
        }
    }

    static class ChannelListHeaderPresenter extends AbstractMediaListHeaderPresenter {

        @Override
        protected void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
            vh.getHeaderView().setText(vh.view.getResources().getString(R.string.channel_list));
            // setTextAppearance(int) exists only from API 23 (M), so older devices keep the
            // default header text style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vh.getHeaderView().setTextAppearance(R.style.ChannelListHeaderStyle);
            }
        }

    }

}

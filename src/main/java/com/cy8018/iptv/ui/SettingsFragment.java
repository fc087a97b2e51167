/*
 * Settings screen that lists every stored channel as a media row with a favorite toggle, followed
 * by a row that wipes the local channel and schedule data and ends the process. addChannelList
 * builds a header and one row per database channel, each with a single favorite action. It then
 * appends the reset row, which carries a delete action, and registers this fragment as the click
 * listener. A favorite toggle updates the database by channel name and sets the shared reload flag
 * that MainFragment checks on resume. A reset clears both tables, sets the same flag, shows a
 * message and exits two seconds later. ChannelPresenter binds each row's name, description and
 * heart icon.
 */
package com.cy8018.iptv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import com.cy8018.iptv.util.ChannelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingsFragment extends BrowseSupportFragment implements OnItemViewClickedListener {

    private static final String TAG = "SettingsFragment";
    private static final int FAVORITE_ACTION_ID = 1;
    private static final int RESET_ACTION_ID = 2;

    private ArrayObjectAdapter mRowsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.showTitle(true);
        this.setTitle(getResources().getString(R.string.settings));
        // With headers disabled, only the single list of rows is shown, without a side header
        // panel.
        this.setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);
        this.setHeadersTransitionOnBackEnabled(false);

        addChannelList();

        super.onCreate(savedInstanceState);

    }

    public void showToastMsg(String msg) {
        Toast.makeText(requireActivity().getApplicationContext(),
                msg,
                Toast.LENGTH_LONG).show();
    }

    private void addChannelList() {
        // Items are routed by class: ChannelItem rows go through ChannelPresenterSelector to the
        // themed ChannelPresenter, and the header item goes to ChannelListHeaderPresenter.
        mRowsAdapter = new ArrayObjectAdapter(new ClassPresenterSelector()
                .addClassPresenterSelector(ChannelItem.class, new ChannelPresenterSelector()
                        .setChannelPresenter(new ChannelPresenter(getActivity(),R.style.ChannelItemInSettings)))
                .addClassPresenter(ChannelListHeader.class, new ChannelListHeaderPresenter()));

        // The header takes position 0, so channel rows start at position 1.
        mRowsAdapter.add(new ChannelListHeader());

        ArrayList<ChannelItem> channelItems = new ArrayList<>();
        List<ChannelData> channelList =
                AppDatabase.getInstance(getActivity()).channelDao().getAll();

        for (ChannelData channel:channelList) {

            ChannelItem item = new ChannelItem();
            item.setFavorite(channel.isFavorite);
            item.setName(channel.name);
            item.setCategory(channel.category);
            item.setCountry(channel.country);
            item.setLanguage(channel.language);
            item.setLogo(channel.logo);
            // Each database row is copied into a ChannelItem view model; clicks later identify the
            // channel only by its name.
            item.setDisplayIndex(channel.displayIndex);

            // Every row gets exactly one action, which is the one ChannelPresenter reads at index
            // 0 when binding.
            MultiActionsProvider.MultiAction[] mediaRowActions = new MultiActionsProvider.MultiAction[1];
            MultiActionsProvider.MultiAction action = new MultiActionsProvider.MultiAction(FAVORITE_ACTION_ID);
            // Below Lollipop the array stays empty, so the action has no icons to show.
            Drawable[] actionDrawables = new Drawable[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Drawable order defines the index meaning: 0 is the outlined heart (not favorite)
                // and 1 is the filled heart (favorite).
                actionDrawables = new Drawable[]{
                        getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24, getActivity().getTheme()),
                        getResources().getDrawable(R.drawable.ic_baseline_favorite_24, getActivity().getTheme())
                };
            }
            action.setDrawables(actionDrawables);
            // The starting index mirrors the stored favorite state, so a favorite channel opens
            // with the filled heart.
            if (item.getFavorite()) {
                action.setIndex(1);
            } else {
                action.setIndex(0);
            }

            mediaRowActions[0] = action;
            item.setMediaRowActions(mediaRowActions);
            channelItems.add(item);
        }

        // Channel rows are appended after the header, in the order the database returned them.
        mRowsAdapter.addAll(mRowsAdapter.size(),channelItems);

        //add reset option
        ChannelItem resetItem = new ChannelItem();
        // As a non-favorite, the reset row's action keeps index 0, which is its single delete
        // icon.
        resetItem.setFavorite(false);
        // This name is also the row's marker: onItemClicked and onBindMediaDetails recognise the
        // reset row by comparing names with this same string.
        resetItem.setName(getResources().getString(R.string.reset_channel_list));
        MultiActionsProvider.MultiAction[] mediaRowActions = new MultiActionsProvider.MultiAction[1];
        MultiActionsProvider.MultiAction action = new MultiActionsProvider.MultiAction(RESET_ACTION_ID);
        Drawable[] actionDrawables = new Drawable[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionDrawables = new Drawable[]{
                    getResources().getDrawable(R.drawable.ic_baseline_delete_forever_24, getActivity().getTheme())
            };
        }
        action.setDrawables(actionDrawables);
        if (resetItem.getFavorite()) {
            action.setIndex(1);
        } else {
            action.setIndex(0);
        }

        mediaRowActions[0] = action;
        resetItem.setMediaRowActions(mediaRowActions);

        // Added last, the reset row always sits after every channel.
        mRowsAdapter.add(mRowsAdapter.size(),resetItem);

        setAdapter(mRowsAdapter);

        //handle item clicked
        setOnItemViewClickedListener(this);
    }

    // Override OnItemViewClickedListener
    @Override
    public void onItemClicked(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row) {
        // The header is not a ChannelItem, so clicks on it fall through and do nothing.
        if (row instanceof ChannelItem) {
            ChannelItem channelItem = (ChannelItem) row;
            AbstractMediaItemPresenter.ViewHolder mediaItemRowViewHolder =
                    (AbstractMediaItemPresenter.ViewHolder) rowViewHolder;
            // item is the MultiAction when its icon was clicked, and null when the row body itself
            // was clicked.
            if(item instanceof MultiActionsProvider.MultiAction) {
                MultiActionsProvider.MultiAction action = (MultiActionsProvider.MultiAction) item;
                if (action.getId() == FAVORITE_ACTION_ID) {
                    // incrementIndex cycles through the action's drawables, so with two icons 0
                    // becomes 1 and 1 becomes 0, matching the flipped favorite flag.
                    action.incrementIndex();
                    channelItem.setFavorite(!channelItem.getFavorite());

                    if (channelItem.getFavorite()) {
                        // Favorites are added or removed by channel name.
                        AppDatabase.getInstance(getActivity()).channelDao().addToFavorites(channelItem.getName());
                    } else {
                        AppDatabase.getInstance(getActivity()).channelDao().removeFromFavorites(channelItem.getName());
                    }

                    // The flag makes MainFragment.onResume rebuild its favorites and schedules
                    // when the user returns there.
                    setNeedReloadFlag(true);

                    // Both calls are needed: the first redraws the row text, the second redraws
                    // the action icon with its new index.
                    mediaItemRowViewHolder.notifyDetailsChanged();
                    mediaItemRowViewHolder.notifyActionChanged(action);
                } else if (action.getId() == RESET_ACTION_ID) {
                    //reset local channel list
                    AppDatabase.getInstance(getActivity()).channelDao().removeAll();
                    // Schedules are cleared as well, so no rows remain tied to the deleted
                    // channels.
                    AppDatabase.getInstance(getActivity()).scheduleDao().removeAll();
                    setNeedReloadFlag(true);
                    String resetMessage = requireActivity().getApplicationContext().getResources()
                            .getString(R.string.reset_message);
                    Log.d(TAG, resetMessage);
                    showToastMsg(resetMessage);
                    Handler h = new Handler(Looper.getMainLooper());
                    // The two-second delay keeps the toast on screen before the process ends.
                    h.postDelayed(this::exitApp, 2000);
                }
            } else if (item == null) {
                // A click on the reset row's body runs the same reset as a click on its delete
                // icon.
                if(Objects.equals(channelItem.getName(),requireActivity().getApplicationContext()
                        .getResources().getString(R.string.reset_channel_list))){

                    AppDatabase.getInstance(getActivity()).channelDao().removeAll();
                    AppDatabase.getInstance(getActivity()).scheduleDao().removeAll();
                    setNeedReloadFlag(true);
                    String resetMessage = requireActivity().getApplicationContext().getResources()
                            .getString(R.string.reset_message);
                    Log.d(TAG, resetMessage);
                    showToastMsg(resetMessage);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(this::exitApp, 2000);

                } else {
                    // A click on a channel's body toggles the favorite through the row's action,
                    // with the same effect as clicking the heart.
                    for (MultiActionsProvider.MultiAction action :
                            mediaItemRowViewHolder.getMediaItemRowActions()) {
                        if (action.getId() == FAVORITE_ACTION_ID) {
                            action.incrementIndex();
                            channelItem.setFavorite(!channelItem.getFavorite());

                            if (channelItem.getFavorite()) {
                                AppDatabase.getInstance(getActivity()).channelDao()
                                        .addToFavorites(channelItem.getName());
                            } else {
                                AppDatabase.getInstance(getActivity()).channelDao()
                                        .removeFromFavorites(channelItem.getName());
                            }

                            setNeedReloadFlag(true);
                            mediaItemRowViewHolder.notifyDetailsChanged();
                            mediaItemRowViewHolder.notifyActionChanged(action);
                        }
                    }
                }
            }
        }
    }

    public void exitApp() {
        // Ending the process means the next launch finds an empty channel table, so MainFragment
        // downloads the channel list again.
        System.exit(0);
    }

    private void setNeedReloadFlag(boolean reload) {
        SharedPreferences sharedPref =
                getActivity().getSharedPreferences(
                        getString(R.string.shared_preference_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean(getString(R.string.need_reload_key), reload);
        prefEditor.apply();
    }

    /**
     * The header text comes from a string resource; the style is applied only on API 23 and above,
     * where setTextAppearance without a context exists.
     */
    static class ChannelListHeaderPresenter extends AbstractMediaListHeaderPresenter {
        @Override
        protected void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
            vh.getHeaderView().setText(vh.view.getResources().getString(R.string.channel_list));
            // Set TextAppearance only available in API level >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vh.getHeaderView().setTextAppearance(R.style.ChannelListHeaderStyle);
            }
        }
    }

    /**
     * Every item gets the same presenter, which is set once by setChannelPresenter before the
     * adapter uses the selector.
     */
    static class ChannelPresenterSelector extends PresenterSelector {

        Presenter mPresenter;

        public ChannelPresenterSelector setChannelPresenter(Presenter presenter) {
            mPresenter = presenter;
            return this;
        }

        @Override
        public Presenter[] getPresenters() {
            return new Presenter[] {
                    mPresenter
            };
        }

        @Override
        public Presenter getPresenter(Object item) {
            return mPresenter;
        }
    }

    static class ChannelPresenter extends AbstractMediaItemPresenter{

        ChannelPresenter(){

        }

        /**
         * The theme is passed to the base presenter to style the rows, and a separator is drawn
         * between rows.
         */
        ChannelPresenter(Context context, int theme){
            super(theme);
            setHasMediaRowSeparator(true);
        }
        
        @Override
        protected void onBindMediaDetails(ViewHolder vh, Object item) {
            ChannelItem channelItem = (ChannelItem) item;
            vh.getMediaItemNameView().setText(channelItem.getName());

            // The reset row gets its own text style and an empty description line; all other rows
            // show the description that ChannelUtil builds.
            if(Objects.equals(channelItem.getName(),vh.view.getContext().getResources()
                        .getString(R.string.reset_channel_list))) {
                vh.getMediaItemNameView().setTextAppearance(vh.view.getContext(),R.style.ResetItemTextStyle);
                vh.getMediaItemDurationView().setText("");
            } else {

                vh.getMediaItemNameView().setTextAppearance(vh.view.getContext(),R.style.MediaItemTextStyle);
                vh.getMediaItemDurationView().setText(ChannelUtil.getChannelDescription(vh.view.getContext(),channelItem));
                vh.getMediaItemDurationView().setTextAppearance(
                        vh.view.getContext(),R.style.MediaItemDurationStyle);
            }

            // Every row built in addChannelList carries exactly one action, so index 0 is that
            // row's favorite or delete action.
            MultiActionsProvider.MultiAction[] mediaRowActions = vh.getMediaItemRowActions();

            MultiActionsProvider.MultiAction favoriteAction = mediaRowActions[0];

            // The index is set again from the item's favorite flag on each bind, so a reused row
            // view shows the right heart for its channel.
            if (channelItem.getFavorite()) {
                favoriteAction.setIndex(1);
            } else {
                favoriteAction.setIndex(0);
            }
        }
    }

}

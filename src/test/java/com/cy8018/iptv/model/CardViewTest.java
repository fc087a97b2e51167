/*
 * Checks that card views fill their title and image from a Card, both when bound through a
 * presenter and when updated directly. An anonymous AbstractCardPresenter subclass creates a
 * MenuCardView and hands binding to updateUi, so the test follows the path from onCreateViewHolder
 * and onBindViewHolder to the view. A ChannelCardView then gets the same Card with its image
 * resource name cleared.
 */
package com.cy8018.iptv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardViewTest {

    @Test
    public void cardPresenterBindsCardsThroughUpdateUi() {
        // Built and taken through setup so the card views are created with a live activity
        // context.
        Context context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AbstractCardPresenter<MenuCardView> presenter = new AbstractCardPresenter<MenuCardView>(context) {
            @Override
            protected MenuCardView onCreateView() {
                return new MenuCardView(getContext());
            }

            @Override
            public void onBindViewHolder(Card card, MenuCardView cardView) {
                cardView.updateUi(card);
            }
        };
        Card card = new Card();
        card.setTitle("Play");
        card.setLocalImageResourceName("ic_play");
        // The FrameLayout only serves as the parent argument; the holder's view is the
        // MenuCardView made by onCreateView.
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(context));
        // This is Presenter's generic bind; the assertions below pass only if it reaches the
        // override that calls updateUi.
        presenter.onBindViewHolder(holder, card);

        MenuCardView menuCard = (MenuCardView) holder.view;
        assertEquals("Play", menuCard.getTitleView().getText().toString());
        // A local image resource name ends up in the image view as a RoundedBitmapDrawable.
        assertTrue(menuCard.getImageView().getDrawable() instanceof RoundedBitmapDrawable);

        ChannelCardView channelCard = new ChannelCardView(context);
        card.setTitle("News");
        // With the resource name cleared and no other image on the card, the channel card's image
        // view stays empty.
        card.setLocalImageResourceName(null);
        channelCard.updateUi(card);
        assertEquals("News", channelCard.getTitleView().getText().toString());
        assertNull(channelCard.getImageView().getDrawable());
    }
}

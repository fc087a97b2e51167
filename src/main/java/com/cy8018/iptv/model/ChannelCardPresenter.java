/*
 * Builds and fills leanback cards for ChannelData items. onCreateViewHolder loads the two
 * background colours and the fallback image, then makes a ChannelCardView whose setSelected
 * repaints the background. onBindViewHolder sets the title, image size and a Glide-loaded logo,
 * and onUnbindViewHolder clears the image before the view is reused.
 */
package com.cy8018.iptv.model;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.cy8018.iptv.R;
import com.cy8018.iptv.database.ChannelData;

public class ChannelCardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * Pixel sizes for the image view; with 40 padding on every side, a 300 by 220 view leaves a
     * 220 by 140 area for the logo.
     */
    private static int CARD_WIDTH = 300;
    private static int CARD_HEIGHT = 220;
    private static int IMAGE_PADDING = 40;
    private static int TITLE_TEXT_SIZE = 24;

    /**
     * Static, so every presenter instance shares these, and each onCreateViewHolder call reloads
     * them from the parent's context.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Paints the card and its container child with the same colour, picked by the selected flag.
     */
    private static void updateCardBackgroundColor(ChannelCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.container).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.tv);

        ChannelCardView cardView = new ChannelCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // Repaints before delegating, so the background follows every selection change the
                // framework makes.
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        ((TextView) cardView.findViewById(R.id.title_text)).setTextSize(TITLE_TEXT_SIZE);
        cardView.findViewById(R.id.title_text).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ChannelData channelData = (ChannelData) item;
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);

        Log.d(TAG, "onBindViewHolder");
        // With a null url nothing on the card is set; only a card with a url gets its name, sizing
        // and logo.
        if (null != channelData.url) {
            cardView.getTitleView().setText(channelData.name);
            cardView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
            cardView.getImageView().setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);
            cardView.getImageView().getLayoutParams().height = CARD_HEIGHT;
            cardView.getImageView().getLayoutParams().width = CARD_WIDTH;
            // Re-setting the mutated layout params requests a new layout so the changed width and
            // height take effect.
            cardView.getImageView().setLayoutParams(cardView.getImageView().getLayoutParams());
            // Glide decodes the logo as a bitmap, scales it to fit inside the view and shows the
            // default tv drawable if loading fails.
            Glide.with(viewHolder.view.getContext())
                    .asBitmap()
                    .load(channelData.logo)
                    .centerInside()
                    .error(mDefaultCardImage)
                    .into(cardView.getImageView());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        // Clears the image so a recycled card does not show the previous channel's logo while a
        // new one loads.
        cardView.setImage(null);
    }
}

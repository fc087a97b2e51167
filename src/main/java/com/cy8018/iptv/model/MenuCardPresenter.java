/*
 * Builds and fills leanback cards for Menu items. onCreateViewHolder loads the shared background
 * colours and a fallback drawable, then creates a MenuCardView whose setSelected repaints the
 * background. onBindViewHolder sets the title and image size and loads a drawable looked up by
 * name, and onUnbindViewHolder clears the image so the view can be reused.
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

public class MenuCardPresenter extends Presenter {
    private static final String TAG = "MenuCardPresenter";

    /**
     * With 30 padding on the sides and bottom and 60 on top, the 360 by 320 image view leaves a
     * 300 by 230 area for the icon.
     */
    private static int CARD_WIDTH = 360;
    private static int CARD_HEIGHT = 320;
    private static int IMAGE_PADDING = 30;

    private static int TITLE_TEXT_SIZE = 30;

    /**
     * Static, reloaded from the parent's context on each onCreateViewHolder call, so all instances
     * share the latest values.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Applies one colour, picked by the selected flag, to both the card and its container child.
     */
    private static void updateCardBackgroundColor(MenuCardView view, boolean selected) {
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

        MenuCardView cardView = new MenuCardView(parent.getContext()) {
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

        Menu menu = (Menu) item;

        MenuCardView cardView = (MenuCardView) viewHolder.view;
        cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);

        Log.d(TAG, "onBindViewHolder");
        cardView.getTitleView().setText(menu.getTitle());
        cardView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Top padding is doubled to 60, which pushes the icon down inside the image view.
        cardView.getImageView().setPadding(IMAGE_PADDING, IMAGE_PADDING * 2, IMAGE_PADDING, IMAGE_PADDING);
        cardView.getImageView().getLayoutParams().height = CARD_HEIGHT;
        cardView.getImageView().getLayoutParams().width = CARD_WIDTH;
        // Re-setting the mutated layout params requests a layout so the new size takes effect.
        cardView.getImageView().setLayoutParams(cardView.getImageView().getLayoutParams());
        if (null != menu.getLocalImageResource()) {
            // Looks the name up as a drawable in the app's own package; getIdentifier returns 0
            // when no such resource exists.
            int res = cardView.getContext().getResources().getIdentifier
                    (menu.getLocalImageResource(), "drawable", cardView.getContext().getPackageName());

            Glide.with(cardView.getContext())
                    .asBitmap()
                    .load(res)
                    .into(cardView.getImageView());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        MenuCardView cardView = (MenuCardView) viewHolder.view;
        // Clears the image so a recycled card does not keep the previous menu icon.
        cardView.setImage(null);
    }
}

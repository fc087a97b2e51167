/*
 * Leanback card view for channels that inflates the channel_card layout into itself and exposes
 * its title_text and main_image children. A presenter can fill them directly through the getters,
 * or updateUi can apply a Card's title and local image with rounded corners.
 */
package com.cy8018.iptv.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.leanback.widget.BaseCardView;

import com.cy8018.iptv.R;

public class ChannelCardView extends BaseCardView {

    public ChannelCardView(Context context){
        // (Context context, default AttributeSet, defStyle)
        super(context, null, R.style.ChannelCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.channel_card, this);
        setFocusable(true);
    }

    public void updateUi(Card card) {
        TextView titleTextView = findViewById(R.id.title_text);
        ImageView cardImageView = findViewById(R.id.main_image);

        titleTextView.setText(card.getTitle());

        // The image is set only when a local resource name exists; otherwise the image view keeps
        // what it already shows.
        if (null != card.getLocalImageResourceName()) {
            int imageResourceId = card.getLocalImageResourceId(getContext());
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), imageResourceId);
            // round corner
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
            roundedBitmapDrawable.setAntiAlias(true);
            // Half the larger side as radius: a square bitmap becomes a circle, and a 200 by 100
            // bitmap gets a radius of 100.
            float radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f;
            roundedBitmapDrawable.setCornerRadius(radius);
            cardImageView.setImageDrawable(roundedBitmapDrawable);
        }
    }

    public TextView getTitleView() {
        return findViewById(R.id.title_text);
    }

    public ImageView getImageView() {
        return findViewById(R.id.main_image);
    }

    /**
     * Passing null clears the image; the presenter does this on unbind.
     */
    public void setImage(Drawable drawable) {
        ((ImageView) findViewById(R.id.main_image)).setImageDrawable(drawable);
    }
}

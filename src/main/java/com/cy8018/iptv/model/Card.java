/*
 * Holds a card's title and the name of its drawable. getLocalImageResourceId turns that name into
 * a resource id by looking it up among this package's drawables. It uses Resources.getIdentifier
 * on every call, so nothing is cached and a later rename of the drawable shows up at once.
 */
package com.cy8018.iptv.model;

import android.content.Context;

/**
 * A card with a title and an optional local drawable, named by localImageResourceName.
 */
public class Card {
    private String title;
    private String localImageResourceName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalImageResourceName() {
        return localImageResourceName;
    }

    public void setLocalImageResourceName(String localImageResourceName) {
        this.localImageResourceName = localImageResourceName;
    }

    /**
     * Returns 0 when the package has no drawable of that name.
     */
    public int getLocalImageResourceId(Context context) {
        return context.getResources().getIdentifier(localImageResourceName, "drawable",
                context.getPackageName());
    }
}

/*
 * Holds a channel's descriptive fields, list position and favourite flag, together with the
 * actions that a Leanback row offers. The action array is kept exactly as given, and getActions
 * returns null until setMediaRowActions has been called.
 */
package com.cy8018.iptv.model;

import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Row;

// data model of a channel row in the settings lists, with its row actions; Row holds its id
public class ChannelItem extends Row implements MultiActionsProvider {
    private String name;
    private String category;
    private String country;
    private String language;
    private String logo;
    private int displayIndex;
    private boolean favorite;
    private MultiAction[] mMediaRowActions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setMediaRowActions(MultiAction[] mediaRowActions) {
        mMediaRowActions = mediaRowActions;
    }

    /**
     * Leanback asks the row for its actions through MultiActionsProvider. This returns the array
     * that was set last, not a copy, so changes made to that array show in the row.
     */
    @Override
    public MultiAction[] getActions() {
        return mMediaRowActions;
    }
}

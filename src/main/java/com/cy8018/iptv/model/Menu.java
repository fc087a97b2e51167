/*
 * A plain holder with no logic for one main-menu card: a numeric type, a title and a drawable
 * name. Its fields start as 0 and null until they are set.
 */
package com.cy8018.iptv.model;

/**
 * A card of the main menu. localImageResource is the name of a drawable.
 */
public class Menu {
    private int type;
    private String title;
    private String localImageResource;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalImageResource() {
        return localImageResource;
    }

    public void setLocalImageResource(String localImageResource) {
        this.localImageResource = localImageResource;
    }
}

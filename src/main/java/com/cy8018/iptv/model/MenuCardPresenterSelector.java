/*
 * Chooses the presenter for menu cards, returning a new MenuCardPresenter on every call whatever
 * the item is.
 */
package com.cy8018.iptv.model;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public class MenuCardPresenterSelector extends PresenterSelector {
    private final Context mContext;

    public MenuCardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return new MenuCardPresenter();
    }
}

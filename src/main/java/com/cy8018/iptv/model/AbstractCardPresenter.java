/*
 * Generic leanback presenter base whose final framework callbacks build the view through
 * onCreateView, cast each bound item to Card and the view to T, and hand them to the typed bind
 * and unbind methods subclasses implement.
 */
package com.cy8018.iptv.model;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

public abstract class AbstractCardPresenter <T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";
    private final Context mContext;

    public AbstractCardPresenter(Context context){
        this.mContext = context;
    }

    protected abstract T onCreateView();

    public Context getContext(){
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Unchecked casts: an item that is not a Card, or a view of another type, throws
        // ClassCastException here.
        onBindViewHolder((Card) item, (T) viewHolder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    public abstract void onBindViewHolder(Card card, T cardView);

    public void onUnbindViewHolder(T cardView) {}
}

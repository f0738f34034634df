/*
 * Watches an AbsListView's scroll position and asks the registered callback to load more rows once
 * the visible window reaches the last item or the one before it, unless the callback reports that
 * a load is already running.
 */
package com.app.iqube.catholicdevotion.utils;

import android.content.Context;
import android.widget.AbsListView;

public class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private OnScrollFinishedListener onScrollFinishedListener;
    private static final int PADDING = 0;
    private Context context;

    public OnScrollFinishedListener getOnScrollFinishedListener() {
        return onScrollFinishedListener;
    }

    public InfiniteScrollListener(Context ctx, OnScrollFinishedListener onScrollFinishedListener) {
        setOnScrollFinishedListener(onScrollFinishedListener);
        context = ctx;
    }

    public void setOnScrollFinishedListener(OnScrollFinishedListener onScrollFinishedListener) {
        this.onScrollFinishedListener = onScrollFinishedListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ignore
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        // near the end of the list
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1 + PADDING;

        // onScroll fires on every scroll frame, so isScrollLoading keeps one pending load from
        // being requested again.
        if (getOnScrollFinishedListener() != null && loadMore && !getOnScrollFinishedListener().isScrollLoading()) {
            getOnScrollFinishedListener().onScrollFinished();
        }
    }

    public interface OnScrollFinishedListener {
        void onScrollFinished();
        boolean isScrollLoading();
    }
}

package com.lannenia.app.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when a list with a LinearLayoutManager shows its last item. It calls again
 * only after the item count has changed, that is after the next page arrived or the list was
 * rebuilt.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Item count when onLoadMore was last called.
     */
    private int previousTotal = 0;
    /**
     * True from an onLoadMore call until the item count changes.
     */
    private boolean loading = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        if (loading && totalItemCount != previousTotal) {
            loading = false;
        }
        if (!loading && totalItemCount > 0
                && layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            loading = true;
            previousTotal = totalItemCount;
            onLoadMore();
        }
    }

    /**
     * The list was scrolled to its end.
     */
    public abstract void onLoadMore();
}

/*
 * Puts a RecyclerView inside PullToRefreshBase as a vertical pull view. Readiness is decided by
 * asking the RecyclerView whether it can still scroll.
 */
package com.netease.cc.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that refreshes when pulled past its start or its end.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(android.R.id.list);
        return recyclerView;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready at the start once it can no longer scroll up (direction -1). Content shorter than
        // the view is ready at both ends.
        return !refreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }
}

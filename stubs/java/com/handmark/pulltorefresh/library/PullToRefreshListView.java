/*
 * Stand-in for the PullToRefresh library (not served): a ListView with pull to refresh (see
 * PullToRefreshBase); it calls the OnLastItemVisibleListener each time the list's last row comes
 * into view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // The library calls this once scrolling goes idle with the last row visible; this
                // stub calls it during the scroll.
                if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
                lastItemVisible = visible;
            }
        });
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // This stub drops attrs, unlike the library, which passes them on to its list.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0 && list.getChildAt(0).getTop() >= 0);
    }
}

package com.google.android.apps.reader.fragment;

import android.widget.AbsListView;

/**
 * Observes scrolling in a list view and tells the adapter to load more items when they are close
 * to being shown.
 */
final class ListScrollObserver implements AbsListView.OnScrollListener {

    private final Loadable mLoadable;

    // Creation and destruction

    public ListScrollObserver(Loadable loadable) {
        if (loadable == null) {
            throw new NullPointerException();
        }
        mLoadable = loadable;
    }

    // OnScrollListener implementation

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Loads more once the first visible row is within two screens of the end. For example,
        // with 50 rows and 10 visible, this happens from row 30 on, and one screenful is
        // requested.
        if (firstVisibleItem >= totalItemCount - (visibleItemCount * 2) && mLoadable.isReadyToLoadMore()) {
            mLoadable.loadMore(visibleItemCount);
        }
    }
}

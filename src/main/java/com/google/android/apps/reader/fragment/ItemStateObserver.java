/*
 * Wraps other loader callbacks and, after handing each one on, shows or hides the loading and
 * error views depending on whether the pager already has pages. The loading view appears when a
 * loader is created for an empty pager; the error view appears after a load only if the pager is
 * still empty and the cursor is null or carries the error extra; a reset hides both. Its retry
 * button is wired to the given click listener.
 */
package com.google.android.apps.reader.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.apps.reader.R;

/**
 * Observes item loader states and updates the views based on that state.
 */
final class ItemStateObserver implements LoaderManager.LoaderCallbacks<Cursor> {

    private final LoaderManager.LoaderCallbacks<Cursor> mCallback;
    private final View.OnClickListener mOnClickListener;

    private final View mLoading;
    private final View mError;
    private final ViewPager mItemView;

    // Creation and Destruction

    public ItemStateObserver(LoaderManager.LoaderCallbacks<Cursor> callback, View view,
            View.OnClickListener onClickListener) {
        mCallback = callback;
        mOnClickListener = onClickListener;

        // Each required view is found once; a missing one throws IllegalStateException naming it.
        mLoading = findRequiredViewById(view, R.id.loading, "loading");
        mError = findRequiredViewById(view, R.id.error, "error");
        mItemView = findRequiredViewById(view, R.id.item_container, "item_container");

        // At start the loading view shows only if the pager has no pages.
        mLoading.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        mError.setVisibility(View.GONE);

        final View retry = view.findViewById(R.id.retry);
        retry.setOnClickListener(mOnClickListener);
    }

    private static <T> T findRequiredViewById(View view, int id, String name) {
        // The unchecked cast takes the type from the receiving field; a view of the wrong type
        // fails at that assignment.
        final T v = (T) view.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("View not found: " + name);
        }
        return v;
    }

    // LoaderCallbacks implementation

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The wrapped callback runs first, then the views are updated.
        final Loader<Cursor> loader = mCallback.onCreateLoader(id, args);
        mLoading.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        mError.setVisibility(View.GONE);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Delegating first lets the pager get the new data before isEmpty is checked, so loaded
        // items hide the error.
        mCallback.onLoadFinished(loader, data);
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(isEmpty() && hasError(data) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCallback.onLoaderReset(loader);
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
    }

    private boolean isEmpty() {
        final PagerAdapter adapter = mItemView.getAdapter();
        return adapter == null || adapter.getCount() == 0;
    }

    // Methods

    private static boolean hasError(Cursor cursor) {
        // A null cursor also counts as an error.
        return cursor == null || cursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR");
    }
}

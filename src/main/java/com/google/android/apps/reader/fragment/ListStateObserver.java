/*
 * Wraps another set of cursor loader callbacks, and after forwarding each callback to it, toggles
 * the empty, loading and error views that sit beside an adapter-backed list inside a given root
 * view. The constructor looks up the list, empty, loading and error views and the retry button
 * once, and throws if any of the first four is missing. Emptiness is judged from the list's
 * current adapter, so the wrapped callbacks run first and can swap in the cursor before visibility
 * is recomputed. A null cursor, or an error key in the cursor's extras, counts as an error.
 */
package com.google.android.apps.reader.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.android.apps.reader.R;

/**
 * A {@link LoaderManager.LoaderCallbacks} that shows either the list,
 * an empty view, a progress view, or an error view as appropriate.
 */
public final class ListStateObserver implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Create an activity-based observer.
     */
    public static LoaderManager.LoaderCallbacks<Cursor> forActivity(Activity activity,
            LoaderManager.LoaderCallbacks<Cursor> callbacks, View.OnClickListener retryClicked) {
        // The window's decor view is the root, so the four views may sit anywhere in the
        // activity's layout.
        return new ListStateObserver(callbacks, getRootView(activity), retryClicked);
    }

    /**
     * Views are looked up only under rootView, so it must already be inflated; the fragment
     * argument is not read.
     */
    public static LoaderManager.LoaderCallbacks<Cursor> forFragment(Fragment fragment, View rootView,
            LoaderManager.LoaderCallbacks<Cursor> callbacks, View.OnClickListener retryClicked) {
        return new ListStateObserver(callbacks, rootView, retryClicked);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private final AdapterView<?> mAdapterView;
    private final View mEmpty;
    private final View mError;
    private final View mLoading;
    private final View.OnClickListener mOnClickListener;

    private ListStateObserver(LoaderManager.LoaderCallbacks<Cursor> callbacks, View rootView,
            View.OnClickListener onClick) {
        mCallbacks = callbacks;
        mOnClickListener = onClick;

        // The cast in findById is unchecked, so a view with the list id that is not an AdapterView
        // fails with ClassCastException here.
        mAdapterView = findById(rootView, android.R.id.list, "list");
        mEmpty = findById(rootView, R.id.empty, "empty");
        mLoading = findById(rootView, R.id.loading, "loading");
        mError = findById(rootView, R.id.error, "error");

        mEmpty.setVisibility(View.GONE);
        // The spinner is shown only when the list has no adapter or an empty one, so rows already
        // on screen are not covered.
        mLoading.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        mError.setVisibility(View.GONE);

        View retryButton = rootView.findViewById(R.id.retry);
        retryButton.setOnClickListener(mOnClickListener);
    }

    @SuppressWarnings("unchecked")
    private static <T> T findById(View rootView, int id, String ident) {
        View view = rootView.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("View not found: " + ident);
        }
        return (T) view;
    }

    /* LoaderManager.LoaderCallbacks */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = mCallbacks.onCreateLoader(id, args);
        mEmpty.setVisibility(View.GONE);
        mLoading.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        mError.setVisibility(View.GONE);
        return loader;
    }

    /* LoaderManager.LoaderCallbacks */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The wrapped callbacks run first so the adapter already holds the new cursor when isEmpty
        // is checked.
        mCallbacks.onLoadFinished(loader, data);

        // Both views stay hidden while the adapter has rows; when it is empty, the error extra or
        // a null cursor shows the error view and anything else shows the empty view.
        mEmpty.setVisibility(isEmpty() && !hasError(data) ? View.VISIBLE : View.GONE);
        mError.setVisibility(isEmpty() && hasError(data) ? View.VISIBLE : View.GONE);
        mLoading.setVisibility(View.GONE);
    }

    /* LoaderManager.LoaderCallbacks */
    public void onLoaderReset(Loader<Cursor> loader) {
        mCallbacks.onLoaderReset(loader);

        // After a reset only the list itself is left, with all three status views hidden.
        mEmpty.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
    }

    private boolean isEmpty() {
        Adapter adapter = mAdapterView.getAdapter();
        return adapter == null || adapter.isEmpty();
    }

    /**
     * Only the presence of the error key matters, not its value.
     */
    private static boolean hasError(Cursor cursor) {
        return cursor == null || cursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR");
    }

    private static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}

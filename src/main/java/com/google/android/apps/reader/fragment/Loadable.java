package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ListAdapter;

import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.Experiment;
import com.google.android.apps.reader.util.SystemService;

/**
 * Manages the lifecycle of a cursor loader.
 *
 * Implements additional behavior:
 * <ul>
 * <li>Automatically requeries the cursor after a successful load.</li>
 * <li>Automatically executes the solution intent when an error occurs
 * if available</li>
 * <li>Automatically refreshes the cursor's items that are stale.</li>
 * </ul>
 *
 */
public final class Loadable implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ReaderLoadable";

    // A large value but not the largest value so we can requery in the offline
    // case later.
    private static final long ALMOST_MAX_LOADING_VALUE = Long.MAX_VALUE - 1;

    private final LoaderManager mManager;
    private final int mLoaderId;
    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private final Context mContext;

    private boolean mHasError;
    private boolean mHasMore;
    private boolean mLoading;
    private int mMinCount;

    /**
     * Long.MAX_VALUE is the "no limit" value. autoRefresh skips refreshing for it, and for
     * ALMOST_MAX_LOADING_VALUE when the experiment is on.
     */
    private long mMaxAgeBeforeLoading = Long.MAX_VALUE;
    private long mMaxAgeAfterLoading = Long.MAX_VALUE;

    public Loadable(Context context, LoaderManager manager, int loaderId,
            LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        mContext = context;
        mManager = manager;
        mLoaderId = loaderId;
        mCallbacks = callbacks;
    }

    /**
     * Sets the maximum staleness of initially loaded items.
     */
    public void refreshBeforeLoading() {
        mMaxAgeBeforeLoading = getDefaultMaxAge();
    }

    /**
     * Sets the maximum staleness of newly refreshed items.
     */
    public void refreshAfterLoading() {
        mMaxAgeAfterLoading = getDefaultMaxAge();
    }

    /* LoaderManager.LoaderCallbacks */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Cleared in onLoadFinished and onLoaderReset; while it is set, loadMore does nothing.
        mLoading = true;

        // The delegate must return a CursorLoader or this cast throws. The min count and max age
        // are added to whatever URI the delegate built.
        CursorLoader loader = (CursorLoader) mCallbacks.onCreateLoader(id, args);
        Uri uri = loader.getUri();
        uri = ReaderContract.withQueryParameters(uri, mMinCount, mMaxAgeBeforeLoading);
        loader.setUri(uri);
        return loader;
    }

    /* LoaderManager.LoaderCallbacks */
    public void onLoadFinished(Loader<Cursor> finishedLoader, Cursor data) {
        CursorLoader loader = (CursorLoader) finishedLoader;
        mCallbacks.onLoadFinished(loader, data);

        // A null cursor is treated as having no extras: no error, no more items and no timestamp.
        Bundle extras = data != null ? data.getExtras() : Bundle.EMPTY;
        mLoading = false;
        mHasError = extras.containsKey("com.google.feeds.cursor.extra.ERROR");
        mHasMore = extras.getBoolean("com.google.feeds.cursor.extra.MORE");

        if (mHasError) {
            Intent solution = extras.getParcelable("com.google.feeds.cursor.extra.SOLUTION");
            // ALMOST_MAX_LOADING_VALUE marks an offline load whose URI has not yet been switched.
            // Resetting it to Long.MAX_VALUE below makes this branch run only once, until
            // refreshBeforeLoading sets it again.
            if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled() && mMaxAgeBeforeLoading
                    == ALMOST_MAX_LOADING_VALUE) {
                loader.setUri(ReaderContract.requery(loader.getUri()));
                mMaxAgeBeforeLoading = Long.MAX_VALUE;
                // Keeps the number of rows already delivered, so the next load asks for at least
                // as many.
                mMinCount = data != null ? data.getCount() : 0;
            }
            if (solution != null) {
                startSolution(solution);
            }
        } else {
            // Later loads of this loader use the requery URI with no staleness limit, so a restart
            // alone does not force a refresh; refresh() sets the limit to 0 instead.
            loader.setUri(ReaderContract.requery(loader.getUri()));
            this.mMaxAgeBeforeLoading = Long.MAX_VALUE;
            this.mMinCount = data != null ? data.getCount() : 0;
            // -1 when the extra is absent, which makes autoRefresh return without refreshing.
            long date = extras.getLong("com.google.feeds.cursor.extra.TIMESTAMP", -1);
            autoRefresh(date);
        }
    }

    private void startSolution(Intent solution) {
        // The solution is copied before the flag is added, so the intent held in the cursor extras
        // stays unchanged. SINGLE_TOP reuses the solution activity if it is already on top.
        mContext.startActivity(new Intent(solution).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /* LoaderManager.LoaderCallbacks */
    public void onLoaderReset(Loader<Cursor> loader) {
        mCallbacks.onLoaderReset(loader);

        this.mLoading = false;
        this.mHasError = false;
        this.mHasMore = false;
    }

    private void autoRefresh(long date) {
        if (date < 0) {
            return;
        }

        boolean offLineMode = false;
        // With the experiment on, both "no limit" values count as offline; with it off, only
        // Long.MAX_VALUE does.
        if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()
                && mMaxAgeAfterLoading >= ALMOST_MAX_LOADING_VALUE) {
            offLineMode = true;
        }
        if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isDisabled()
                && mMaxAgeAfterLoading == Long.MAX_VALUE) {
            offLineMode = true;
        }

        if (offLineMode) {
            return;
        }

        // A timestamp of 0 marks cached content as invalid.
        if (date == 0) {
            Log.i(TAG, "Refreshing because cached content is invalid");
            refresh();
            return;
        }

        long age = System.currentTimeMillis() - date;
        // A negative age means the timestamp is in the future, so its age cannot be trusted.
        if (age < 0) {
            Log.i(TAG, "Refreshing because system clock changed and age is unknown");
            refresh();
            return;
        }

        // With a max age of 4 hours (14,400,000 ms), content fetched 5 hours ago is older than
        // allowed and is refreshed.
        if (age > mMaxAgeAfterLoading) {
            Log.i(TAG, "Refreshing because cached content is stale");
            refresh();
            return;
        }
    }

    public void initLoader() {
        mManager.initLoader(mLoaderId, Bundle.EMPTY, this);
    }

    public void retry() {
        // Does nothing unless the last load reported an error.
        if (mHasError) {
            mManager.restartLoader(mLoaderId, Bundle.EMPTY, this);
        }
    }

    public ListAdapter filterable(ListAdapter adapter) {
        return new LoaderFilterable<Cursor>(adapter, mManager, mLoaderId, this);
    }

    /**
     * Initializes or restarts the loader after resetting the prior request parameters.
     */
    public void refresh(int minCount) {
        // A max age of 0 is sent with the next load, replacing the no-limit value set after a
        // successful load.
        this.mMaxAgeBeforeLoading = 0;
        this.mMinCount = minCount;
        restartLoader();
    }

    /**
     * Initializes or restarts the loader after resetting the prior request parameters.
     */
    public void refresh() {
        // Keeps the current min count, so a refresh asks for at least as many rows as are already
        // loaded.
        refresh(mMinCount);
    }

    /**
     * Initializes or restarts the loader with the existing request parameters.
     */
    public void restartLoader() {
        mManager.restartLoader(mLoaderId, Bundle.EMPTY, this);
    }

    /**
     * Destroys the loader.
     */
    public void destroyLoader() {
        mManager.destroyLoader(mLoaderId);
    }

    /**
     * Destroys the loader if the condition is true.
     */
    public void destroyLoaderIf(boolean condition) {
        if (condition) {
            mManager.destroyLoader(mLoaderId);
        }
    }

    /**
     * Restarts the loader if the condition is true,
     * otherwise destroys it.
     */
    public void restartLoaderIf(boolean condition) {
        if (condition) {
            restartLoader();
        } else {
            destroyLoader();
        }
    }

    /**
     * Restarts the loader if it has an error, otherwise destroys it.
     */
    public void restartLoaderIfHasError() {
        restartLoaderIf(mHasError);
    }

    /**
     * Initializes the loader if the condition is true, otherwise destroys it.
     */
    public void initLoaderIf(boolean condition) {
        if (condition) {
            initLoader();
        } else {
            destroyLoader();
        }
    }

    public boolean isReadyToLoadMore() {
        // mHasMore comes from the MORE extra of the last finished load.
        return mHasMore && !mLoading;
    }

    public boolean loadMore(int max) {
        if (isReadyToLoadMore()) {
            this.mMaxAgeBeforeLoading = Long.MAX_VALUE;
            // With 20 rows loaded, loadMore(20) asks for at least 40 rows.
            this.mMinCount += max;
            restartLoader();
            return true;
        }
        return false;
    }

    private long getDefaultMaxAge() {
        ConnectivityManager connectivityManager = SystemService.getConnectivityManager(mContext);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            int type = networkInfo.getType();
            // A mobile connection tolerates 4 hours of staleness; other connected types tolerate 2
            // hours.
            return type == ConnectivityManager.TYPE_MOBILE ? 4 * DateUtils.HOUR_IN_MILLIS
                    : 2 * DateUtils.HOUR_IN_MILLIS;
        } else if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()) {
            // Make it a very large number but not the largest number, in case
            // we need to requery later.
            return ALMOST_MAX_LOADING_VALUE;
        } else {
            // Connectivity is either not available or unknown.
            // Always return the cached version.
            return Long.MAX_VALUE;
        }
    }
}

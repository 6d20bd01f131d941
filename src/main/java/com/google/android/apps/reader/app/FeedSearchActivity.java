/*
 * Shows the results of a feed search for one account and query taken from a search intent, and
 * opens the chosen feed's item stream. Two loaders run side by side: search results fill the list
 * adapter, and the account's subscriptions fill a SubscriptionsQuery that the adapter also reads.
 * When that subscription data changes, an observer refreshes the list if it has rows. mAccount and
 * mQuery must be set before any loader starts, because onCreateLoader builds both URIs from them.
 * They come from the intent on first launch and from saved state after recreation.
 */
package com.google.android.apps.reader.app;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.ListStateObserver;
import com.google.android.apps.reader.fragment.Loadable;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.FeedSearchResultsAdapter;
import com.google.android.apps.reader.widget.SubscriptionsQuery;

public class FeedSearchActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Loader ids let the shared LoaderCallbacks methods tell the two loads apart.
     */
    private static final int LOADER_SEARCH_RESULTS = 1;
    private static final int LOADER_SUBSCRIPTIONS = 2;

    private static final String STATE_ACCOUNT = "reader:account";
    private static final String STATE_QUERY = "reader:query";

    private static final String TAG = "FeedSearchActivity";

    /**
     * Null until changeIntent runs or saved state is restored, which is why onSearchRequested
     * checks it.
     */
    private Account mAccount;
    private String mQuery;

    private Loadable mSearchResults;
    private FeedSearchResultsAdapter mAdapter;

    private Loadable mSubscriptions;
    private SubscriptionsQuery mSubscriptionsData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.feed_search_activity);

        // Only the search results loader reports to a list-state observer built for this activity.
        // The subscriptions loader reports straight to this activity's callbacks.
        mSearchResults = new Loadable(this, getSupportLoaderManager(),
                LOADER_SEARCH_RESULTS, ListStateObserver.forActivity(this, this, this));

        mSubscriptions = new Loadable(this, getSupportLoaderManager(),
                LOADER_SUBSCRIPTIONS, this);
        mSubscriptions.refreshAfterLoading();

        mSubscriptionsData = new SubscriptionsQuery(this);
        mSubscriptionsData.registerDataSetObserver(new AccountSubscriptionsObserver());

        mAdapter = new FeedSearchResultsAdapter(this, mSubscriptionsData);

        final ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // On recreation the account and query are read back before initLoader, since
        // onCreateLoader needs both to build URIs.
        if (savedInstanceState != null) {
            mAccount = savedInstanceState.getParcelable(STATE_ACCOUNT);
            mQuery = savedInstanceState.getString(STATE_QUERY);
            mSearchResults.initLoader();
            mSubscriptions.initLoader();
            updateTitle();
        } else {
            changeIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        changeIntent(intent);
    }

    /**
     * Requires a search intent carrying a query and an app-data bundle with "authAccount", as
     * onSearchRequested supplies. Any missing piece throws IllegalArgumentException. The account
     * type is fixed to "com.google".
     */
    private void changeIntent(Intent intent) {
        mQuery = intent.getStringExtra(SearchManager.QUERY);
        if (mQuery == null) {
            throw new IllegalArgumentException("Query is missing");
        }

        final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        if (appData == null) {
            throw new IllegalArgumentException("App data is missing");
        }

        final String accountName = appData.getString("authAccount");
        if (accountName == null) {
            throw new IllegalArgumentException("Account is missing");
        }

        final Account account = new Account(accountName, "com.google");

        // On the first call mAccount is null, so equals returns false and sameAccount is false.
        final boolean sameAccount = account.equals(mAccount);
        mAccount = account;

        // Search results are always dropped before restarting, so results for the old query are
        // not shown. The subscriptions loader is destroyed only when the account changed. For the
        // same account it is just restarted.
        mSearchResults.destroyLoader();
        mSubscriptions.destroyLoaderIf(!sameAccount);
        mSearchResults.restartLoader();
        mSubscriptions.restartLoader();

        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_ACCOUNT, mAccount);
        outState.putString(STATE_QUERY, mQuery);
    }

    /**
     * expandTemplate substitutes the query for ^1 in the template. For a template such as "Search:
     * ^1" and query "cats", the title becomes "Search: cats".
     */
    private void updateTitle() {
        final CharSequence template = getText(R.string.title_search);
        final CharSequence title = TextUtils.expandTemplate(template, mQuery);
        setTitle(title);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_SEARCH_RESULTS: {
                final Uri uri = ReaderContract.Subscriptions.searchUri(mAccount, mQuery);
                return mAdapter.createLoader(uri);
            }
            case LOADER_SUBSCRIPTIONS: {
                final Uri uri = ReaderContract.Subscriptions.contentUri(mAccount);
                return mSubscriptionsData.createLoader(uri);
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_SEARCH_RESULTS: {
                mAdapter.swapCursor(data);
                break;
            }
            case LOADER_SUBSCRIPTIONS: {
                mSubscriptionsData.swapCursor(data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_SEARCH_RESULTS: {
                mAdapter.swapCursor(null);
                break;
            }
            case LOADER_SUBSCRIPTIONS: {
                mSubscriptionsData.swapCursor(null);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A retry re-runs both loads, because the list needs results and subscription data
            // together.
            case R.id.retry: {
                mSearchResults.retry();
                mSubscriptions.retry();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Cursor cursor = mAdapter.getCursor();
        final Object item = parent.getItemAtPosition(position);
        // Acts only when the clicked item is the results cursor itself, in which case the getters
        // read the clicked row. Items that are not that cursor, such as a header or footer, fail
        // this identity check and are ignored.
        if (cursor != null && item == cursor) {
            final Account account = mAdapter.getAccount(cursor);
            final String streamId = mAdapter.getStreamId(cursor);
            final String title = mAdapter.getTitle(cursor);

            // The stream opens with read items included and newest first.
            final boolean excludeRead = false;
            final String ranking = "newest";
            final Uri uri = ReaderContract.Items.streamUri(account, streamId,
                    excludeRead, ranking);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            startActivity(intent);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (mAccount == null) {
            Log.w(TAG, "Cannot search without an account");
            return false;
        }

        final String initialQuery = mQuery;
        final boolean selectInitialQuery = true;

        final Bundle appData = new Bundle();
        appData.putString("authAccount", mAccount.name);
        appData.putString("accountType", mAccount.type);

        final boolean globalSearch = false;

        startSearch(initialQuery, selectInitialQuery, appData, globalSearch);

        return true;
    }

    /**
     * Subscription changes alter how existing result rows are drawn, so the list is redrawn. An
     * empty list is skipped because it has nothing to redraw.
     */
    private final class AccountSubscriptionsObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (!mAdapter.isEmpty()) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Lists the overview for an account's content URI, loaded through a Loadable whose callbacks pass
 * through a chain built from ReaderWindow's observer and ListStateObserver before reaching this
 * fragment. The loader runs only while a URI is set. changeUri and changeAccount replace the URI
 * and restart or destroy the loader, and the URI is saved across recreation. Clicking a row opens
 * the intent the adapter builds for that row, and the retry button asks the Loadable to restart
 * after an error.
 */
package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.OverviewAdapter;
import com.google.android.apps.reader.widget.ReaderLinks;
import com.google.android.apps.reader.widget.ReaderWindow;

public class OverviewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The single loader id; each callback asserts it.
     */
    private static final int LOADER_OVERVIEW = 1;

    public static final String STATE_URI = "reader:uri";

    private OverviewAdapter mAdapter;
    private Loadable mOverview;
    private TextView mEmptyView;

    /** The content URI. */
    private Uri mUri;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.overview_fragment, container, false);

        Context context = getActivity();
        this.mAdapter = new OverviewAdapter(context);
        this.mEmptyView = (TextView) view.findViewById(R.id.empty);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // A new Loadable is built with each view, so the status views follow the current layout.
        // refreshAfterLoading sets the staleness limit from the network: 2 hours on a non-mobile
        // connection and 4 on mobile. When offline, the limit marks offline mode, and autoRefresh
        // then skips refreshing.
        mOverview = new Loadable(context, getLoaderManager(), LOADER_OVERVIEW, callbacks(view));
        mOverview.refreshAfterLoading();

        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable(STATE_URI);
        }
        // Without a URI, any existing loader under the id is destroyed instead.
        mOverview.initLoaderIf(mUri != null);

        linkify();
        return view;
    }

    private LoaderManager.LoaderCallbacks<Cursor> callbacks(View view) {
        return ReaderWindow.from(getActivity()).observe(this,
                ListStateObserver.forFragment(this, view, this, this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, mUri);
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's cursor when the fragment goes away.
        mAdapter.swapCursor(null);
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is its cursor, moved to the clicked position.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        Intent intent = mAdapter.newIntent(Intent.ACTION_VIEW, cursor);
        startActivity(intent);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        assert LOADER_OVERVIEW == id;

        return mAdapter.createLoader(mUri);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        assert LOADER_OVERVIEW == loader.getId();
        mAdapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        assert LOADER_OVERVIEW == loader.getId();

        mAdapter.swapCursor(null);
    }

    public void changeUri(Uri uri) {
        // The loader is destroyed before the URI changes, so the restart builds a loader for the
        // new URI; with a null URI it stays destroyed.
        mOverview.destroyLoader();
        this.mUri = uri;
        mOverview.restartLoaderIf(uri != null);
        linkify();
    }

    private void linkify() {
        // The empty view's links are set only when the URI names an account; otherwise the view
        // keeps its current text.
        if (mUri != null) {
            Account account = ReaderContract.Accounts.getAccount(mUri);
            if (account != null) {
                ReaderLinks.linkify(mEmptyView, R.string.overview_empty, account);
            }
        }
    }

    public void changeAccount(Account account) {
        changeUri(account != null ? ReaderContract.Overview.contentUri(account) : null);
    }

    public void refresh() {
        // Loadable.refresh sets the allowed age to zero and keeps the current minimum count,
        // forcing a fresh load.
        mOverview.refresh();
    }

    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.retry:
                // Loadable.retry restarts only when the last load reported an error; otherwise it
                // does nothing.
                mOverview.retry();
                break;
        }
    }
}

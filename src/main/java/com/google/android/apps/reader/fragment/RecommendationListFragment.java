/*
 * Shows recommendations loaded from a cursor, with a header view that opens the recommended
 * stream. Two URIs hold its state: the recommendations URI feeds the loader through the adapter,
 * and the stream URI is where a header click goes. Both URIs are saved with the instance state and
 * restored in onCreateView. onCreateView must run before changeUri or refresh, because it creates
 * the adapter and the Loadable that drives the loader. The loader callbacks only move cursors into
 * or out of the adapter.
 */
package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.RecommendationListAdapter;

/**
 * Shows the list of recommendations, with a header row
 * that opens the recommended stream.
 */
public class RecommendationListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * These keys persist both URIs across recreation so that onCreateView can restart loading
     * without waiting for changeUri.
     */
    private static final String STATE_RECOMMENDATIONS = "reader:recommendations";
    private static final String STATE_STREAM = "reader:stream";

    /**
     * The single loader id; each callback asserts it.
     */
    private static final int LOADER_RECOMMENDATIONS = 1;

    private RecommendationListAdapter mAdapter;
    private Uri mRecommendationsUri;
    private Uri mStreamUri;
    private View mRecommendationsView;
    private Loadable mRecommendations;
    private ListView mListView;

    /** Sets the URIs and refreshes, loading if necessary. */
    public void changeUri(Uri recommendationsUri, Uri streamUri) {
        // The URIs are assigned between the destroy and the restart because onCreateLoader reads
        // mRecommendationsUri when the loader is built. A null recommendations URI leaves nothing
        // loading.
        mRecommendations.destroyLoader();
        mRecommendationsUri = recommendationsUri;
        mStreamUri = streamUri;
        mRecommendations.restartLoaderIf(mRecommendationsUri != null);
    }

    public Uri getStreamUri() {
        return mStreamUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final Context context = getActivity();
        final View view = inflater.inflate(R.layout.subscription_list, root, false);

        // The header row shares this fragment as its click listener; onClick tells it apart by its
        // id.
        mRecommendationsView = view.findViewById(R.id.spliced);
        mRecommendationsView.setOnClickListener(this);

        mListView = (ListView) view.findViewById(android.R.id.list);

        final TextView recommendationText =
                (TextView) mRecommendationsView.findViewById(android.R.id.text1);
        recommendationText.setText(R.string.stream_label_recommended);

        mAdapter = new RecommendationListAdapter(context);
        mListView.setAdapter(new ListDecorator(mAdapter, this));

        // The URIs are restored before the loader is set up, so onCreateLoader sees the saved
        // recommendations URI.
        if (savedInstanceState != null) {
            mRecommendationsUri = savedInstanceState.getParcelable(STATE_RECOMMENDATIONS);
            mStreamUri = savedInstanceState.getParcelable(STATE_STREAM);
        }

        mRecommendations = new Loadable(context, getLoaderManager(), LOADER_RECOMMENDATIONS,
                ListStateObserver.forFragment(this, view, this, this));

        mRecommendations.refreshAfterLoading();

        // Loading starts at once only when a URI is known, for example after a restore; otherwise
        // it waits for changeUri.
        mRecommendations.initLoaderIf(mRecommendationsUri != null);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RECOMMENDATIONS, mRecommendationsUri);
        outState.putParcelable(STATE_STREAM, mStreamUri);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only an item that is the adapter's current cursor opens the items intent; a null cursor,
        // before loading or after a reset, or any other item does nothing.
        final Cursor cursor = mAdapter.getCursor();
        final Object item = l.getItemAtPosition(position);
        if (cursor != null && item == cursor) {
            final Intent intent = mAdapter.newItemsIntent(Intent.ACTION_VIEW, cursor);
            startActivity(intent);
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is built from whatever URI is current at that moment, so a changeUri that
        // follows yields a loader for the new URI.
        assert LOADER_RECOMMENDATIONS == id;
        return mAdapter.createLoader(mRecommendationsUri);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) { 
        assert LOADER_RECOMMENDATIONS == loader.getId();
        mAdapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        assert LOADER_RECOMMENDATIONS == loader.getId();
        // The reset releases the old cursor by leaving the adapter with none, so it no longer
        // reads a cursor the loader is closing.
        mAdapter.swapCursor(null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                mRecommendations.retry();
                break;

            case R.id.spliced:
                // A click on the header does nothing until a stream URI is set. The recommended
                // label goes along as the title extra.
                if (mStreamUri != null) {
                    final CharSequence name = getText(R.string.stream_label_recommended);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, mStreamUri);
                    intent.putExtra(Intent.EXTRA_TITLE, name);
                    startActivity(intent);
                }
                break;
        }
    }

    public void refresh() {
        mRecommendations.refresh();
    }

    public void showMainScreen() {
        // getAccount may return null here when no recommendations URI has been set yet.
        MainScreen.show(getActivity(), getAccount());
    }

    public Account getAccount() {
        // The account is not stored; it is derived from the recommendations URI each time.
        return mRecommendationsUri != null
                ? ReaderContract.Accounts.getAccount(mRecommendationsUri)
                : null;
    }

    public String getStreamId() {
        final Uri streamUri = getStreamUri();
        return streamUri != null ? ReaderContract.Items.getStreamId(streamUri) : null;
    }

    /** Highlights the row matching the stream ID. */
    public void highlight(String streamId) {
        final ListView listView = getListView();
        final int choiceMode = listView.getChoiceMode();

        // setItemChecked has no effect on a ListView without a choice mode, so single choice is
        // forced before any row is checked.
        if (choiceMode != ListView.CHOICE_MODE_SINGLE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        final Cursor cursor = mAdapter.findStream(streamId);

        // The cursor's position is used as the row to check; when no row matches the stream, the
        // current highlight is cleared.
        if (cursor != null) {
            final int position = cursor.getPosition();
            listView.setItemChecked(position, true);
        } else {
            listView.clearChoices();
        }
    }

    /**
     * Observers see the adapter's changes, such as the cursor swaps made by the loader callbacks.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }
}

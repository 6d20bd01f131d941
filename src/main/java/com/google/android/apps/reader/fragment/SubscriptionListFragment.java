/*
 * Lists the subscriptions of one folder through a StreamListAdapter kept loaded by a Loadable,
 * under a header row that opens the folder's combined stream with the folder's title. The folder
 * URI and title come from changeUri or saved state. The account and tag id are both read back out
 * of that URI, and the loader query and header stream are built from them. Loader callbacks swap
 * cursors into the adapter, and onDestroy empties it again.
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
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.widget.StreamListAdapter;

/**
 * The subscriptions in one folder, under a header row that opens the whole folder's stream. The
 * folder is given as a tag URI, as a home folder row sends it.
 */
public class SubscriptionListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String STATE_URI = "reader:uri";
    private static final String STATE_TITLE = "reader:title";

    private static final int LOADER_SUBSCRIPTIONS = 1;

    private StreamListAdapter mAdapter;
    private Uri mUri;
    private CharSequence mTitle;
    private TextView mHeaderText;
    private Loadable mSubscriptions;

    /** Shows the folder of the given tag URI and reloads. */
    public void changeUri(Uri uri, CharSequence title) {
        // The old loader is dropped before the URI changes. restartLoaderIf starts a new one only
        // for a non-null URI, so null leaves the list without a loader.
        mSubscriptions.destroyLoader();
        mUri = uri;
        mTitle = title;
        // mHeaderText exists only after onCreateView, so this method must not run earlier.
        mHeaderText.setText(title);
        Account account = getAccount();
        if (account != null) {
            mAdapter.setShowUnreadCounts(ReaderPreference.SHOW_SUBSCRIPTIONS_UNREAD_COUNTS
                    .getBoolean(getActivity(), account));
        }
        mSubscriptions.restartLoaderIf(mUri != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final Context context = getActivity();
        final View view = inflater.inflate(R.layout.subscription_list, root, false);

        final View header = view.findViewById(R.id.spliced);
        header.setOnClickListener(this);
        mHeaderText = (TextView) header.findViewById(android.R.id.text1);

        mAdapter = new StreamListAdapter(context);
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new ListDecorator(mAdapter, this));

        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable(STATE_URI);
            mTitle = savedInstanceState.getCharSequence(STATE_TITLE);
            // The restored title is written to the header straight away, because otherwise only
            // changeUri sets it.
            mHeaderText.setText(mTitle);
        }

        mSubscriptions = new Loadable(context, getLoaderManager(), LOADER_SUBSCRIPTIONS,
                ListStateObserver.forFragment(this, view, this, this));
        mSubscriptions.refreshAfterLoading();
        mSubscriptions.initLoaderIf(mUri != null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, mUri);
        outState.putCharSequence(STATE_TITLE, mTitle);
    }

    @Override
    public void onDestroy() {
        // Detaches the cursor from the adapter before the fragment goes away.
        mAdapter.swapCursor(null);
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter decides from the clicked item whether it is a stream. A null intent,
        // returned for any other item, means nothing opens.
        final Intent intent = mAdapter.newStreamIntent(Intent.ACTION_VIEW,
                l.getItemAtPosition(position));
        if (intent != null) {
            startActivity(intent);
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        assert LOADER_SUBSCRIPTIONS == id;
        // The loader does not query mUri itself. It builds a tagged-subscriptions URI from the
        // account and the tag id, which is the last path segment of mUri.
        return mAdapter.createLoader(
                ReaderContract.Subscriptions.taggedUri(getAccount(), getTagId()));
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                mSubscriptions.retry();
                break;

            case R.id.spliced:
                final Uri streamUri = getStreamUri();
                if (streamUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, streamUri);
                    intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The folder's own items, with the read-items and ranking preferences a home row uses.
     */
    public Uri getStreamUri() {
        final Account account = getAccount();
        if (account == null) {
            return null;
        }
        final Context context = getActivity();
        final String tagId = getTagId();
        // Read items are left out only when neither the account-wide preference nor the stream's
        // own setting shows them. For example, false and false gives excludeRead true, while
        // either one true gives false.
        final boolean excludeRead = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(context, account)
                && !ReaderStream.getReadItemsVisible(tagId);
        // The ranking is looked up per account and tag, so each folder keeps its own order.
        final String ranking = StreamPreferences.getRanking(context, account, tagId);
        return ReaderContract.Items.streamUri(account, tagId, excludeRead, ranking);
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public String getTagId() {
        // The tag id is mUri's last path segment, so the URI must end with the tag. The result is
        // null before any URI is set.
        return mUri != null ? mUri.getLastPathSegment() : null;
    }

    public Account getAccount() {
        return mUri != null ? ReaderContract.Accounts.getAccount(mUri) : null;
    }

    public void refresh() {
        mSubscriptions.refresh();
    }

    public void showMainScreen() {
        MainScreen.show(getActivity(), getAccount());
    }

    /** Highlights the row of the given stream, or none. */
    public void highlight(String streamId) {
        final ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final Cursor cursor = mAdapter.getCursor();
        if (cursor != null) {
            // moveToPosition returns false past the last row, which ends the scan. The first row
            // whose column 1 equals streamId is checked, and then the scan stops. streamId must
            // not be null whenever the cursor has rows.
            for (int i = 0; cursor.moveToPosition(i); i++) {
                // Column 1 is the stream id in StreamListAdapter.PROJECTION.
                if (streamId.equals(cursor.getString(1))) {
                    listView.setItemChecked(i, true);
                    return;
                }
            }
        }
        // Reached when no row matches or nothing is loaded, so no row stays highlighted.
        listView.clearChoices();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }
}

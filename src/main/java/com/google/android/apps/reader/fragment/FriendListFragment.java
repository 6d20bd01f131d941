/*
 * Lists the account's friends through a FriendListAdapter whose cursor a Loadable keeps loaded,
 * under a header row that opens the shared stream. The friends URI and stream URI are set by
 * changeUri or restored from saved state. The loader runs only while a friends URI is known.
 * Loader callbacks swap cursors into the adapter, and clicks on the header, the retry view and
 * friend rows become intents.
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
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.FriendListAdapter;

/**
 * The people the account follows, under a header row that opens the stream of what they shared.
 */
public class FriendListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String STATE_FRIENDS = "reader:friends";
    private static final String STATE_STREAM = "reader:stream";

    private static final int LOADER_FRIENDS = 1;

    private FriendListAdapter mAdapter;
    private Uri mFriendsUri;
    private Uri mStreamUri;
    /**
     * Created in onCreateView, so changeUri and refresh must not be called before the view exists.
     */
    private Loadable mFriends;

    /** Sets the URIs and reloads. */
    public void changeUri(Uri friendsUri, Uri streamUri) {
        // The current loader is dropped before the URIs change. restartLoaderIf then starts a new
        // one only when a friends URI was given, so passing null leaves the list without a loader.
        mFriends.destroyLoader();
        mFriendsUri = friendsUri;
        mStreamUri = streamUri;
        final Account account = getAccount();
        if (account != null) {
            // The unread-count preference is per account, so it is read again on every URI change.
            // With no account, the previous setting stays.
            mAdapter.setShowUnreadCounts(ReaderPreference.SHOW_FRIENDS_UNREAD_COUNTS
                    .getBoolean(getActivity(), account));
        }
        mFriends.restartLoaderIf(mFriendsUri != null);
    }

    public Uri getStreamUri() {
        return mStreamUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final Context context = getActivity();
        final View view = inflater.inflate(R.layout.subscription_list, root, false);

        final View header = view.findViewById(R.id.spliced);
        header.setOnClickListener(this);
        ((TextView) header.findViewById(android.R.id.text1))
                .setText(R.string.stream_label_following);
        ((TextView) view.findViewById(R.id.empty)).setText(R.string.friend_list_empty);

        mAdapter = new FriendListAdapter(context);
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new ListDecorator(mAdapter, this));

        // Saved URIs are restored before the Loadable is created, so initLoaderIf below sees them.
        if (savedInstanceState != null) {
            mFriendsUri = savedInstanceState.getParcelable(STATE_FRIENDS);
            mStreamUri = savedInstanceState.getParcelable(STATE_STREAM);
        }

        mFriends = new Loadable(context, getLoaderManager(), LOADER_FRIENDS,
                ListStateObserver.forFragment(this, view, this, this));
        mFriends.refreshAfterLoading();
        // Starts loading only when a friends URI is already known; otherwise loading waits for
        // changeUri.
        mFriends.initLoaderIf(mFriendsUri != null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_FRIENDS, mFriendsUri);
        outState.putParcelable(STATE_STREAM, mStreamUri);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Cursor cursor = mAdapter.getCursor();
        // Only an item that is the adapter's cursor counts as a friend row; any other item at that
        // position is ignored.
        if (cursor != null && l.getItemAtPosition(position) == cursor) {
            startActivity(mAdapter.newStreamIntent(Intent.ACTION_VIEW, cursor));
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only one loader id is used here. The assert documents that and is skipped unless
        // assertions are enabled.
        assert LOADER_FRIENDS == id;
        return mAdapter.createLoader(mFriendsUri);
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
                mFriends.retry();
                break;

            case R.id.spliced:
                // The header opens the stream titled with the following label, and does nothing
                // until a stream URI has been set.
                if (mStreamUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, mStreamUri);
                    intent.putExtra(Intent.EXTRA_TITLE, getText(R.string.stream_label_following));
                    startActivity(intent);
                }
                break;
        }
    }

    public void refresh() {
        mFriends.refresh();
    }

    public void showMainScreen() {
        MainScreen.show(getActivity(), getAccount());
    }

    public Account getAccount() {
        // Both getters derive from the stored URIs, so they return null until changeUri or
        // restored state supplies one.
        return mFriendsUri != null ? ReaderContract.Accounts.getAccount(mFriendsUri) : null;
    }

    public String getStreamId() {
        return mStreamUri != null ? ReaderContract.Items.getStreamId(mStreamUri) : null;
    }

    /** Highlights the row of the given stream, or none. */
    public void highlight(String streamId) {
        final ListView listView = getListView();
        // Single-choice mode is set on every call so that setItemChecked marks exactly one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The position of the cursor that findStream returns is used as the list position to
        // check; a null result clears the highlight.
        final Cursor cursor = mAdapter.findStream(streamId);
        if (cursor != null) {
            listView.setItemChecked(cursor.getPosition(), true);
        } else {
            listView.clearChoices();
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }
}

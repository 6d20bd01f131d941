/*
 * Shows a list of friends and, when the layout also has a stream fragment, the selected friend's
 * stream beside it. The friend list fragment holds the account, the friend URI and the stream URI.
 * syncFragments keeps the two panes consistent. It runs after a new intent, after state restore,
 * when the friend list's data changes and when the stream changes. Stream-viewing intents started
 * from a fragment are redirected into the stream pane when it exists, and launched as activities
 * otherwise.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.FriendListFragment;
import com.google.android.apps.reader.fragment.StreamFragment;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.ReaderWindow;

/**
 * List of friends.
 */
public class FriendListActivity extends FragmentActivity implements View.OnClickListener,
        StreamFragment.Observer {
    private static final String TAG = "FriendListActivity";

    /**
     * Exposed to other code through getSystemService under ReaderWindow.SERVICE_NAME.
     */
    private ReaderWindow mReaderWindow;
    private FriendListFragment mFriendList;
    private StreamFragment mStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We must initialize the ReaderWindow before calling requestCustomTitle()
        mReaderWindow = new ReaderWindow(this);
        mReaderWindow.requestCustomTitle();
        mReaderWindow.setHomeButtonEnabled(true);

        setContentView(R.layout.friend_list_activity);
        // The custom title layout is set after setContentView, following the requestCustomTitle
        // call made before it.
        mReaderWindow.setCustomTitleLayout(R.layout.friend_list_title);

        // The layout must contain the friend list fragment; it is used without a null check from
        // here on. A fragment of another type under this id would fail the generic cast at this
        // assignment.
        mFriendList = findFragmentById(R.id.fragment_friend_list);
        mFriendList.registerDataSetObserver(new FriendListObserver());

        mStream = findFragmentById(R.id.fragment_stream);
        // The stream pane exists only in some layouts. Every stream-related step checks for a
        // non-null fragment that is in the layout.
        if (mStream != null && mStream.isInLayout()) {
            mStream.setObserver(this);
        }

        // Only a first launch applies the intent. After recreation the fragments restore their own
        // state, and onRestoreInstanceState re-syncs them.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            changeIntent(intent);
        }
    }

    private void changeIntent(Intent intent) {
        final Uri friendsUri = intent.getData();
        // The stream URI extra is optional and may be null, in which case the friend list gets no
        // stream.
        final Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        mFriendList.changeUri(friendsUri, streamUri);
        syncFragments();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        syncFragments();
    }

    /* package */ void syncFragments() {
        // If the pane already shows a stream, that stream is highlighted in the list. Otherwise
        // the list's stream URI, if any, is loaded into the pane under the "following" label.
        // Without the pane this does nothing.
        if (mStream != null && mStream.isInLayout()) {
            final String streamId = mStream.getStreamId();
            if (streamId != null) {
                mFriendList.highlight(streamId);
            } else {
                final Uri uri = mFriendList.getStreamUri();
                if (uri != null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra(Intent.EXTRA_TITLE, getText(R.string.stream_label_following));
                    mStream.changeIntent(intent);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findFragmentById(int id) {
        final FragmentManager fm = getSupportFragmentManager();
        return (T) fm.findFragmentById(id);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        mReaderWindow.setTitle(title);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // resolveType asks the content resolver for the MIME type of content URIs. Only
        // ACTION_VIEW of a single stream item type is routed into the pane; other intents keep
        // their request code and start normally.
        final String type = intent.resolveType(this);
        final boolean stream = Intent.ACTION_VIEW.equals(intent.getAction())
                && ReaderContract.Streams.CONTENT_ITEM_TYPE.equals(type);
        if (mStream != null && mStream.isInLayout() && stream) {
            mStream.changeIntent(intent);
        } else {
            super.startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_home: {
                mFriendList.showMainScreen();
                break;
            }
            case R.id.btn_title_refresh: {
                refresh();
                break;
            }
        }
    }

    private void refresh() {
        mFriendList.refresh();
        if (mStream != null) {
            mStream.refresh();
        }
    }

    private Account getAccount() {
        return mFriendList.getAccount();
    }

    @Override
    public boolean onSearchRequested() {
        final Account account = getAccount();
        if (account == null) {
            Log.w(TAG, "Cannot search without an account");
        } else {
            final String initialQuery = null;
            final boolean selectInitialQuery = true;
            final Bundle appData = new Bundle();
            appData.putString("authAccount", account.name);
            final String streamId = mFriendList.getStreamId();
            if (streamId != null) {
                appData.putString("stream_id", streamId);
            }
            final boolean globalSearch = false;
            startSearch(initialQuery, selectInitialQuery, appData, globalSearch);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_refresh_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case that falls to the end is handled. Unknown items return the superclass result
        // from inside the switch instead.
        final boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                mFriendList.showMainScreen();
                break;
            }
            case R.id.menu_refresh: {
                refresh();
                break;
            }
            case R.id.menu_search: {
                onSearchRequested();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public Object getSystemService(String name) {
        // Lets code holding this activity as a Context look up the ReaderWindow by its service
        // name. Other names go to the normal system lookup.
        return ReaderWindow.SERVICE_NAME.equals(name) ? mReaderWindow
                : super.getSystemService(name);
    }

    /**
     * Redirects list data changes to syncFragments, so a newly loaded list can highlight the shown
     * stream or fill an empty pane.
     */
    private class FriendListObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            syncFragments();
        }
    }

    @Override
    public void onStreamChanged() {
        syncFragments();
    }

    @Override
    public void onStreamLoaded() {
        // Nothing to do
    }

    @Override
    public void onStreamUnloaded() {
        // Nothing to do
    }
}

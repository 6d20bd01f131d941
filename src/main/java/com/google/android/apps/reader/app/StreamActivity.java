/*
 * Hosts a StreamFragment below a custom title bar supplied by ReaderWindow, and acts as the
 * fragment's observer. The launch intent, and every new intent delivered to the running activity,
 * are passed to the fragment. When the fragment reports that its stream changed or loaded, the
 * activity title is set to the stream title and copied into the custom title. Title buttons, menu
 * items and key presses are forwarded to the fragment, and searches carry the stream's account
 * name and id.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.StreamFragment;
import com.google.android.apps.reader.widget.ReaderWindow;

/**
 * One stream's items on their own: the screen that views of items, streams, subscriptions and
 * labels open, and that searches show their results in.
 */
public class StreamActivity extends FragmentActivity implements View.OnClickListener,
        StreamFragment.Observer {

    private static final String TAG = "StreamActivity";

    private ReaderWindow mReaderWindow;

    private StreamFragment mStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title is requested before setContentView and its layout is set afterwards.
        // Keep that order if these calls are moved.
        mReaderWindow = new ReaderWindow(this);
        mReaderWindow.requestCustomTitle();
        mReaderWindow.setHomeButtonEnabled(true);

        setContentView(R.layout.stream_activity);
        mReaderWindow.setCustomTitleLayout(R.layout.item_list_title);

        mStream = (StreamFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_stream);
        // The observer is set before the fragment gets an intent, so callbacks from the first load
        // reach this activity.
        mStream.setObserver(this);

        // On recreation the fragment keeps its own stream.
        if (savedInstanceState == null) {
            // This only runs on first creation, so a rotation does not reload the stream.
            mStream.changeIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment's not-subscribed panel reads the declined stream from this intent.
        setIntent(intent);
        mStream.changeIntent(intent);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // This keeps the custom title bar in step with the setTitle calls made from the stream
        // callbacks.
        mReaderWindow.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        // The title's home and refresh buttons do the same as the matching menu items.
        switch (v.getId()) {
            case R.id.btn_title_home:
                mStream.showMainScreen();
                break;
            case R.id.btn_title_refresh:
                mStream.refresh();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_refresh_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mStream.showMainScreen();
                return true;
            case R.id.menu_refresh:
                mStream.refresh();
                return true;
            case R.id.menu_search:
                onSearchRequested();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Searches the account of the stream shown, within that stream when it has an id.
     */
    @Override
    public boolean onSearchRequested() {
        // If there is no account, returning false makes the search request do nothing.
        Account account = mStream.getAccount();
        if (account == null) {
            Log.w(TAG, "Cannot search without an account");
            return false;
        }
        Bundle appData = new Bundle();
        // The search activity reads this bundle as the search intent's app data, which gives it
        // the account name and, when present, the stream to search within.
        appData.putString("authAccount", account.name);
        String streamId = mStream.getStreamId();
        if (streamId != null) {
            appData.putString("stream_id", streamId);
        }
        // With a null initial query and globalSearch false, this opens the app's own search
        // instead of the global one.
        startSearch(null, false, appData, false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first, and default handling runs only when the fragment does
        // not consume it.
        return mStream.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getSystemService(String name) {
        // Views can reach this activity's ReaderWindow through getSystemService with its service
        // name; every other name goes to the platform.
        return ReaderWindow.SERVICE_NAME.equals(name) ? mReaderWindow
                : super.getSystemService(name);
    }

    @Override
    public void onStreamChanged() {
        setTitle(mStream.getStreamTitle());
    }

    @Override
    public void onStreamLoaded() {
        setTitle(mStream.getStreamTitle());
    }

    @Override
    public void onStreamUnloaded() {
        // Nothing to do
    }
}

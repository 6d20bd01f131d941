/*
 * Shows one item in an ItemFragment and, when the layout also contains a StreamFragment, keeps
 * that stream pane pointed at the item's stream and highlighting the current item. An incoming
 * intent is resolved by changeIntent into an item URI and a stream URI for the item fragment, and
 * syncFragments then passes the item fragment's items URI on to the stream fragment. One
 * DataObserver registered on both fragments re-runs handleItemChanged, which rewrites the activity
 * result and the highlight. Callers read that result with hasStream, and getSystemService hands
 * out the shared ReaderWindow.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.ItemFragment;
import com.google.android.apps.reader.fragment.StreamFragment;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.ItemViewFactory;
import com.google.android.apps.reader.widget.ReaderWindow;

public class ItemActivity extends FragmentActivity implements View.OnClickListener,
        ItemFragment.Observer, StreamFragment.Observer, ItemViewFactory.OnProgressChangeListener {

    /**
     * Boolean extra in the result intent, written by updateResult and read by hasStream.
     */
    private static final String EXTRA_STREAM = "com.google.reader.result.extra.STREAM";
    private static final String KEY_TITLE = "reader:title";

    private ReaderWindow mReaderWindow;
    private ItemFragment mItem;
    private StreamFragment mStream;

    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before setContentView so that getSystemService already returns the window to
        // views inflated from the layout.
        mReaderWindow = new ReaderWindow(this);
        mReaderWindow.requestCustomTitle();
        mReaderWindow.setHomeButtonEnabled(true);

        setContentView(R.layout.item_activity);
        mReaderWindow.setCustomTitleLayout(R.layout.item_title);

        FragmentManager fm = getSupportFragmentManager();
        mItem = (ItemFragment)fm.findFragmentById(R.id.fragment_item);
        mItem.setObserver(this);
        // A single observer is shared by both fragments, so a data change in either one refreshes
        // the result and the highlight.
        DataSetObserver observer = new DataObserver();
        mItem.registerDataSetObserver(observer);
        mItem.setStarToggle((CheckBox)findViewById(R.id.btn_title_star));

        mStream = (StreamFragment)fm.findFragmentById(R.id.fragment_stream);
        // The stream pane exists only in some layouts, so every use of mStream repeats this null
        // and isInLayout check.
        if (mStream != null && mStream.isInLayout()) {
            // Configure the stream fragment shown alongside the item
            mStream.setRefreshBeforeLoading(false);
            mStream.registerDataSetObserver(observer);
            // Seeds the item fragment's loading flag; onStreamLoaded and onStreamUnloaded keep it
            // current afterwards.
            mItem.setStreamLoading(!mStream.isLoaded());
            mStream.setObserver(this);
        }

        // Only on a fresh start; on recreation onRestoreInstanceState restores the title and
        // resyncs the stream instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            changeIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(KEY_TITLE, mTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mTitle = savedInstanceState.getCharSequence(KEY_TITLE);
        if (mTitle != null) {
            setTitle(mTitle);
        }

        syncFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        changeIntent(intent);
    }

    /**
     * Accepts two intent forms: ACTION_VIEW_ITEM carries the stream URI as data and the item id as
     * an extra (0 when absent), and the item URI is built from the stream's account; any other
     * action carries the item URI as data and the stream URI as a parcelable extra.
     */
    private void changeIntent(Intent intent) {
        if (ReaderContract.Intents.ACTION_VIEW_ITEM.equals(intent.getAction())) {
            Uri streamUri = intent.getData();
            long itemId = intent.getLongExtra(ReaderContract.Intents.EXTRA_ITEM_ID, 0);
            Account account = ReaderContract.Accounts.getAccount(streamUri);
            Uri itemUri = ReaderContract.Items.itemUri(account, itemId);
            mItem.changeUri(itemUri, streamUri);
        } else {
            Uri itemUri = intent.getData();
            Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            mItem.changeUri(itemUri, streamUri);
        }

        mTitle = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        if (mTitle != null) {
            setTitle(mTitle);
        }
        syncFragments();
    }

    /**
     * Reloads the stream only when the items URI is known and differs from what the stream already
     * shows, so moving between items of one stream does not restart it.
     */
    private void syncFragments() {
        // Keep the StreamFragment in sync
        if (mStream != null && mStream.isInLayout()) {
            Uri itemsUri = mItem.getItemsUri();
            if (itemsUri != null && !itemsUri.equals(mStream.getItemsUri())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, itemsUri);
                intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                mStream.changeIntent(intent);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                mItem.moveToNext();
                break;

            case R.id.btn_title_home:
                mItem.showMainScreen();
                break;

            case R.id.btn_title_share:
                mItem.send();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                mItem.showMainScreen();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Web view load progress is forwarded so the item fragment can refresh its progress display.
     */
    public void onProgressChanged(WebView view, int newProgress) {
        mItem.updateProgress();
    }

    public void onItemChanged() {
        handleItemChanged();
    }

    public void onStreamLoaded() {
        mItem.setStreamLoading(false);
    }

    public void onStreamChanged() {
        // Nothing yet
    }

    public void onStreamUnloaded() {
        mItem.setStreamLoading(true);
    }

    private void handleItemChanged() {
        updateResult();
        updateHighlight();
    }

    /**
     * Runs on every item change, so the caller receives the last item shown: RESULT_OK with its
     * URI and the stream flag, or RESULT_CANCELED while there is no item URI.
     */
    private void updateResult() {
        Uri itemUri = mItem.getItemUri();
        if (itemUri != null) {
            Intent intent = new Intent();
            intent.setData(itemUri);
            intent.putExtra(EXTRA_STREAM, mStream != null && mStream.isInLayout());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private void updateHighlight() {
        if (mStream != null && mStream.isInLayout()) {
            long itemId = mItem.getItemId();
            // An id of 0 is treated as no current item, and nothing is highlighted.
            if (itemId != 0) {
                mStream.highlight(itemId);
            }
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        mReaderWindow.setTitle(title);
    }

    /**
     * False both for a null result and for a result without the extra.
     */
    public static boolean hasStream(Intent result) {
        return result != null && result.getBooleanExtra(EXTRA_STREAM, false);
    }

    private Account getAccount() {
        return mItem.getAccount();
    }

    private String getStreamId() {
        return mItem.getStreamId();
    }

    /**
     * Scopes the search with the account name and, when known, the stream id; without an account
     * no search starts and false is returned.
     */
    @Override
    public boolean onSearchRequested() {
        boolean result;
        Account account = getAccount();
        if (account != null) {
            Bundle extras = new Bundle();
            extras.putString("authAccount", account.name);

            String streamId = getStreamId();
            if (streamId != null) {
                extras.putString("stream_id", streamId);
            }

            startSearch(null, false, extras, false);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The item fragment gets the key first; the default handling runs only if it declines.
        return mItem.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getSystemService(String name) {
        if (ReaderWindow.SERVICE_NAME.equals(name)) {
            return mReaderWindow;
        }

        return super.getSystemService(name);
    }

    private class DataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            handleItemChanged();
        }

    }

}

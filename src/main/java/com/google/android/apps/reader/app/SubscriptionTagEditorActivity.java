/*
 * Loads the account's labels for one subscription through a CursorLoader and shows them in a
 * multiple-choice list. Each row is checked when the cursor's subscription count is nonzero. A tap
 * sends an insert or a delete for that label to the subscription's tags URI through an
 * AsyncQueryHandler and does not wait for the result. The "New folder" button starts ACTION_INSERT
 * on the same URI, and the dismiss button finishes the activity.
 */
package com.google.android.apps.reader.app;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;

/**
 * Changes the folders of one subscription, given as the TAG intent's subscription URI. Every label
 * of the account is listed and ticked when the feed is in it; a tap puts the feed in the folder or
 * takes it out at once. "New folder" creates a label with the feed in it.
 */
public class SubscriptionTagEditorActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * The column order matters because COLUMN_TAG_ID and COLUMN_SUBSCRIPTION_COUNT index into this
     * array. The _id column is required by SimpleCursorAdapter.
     */
    private static final String[] PROJECTION = {
        "_id",
        "label",
        "id",
        "subscription_count",
    };

    private static final int COLUMN_TAG_ID = 2;
    private static final int COLUMN_SUBSCRIPTION_COUNT = 3;

    private Uri mTags;
    private ListView mListView;
    private SimpleCursorAdapter mAdapter;
    private AsyncQueryHandler mQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_tag_editor);

        // The labels of the account, each with a subscription count of 1 if the feed is in it.
        final Uri subscription = getIntent().getData();
        final Account account = ReaderContract.Accounts.getAccount(subscription);
        mTags = ReaderContract.Tags.forSubscription(account, subscription.getLastPathSegment());

        // AsyncQueryHandler is abstract, so an empty subclass is created; no completion callback
        // is overridden, so results are never seen.
        mQueryHandler = new AsyncQueryHandler(getContentResolver()) {
        };

        mAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_multiple_choice, null,
                new String[] { "label" }, new int[] { android.R.id.text1 }, 0);
        mListView = (ListView) findViewById(android.R.id.list);
        // In multiple-choice mode the list toggles a row's check before onItemClick runs, so
        // onItemClick sees the new state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(R.id.button_tag_dismiss).setOnClickListener(this);

        // The args bundle is not read by onCreateLoader.
        getSupportLoaderManager().initLoader(0, Bundle.EMPTY, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Labels are sorted alphabetically, ignoring case, so that "a" and "B" come out in a
        // natural order.
        return new CursorLoader(this, mTags, PROJECTION, null, null, "label COLLATE NOCASE ASC");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor is installed before the checks are set, so row i of the list matches row
        // i of the cursor.
        mAdapter.swapCursor(data);
        // The loop stops when moveToPosition fails past the last row, or at once when the cursor
        // is null. For example, counts of 0, 1, 0 check only the middle row.
        for (int i = 0; data != null && data.moveToPosition(i); i++) {
            mListView.setItemChecked(i, data.getInt(COLUMN_SUBSCRIPTION_COUNT) != 0);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns its cursor already moved to the tapped row.
        final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        final String tagId = cursor.getString(COLUMN_TAG_ID);
        // Because the toggle has already happened, "checked" means the feed was just added to this
        // label.
        if (mListView.isItemChecked(position)) {
            final ContentValues values = new ContentValues();
            values.put("id", tagId);
            // The token and cookie are unused, since nothing handles the completion.
            mQueryHandler.startInsert(0, null, mTags, values);
        } else {
            // The label is one encoded path segment under the subscription's tags.
            final Uri tag = Uri.withAppendedPath(mTags, Uri.encode(tagId));
            mQueryHandler.startDelete(0, null, tag, null, null);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                // InsertTagActivity creates the label at this URI, which also puts the feed in it.
                startActivity(new Intent(Intent.ACTION_INSERT, mTags));
                break;
            case R.id.button_tag_dismiss:
                finish();
                break;
        }
    }
}

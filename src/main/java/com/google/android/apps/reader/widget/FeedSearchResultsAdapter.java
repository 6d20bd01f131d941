/*
 * Binds feed search result rows to list items, showing each feed's title and a checkbox that
 * reflects whether the feed is already in the given subscriptions query. createLoader builds a
 * loader that fetches rows with this adapter's projection. The accessor methods read the stream
 * id, title and owning account from whatever row a cursor is positioned on.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;

public final class FeedSearchResultsAdapter extends CursorAdapter {

    /**
     * These indexes follow the PROJECTION order below. Index 0 is the _id column that
     * CursorAdapter needs, so any reordering of PROJECTION must update them.
     */
    private static final int COLUMN_STREAM_ID = 1;
    private static final int COLUMN_TITLE = 2;
    private static final int COLUMN_ACCOUNT_NAME = 3;
    private static final int COLUMN_ACCOUNT_TYPE = 4;

    private static final String[] PROJECTION = {
        BaseColumns._ID,
        "id",
        "title",
        "account_name",
        "account_type",
    };

    private final SubscriptionsQuery mSubscriptions;

    public FeedSearchResultsAdapter(Context context, SubscriptionsQuery subscriptions) {
        // Starts with no cursor and no flags, so no rows exist and there is no auto-requery until
        // a cursor is supplied from outside.
        super(context, null, 0 /* flags */);
        // Fails at construction rather than later in bindView, where the query is consulted for
        // every row.
        if (null == subscriptions) {
            throw new NullPointerException("Subscriptions query is null");
        }
        mSubscriptions = subscriptions;
    }

    public Loader<Cursor> createLoader(Uri uri) {
        return new CursorLoader(mContext, uri, PROJECTION, null, null, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = R.layout.feed_search_list_item;
        return inflater.inflate(resId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String streamId = cursor.getString(COLUMN_STREAM_ID);

        TextView titleView = (TextView) view.findViewById(android.R.id.text1);
        titleView.setText(cursor.getString(COLUMN_TITLE));

        CheckBox checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
        // The box is checked when the row's stream id is in the subscriptions query. The state is
        // set on every bind, so a recycled view never keeps a stale check.
        checkbox.setChecked(mSubscriptions.contains(streamId));
    }

    public Account getAccount(Cursor cursor) {
        String name = cursor.getString(COLUMN_ACCOUNT_NAME);
        String type = cursor.getString(COLUMN_ACCOUNT_TYPE);
        return new Account(name, type);
    }

    public String getStreamId(Cursor cursor) {
        return cursor.getString(COLUMN_STREAM_ID);
    }

    public String getTitle(Cursor cursor) {
        return cursor.getString(COLUMN_TITLE);
    }

}

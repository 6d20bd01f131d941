/*
 * Lists recommended streams from a cursor and turns a chosen row into an intent for that stream's
 * items. createLoader builds a CursorLoader with the fixed projection. The loaded cursor feeds
 * newView and bindView for display, and newItemsIntent and findStream read the same cursor to
 * locate a stream and build its intent.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;

public class RecommendationListAdapter extends CursorAdapter {

    /**
     * The order here must match the COLUMN_ indices below. _id sits at index 0 because
     * CursorAdapter requires a column with that name.
     */
    private static final String[] PROJECTION = {
            "_id",
            "title",
            "id",
            "account_name",
            "account_type", };

    private static final int COLUMN_TITLE = 1;

    private static final int COLUMN_STREAM = 2;

    private static final int COLUMN_ACCOUNT_NAME = 3;

    private static final int COLUMN_ACCOUNT_TYPE = 4;

    /**
     * Starts with no cursor and flags 0, so a cursor has to be supplied later, for example from
     * the loader.
     */
    public RecommendationListAdapter(Context context) {
        super(context, null, 0);
    }

    /**
     * Reads the cursor's current row, so the cursor must be positioned first, as findStream does.
     * The row's title is passed along as EXTRA_TITLE.
     */
    public Intent newItemsIntent(String action, Cursor cursor) {
        final Account account = getAccount(cursor);
        final String stream = cursor.getString(COLUMN_STREAM);
        final String title = cursor.getString(COLUMN_TITLE);
        final Uri uri = ReaderContract.Items.streamUri(account, stream, false, "newest");
        final Intent intent = new Intent(action, uri);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    public Loader<Cursor> createLoader(Uri uri) {
        // This check runs only when assertions are enabled. It then requires the URI to resolve to
        // the recommendations item type or directory type.
        assert ReaderContract.Recommendations.CONTENT_ITEM_TYPE.equals(mContext.getContentResolver().getType(uri))
                || ReaderContract.Recommendations.CONTENT_TYPE.equals(mContext.getContentResolver().getType(uri));
        return new CursorLoader(mContext, uri, PROJECTION, null, null, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tag_list_item, parent,
                false);
        final ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        // The icon is the same for every row, so it is set once here and bindView only refreshes
        // the title.
        icon.setImageResource(R.drawable.recommended);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        final String title = cursor.getString(COLUMN_TITLE);
        text1.setText(title);
    }

    /**
     * Walks the rows from position 0 until moveToPosition fails. It returns the adapter's own
     * cursor, left on the first row whose stream matches; TextUtils.equals lets a null stream
     * match a null column. Returns null when there is no cursor, the cursor is empty, or nothing
     * matches.
     */
    public Cursor findStream(String stream) {
        final Cursor cursor = getCursor();
        if (cursor != null) {
            for (int i = 0; cursor.moveToPosition(i); i++) {
                if (TextUtils.equals(stream, cursor.getString(COLUMN_STREAM))) {
                    return cursor;
                }
            }
        }
        return null;
    }

    /**
     * Builds the account from the name and type columns of the current row.
     */
    private static Account getAccount(Cursor cursor) {
        final String name = cursor.getString(COLUMN_ACCOUNT_NAME);
        final String type = cursor.getString(COLUMN_ACCOUNT_TYPE);
        return new Account(name, type);
    }
}

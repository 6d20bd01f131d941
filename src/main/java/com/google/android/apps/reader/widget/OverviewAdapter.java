package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.res.ReaderResources;
import com.google.android.imageloader.ImageLoader;

/**
 * Overview rows: one stream each, with its image, title, unread count and a summary of its newest
 * items. A row opens the stream.
 */
public class OverviewAdapter extends CursorAdapter {

    /**
     * Column order must match the COLUMN_ indexes below. CursorAdapter requires "_id".
     */
    private static final String[] PROJECTION = {
            "_id",
            "sid",
            "title",
            "unread_count",
            "max_unread_count",
            "summary",
            "image_url",
            "account_name",
            "account_type",
    };

    private static final int COLUMN_STREAM_ID = 1;
    private static final int COLUMN_TITLE = 2;
    private static final int COLUMN_UNREAD_COUNT = 3;
    private static final int COLUMN_MAX_UNREAD_COUNT = 4;
    private static final int COLUMN_SUMMARY = 5;
    private static final int COLUMN_IMAGE_URL = 6;
    private static final int COLUMN_ACCOUNT_NAME = 7;
    private static final int COLUMN_ACCOUNT_TYPE = 8;

    private final ImageLoader mImageLoader;

    public OverviewAdapter(Context context) {
        super(context, null, 0);
        mImageLoader = ImageLoader.get(context);
    }

    public Loader<Cursor> createLoader(Uri uri) {
        // Rows come in the provider's default order, the server's position order.
        return new CursorLoader(mContext, uri, PROJECTION, null, null, null);
    }

    /**
     * Reads the cursor's current row: the stream with the account's read-items and ranking
     * preferences, titled as the row is.
     */
    public Intent newIntent(String action, Cursor cursor) {
        Account account = new Account(cursor.getString(COLUMN_ACCOUNT_NAME),
                cursor.getString(COLUMN_ACCOUNT_TYPE));
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        boolean excludeRead = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(mContext, account)
                && !ReaderStream.getReadItemsVisible(streamId);
        String ranking = StreamPreferences.getRanking(mContext, account, streamId);
        Uri uri = ReaderContract.Items.streamUri(account, streamId, excludeRead, ranking);
        Intent intent = new Intent(action, uri);
        intent.putExtra(Intent.EXTRA_TITLE, getTitle(cursor));
        return intent;
    }

    /**
     * Streams that are no subscription have no title of their own and take their kind's name.
     */
    private String getTitle(Cursor cursor) {
        String title = cursor.getString(COLUMN_TITLE);
        return title != null ? title
                : ReaderResources.getShortcutLabel(mContext, cursor.getString(COLUMN_STREAM_ID));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.overview_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);

        String imageUrl = cursor.getString(COLUMN_IMAGE_URL);
        if (imageUrl != null) {
            icon.setVisibility(View.VISIBLE);
            mImageLoader.bind(this, icon, imageUrl);
        } else {
            mImageLoader.unbind(icon);
            icon.setVisibility(View.GONE);
        }

        text1.setText(getTitle(cursor));

        int unreadCount = cursor.getInt(COLUMN_UNREAD_COUNT);
        int maxUnreadCount = cursor.getInt(COLUMN_MAX_UNREAD_COUNT);
        if (unreadCount == 0) {
            text2.setText("");
        } else if (unreadCount >= maxUnreadCount) {
            text2.setText(context.getString(R.string.unread_count_overflow, maxUnreadCount));
        } else {
            text2.setText(String.valueOf(unreadCount));
        }

        String html = cursor.getString(COLUMN_SUMMARY);
        summary.setText(html != null ? Html.fromHtml(html) : "");
    }
}

/*
 * Lists friends' streams with a contact photo, display name and unread count, and turns a row into
 * an intent for that stream. createLoader reads two per-account preferences that decide which
 * friends are queried and how they are sorted. bindView resets text style and typeface on every
 * bind because views are reused. setShowUnreadCounts toggles the count text and redraws.
 * findStream scans the adapter's current cursor for a given stream.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.imageloader.ImageLoader;

public class FriendListAdapter extends CursorAdapter {

    /**
     * These indexes follow the PROJECTION order below, with index 0 being the _id column that
     * CursorAdapter needs.
     */
    private static final int COLUMN_PHOTO_URI = 1;
    private static final int COLUMN_DISPLAY_NAME = 2;
    private static final int COLUMN_STREAM = 3;
    private static final int COLUMN_UNREAD_COUNT = 4;
    private static final int COLUMN_MAX_UNREAD_COUNT = 5;
    private static final int COLUMN_EMAIL_ADDRESS = 6;
    private static final int COLUMN_ACCOUNT_NAME = 7;
    private static final int COLUMN_ACCOUNT_TYPE = 8;

    /**
     * Newest activity first.
     */
    private static final String ORDER_DATE = "newest_item_timestamp"
            + " DESC";

    /**
     * Alphabetical by name, ignoring case.
     */
    private static final String ORDER_ALPHA = "display_name"
            + " COLLATE NOCASE ASC";

    private static final String[] PROJECTION = {
        BaseColumns._ID,
        "photo_uri",
        "display_name",
        "stream",
        "unread_count",
        "max_unread_count",
        "email_address",
        "account_name",
        "account_type",
    };

    private final ImageLoader mImageLoader;
    /**
     * Starts false, so counts stay blank until setShowUnreadCounts(true) is called.
     */
    private boolean mShowUnreadCounts;

    public FriendListAdapter(Context context) {
        super(context, null /* cursor */, 0 /* flags */);
        mImageLoader = ImageLoader.get(context);
    }

    /**
     * Reads the row the cursor is on. The URI is built from that row's account and stream, and the
     * display name goes in EXTRA_TITLE.
     */
    public Intent newStreamIntent(String action, Cursor cursor) {
        Account account = getAccount(cursor);
        String stream = cursor.getString(COLUMN_STREAM);
        String name = cursor.getString(COLUMN_DISPLAY_NAME);
        Uri uri = ReaderContract.Streams.itemUri(account, stream);
        Intent intent = new Intent(action, uri);
        intent.putExtra(Intent.EXTRA_TITLE, name);
        return intent;
    }

    public Loader<Cursor> createLoader(Uri uri) {
        // The account is taken from the URI, so both preferences are read for that account alone.
        Account account = ReaderContract.Accounts.getAccount(uri);
        boolean showAllFriends = ReaderPreference.SHOW_ALL_FRIENDS.getBoolean(mContext, account);
        boolean alphaSortFriends = ReaderPreference.SORT_FRIENDS_ALPHA.getBoolean(mContext, account);

        // Unless all friends are shown, friends with no unread items are filtered out by the query
        // itself. The sort is either by name ignoring case or newest item first.
        String where = showAllFriends ? null : "unread_count != 0";
        String[] args = null;
        String sort = alphaSortFriends ? ORDER_ALPHA : ORDER_DATE;
        return new CursorLoader(mContext, uri, PROJECTION, where, args, sort);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = R.layout.friend_list_item;
        return inflater.inflate(resId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String photoUri = cursor.getString(COLUMN_PHOTO_URI);
        String stream = cursor.getString(COLUMN_STREAM);
        String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        String emailAddress = cursor.getString(COLUMN_EMAIL_ADDRESS);
        int unreadCount = cursor.getInt(COLUMN_UNREAD_COUNT);
        int maxUnreadCount = cursor.getInt(COLUMN_MAX_UNREAD_COUNT);

        ContactView iconView = (ContactView) view.findViewById(android.R.id.icon);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);

        if (null != photoUri) {
            // The placeholder picture is shown while the photo is loading or after it failed. For
            // any other result the view is left to the image loader.
            switch (mImageLoader.bind(this, iconView, photoUri)) {
            case LOADING:
            case ERROR:
                iconView.setImageResource(R.drawable.ic_contact_picture);
                break;
            }
        } else {
            iconView.setImageResource(R.drawable.ic_contact_picture);
        }

        iconView.assignContactFromEmail(emailAddress);

        // Need to reset the text style for re-used views.
        int style = android.R.style.TextAppearance_Large;
        text1.setTextAppearance(context, style);
        text2.setTextAppearance(context, style);

        // Both lines are bold when the friend has any unread item and normal otherwise. This is
        // applied after the style reset, so it builds on the default typeface.
        int typeface = unreadCount != 0 ? Typeface.BOLD : Typeface.NORMAL;
        text1.setTypeface(text1.getTypeface(), typeface);
        text2.setTypeface(text2.getTypeface(), typeface);

        text1.setText(displayName);

        // The count is blank when counts are hidden, the count is zero, or the stream has no read
        // state. At or above the maximum, the overflow string is formatted with the maximum. With
        // a maximum of 1000, a count of 1000 or 1200 shows the overflow text, while a count of 42
        // shows plain 42.
        if (!mShowUnreadCounts || unreadCount == 0 || !ReaderStream.hasReadState(stream)) {
            text2.setText("");
        } else if (unreadCount >= maxUnreadCount) {
            text2.setText(context.getString(R.string.unread_count_overflow, maxUnreadCount));
        } else {
            text2.setText(String.valueOf(unreadCount));
        }
    }

    public void setShowUnreadCounts(boolean enabled) {
        mShowUnreadCounts = enabled;
        // Redraws only when there are rows. An empty adapter applies the flag on its next bind.
        if (!isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private static Account getAccount(Cursor cursor) {
        String name = cursor.getString(COLUMN_ACCOUNT_NAME);
        String type = cursor.getString(COLUMN_ACCOUNT_TYPE);
        return new Account(name, type);
    }

    /**
     * Walks rows from position 0 until moveToPosition fails past the end, comparing with
     * TextUtils.equals so that a null stream matches a null column. On a match it returns the
     * adapter's own cursor moved to that row, so the caller must not close it. Without a match it
     * returns null and leaves the cursor past its last row. With no cursor it returns null.
     */
    public Cursor findStream(String stream) {
        Cursor cursor = getCursor();
        if (null != cursor) {
            for (int position = 0; cursor.moveToPosition(position); position++) {
                String other = cursor.getString(COLUMN_STREAM);
                if (TextUtils.equals(stream, other)) {
                    return cursor;
                }
            }
        }
        return null;
    }

}

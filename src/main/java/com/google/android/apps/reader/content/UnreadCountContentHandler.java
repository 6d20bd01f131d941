package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Inserts unread counts into a {@link SQLiteDatabase}.
 *
 */
public class UnreadCountContentHandler extends ContentHandler {
    protected static final String TAG = "UnreadCountContentHandler";

    private final Context mContext;
    private final Account mAccount;
    private final SQLiteDatabase mDatabase;
    private final ContentValues mValues;

    private int mInvalidatedItemListCount;

    public UnreadCountContentHandler(Context context, Account account, SQLiteDatabase database) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (account == null) {
            throw new NullPointerException();
        }
        if (database == null) {
            throw new NullPointerException();
        }
        mContext = context;
        mAccount = account;
        mDatabase = database;
        mValues = new ContentValues();
    }

    private void clearUnreadCounts() {
        String selection = "account_name = ?";
        String[] selectionArgs = {mAccount.name};
        mDatabase.delete("unread_counts", selection, selectionArgs);
    }

    private void insertUnreadCount(Client.UnreadCountsContent.UnreadCountEntry unreadCount,
            Integer maxUnreadCount) {
        ContentValues values = mValues;
        String id = unreadCount.getId();
        int count = unreadCount.getCount();
        long uniqueId = Math.abs(id.hashCode());
        long newestItemUsec = unreadCount.getNewestItemTimestampUsec();
        long lastReadItemUsec = unreadCount.getLastReadItemTimestampUsec();
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("_id", uniqueId);
        values.put("stream_id", id);
        values.put("unread_count", count);
        values.put("max_unread_count", maxUnreadCount);
        values.put("newest_item_timestamp", newestItemUsec);
        values.put("last_read_item_timestamp", lastReadItemUsec);
        mDatabase.insert("unread_counts", null, values);
    }

    private void resetInvalidatedItemListCount() {
        mInvalidatedItemListCount = 0;
    }

    /**
     * Conditionally invalidates item list rows for an unread counts
     * row.
     * @param unreadCount The unread count entry.
     */
    private void invalidateItemLists(Client.UnreadCountsContent.UnreadCountEntry unreadCount) {
        String table = "item_lists";

        // The values to update.
        ContentValues values = new ContentValues(1);
        values.put("timestamp", 0L);

        // Update only item lists with older timestamps.
        String selection = "account_name = ? AND " +
                "stream_id = ? AND " +
                "(newest_item_timestamp < ? OR " +
                "last_read_item_timestamp < ?)";

        // The selection arguments.
        String[] selectionArgs = {mAccount.name, unreadCount.getId(),
                Long.toString(unreadCount.getNewestItemTimestampUsec()),
                Long.toString(unreadCount.getLastReadItemTimestampUsec())};

        mInvalidatedItemListCount += mDatabase.update(table, values, selection, selectionArgs);
    }

    private void logInvalidatedItemListCount() {
        if (mInvalidatedItemListCount != 0) {
            String message = String.format(
                    "Invalidated %d streams because unread counts changed",
                    Long.valueOf(mInvalidatedItemListCount));
        }
    }

    private void notifyChanged() {
        ReaderContract.Accounts.notifyChange(mContext, mAccount);
    }

    public Object getContent(URLConnection connection) throws IOException {
        InputStream input = ContentHandlerUtils.getUncompressedInputStream(connection);
        Client.UnreadCountsContent unreadCounts;
        try {
            unreadCounts = Client.UnreadCountsContent.parseFrom(input);
        } finally {
            input.close();
        }
        mDatabase.beginTransaction();
        try {
            resetInvalidatedItemListCount();
            clearUnreadCounts();
            Integer maxUnreadCount = unreadCounts.getMax();
            for (Client.UnreadCountsContent.UnreadCountEntry unreadCount : unreadCounts.getUnreadcountsList()) {
                insertUnreadCount(unreadCount, maxUnreadCount);
                invalidateItemLists(unreadCount);
            }
            logInvalidatedItemListCount();
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        notifyChanged();
        int itemCount = unreadCounts.getUnreadcountsCount();
        return FeedLoader.documentInfo(itemCount);
    }
}

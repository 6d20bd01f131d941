/*
 * Applies the freshness rule of CachedContentHandler, but reads the load time from the item's own
 * row in items, found by account name and item id. A fresh row returns FeedLoader.documentInfo(1)
 * without calling the wrapped handler; otherwise the wrapped handler downloads. The timestamp in
 * the extras is read from the table after either path, and it is -1 when no row exists.
 */
package com.google.android.apps.reader.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.feeds.FeedExtras;
import com.google.android.feeds.FeedLoader;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Skips the download of one item when its stored row is recent enough. The items table keeps the
 * time each item was loaded, so no <code>timestamps</code> row is used.
 */
class CachedItemContentHandler extends ContentHandler {
    private final long mMaxAge;
    private final ContentHandler mHandler;
    private final SQLiteDatabase mDatabase;
    private final Account mAccount;
    /**
     * The id is compared as a string against the id column.
     */
    private final long mItemId;
    private final Bundle mExtras;

    public CachedItemContentHandler(long maxAge, ContentHandler handler, SQLiteDatabase db,
            Account account, long itemId, Bundle extras) {
        if (handler == null) {
            throw new NullPointerException();
        }
        if (db == null) {
            throw new NullPointerException();
        }
        if (account == null) {
            throw new NullPointerException();
        }
        if (extras == null) {
            throw new NullPointerException();
        }
        mMaxAge = maxAge;
        mHandler = handler;
        mDatabase = db;
        mAccount = account;
        mItemId = itemId;
        mExtras = extras;
    }

    /**
     * Returns the time the item was loaded, or -1 if it is not stored.
     */
    private long getTimestamp() {
        String[] projection = {
            "timestamp"
        };
        String selection = "account_name = ? AND id = ?";
        String[] selectionArgs = {
                mAccount.name, String.valueOf(mItemId)
        };
        Cursor cursor = mDatabase.query("items", projection, selection, selectionArgs, null, null,
                null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        Object content;
        // A missing item gives -1, which is never fresh, so unknown items are always downloaded.
        if (CachedContentHandler.isFresh(getTimestamp(), mMaxAge)) {
            content = FeedLoader.documentInfo(1);
        } else {
            content = mHandler.getContent(connection);
        }
        // The table is queried again after the branch, so a row written by the download is the one
        // reported.
        mExtras.putLong(FeedExtras.EXTRA_TIMESTAMP, getTimestamp());
        return content;
    }
}

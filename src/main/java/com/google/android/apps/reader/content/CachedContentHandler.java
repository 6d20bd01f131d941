/*
 * Wraps another ContentHandler and adds a per-account cache check. getContent looks up the URL's
 * last download time; if that time is fresh for the maximum age, it asks getLocalContent for a
 * replacement result. Otherwise it records the request time and delegates to the wrapped handler,
 * then stores that time. Subclasses change only getLocalContent and may return null to force a
 * download, and the package-visible fields are what they use.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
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
 * Skips a download that was made recently enough. The time of each download is kept in the
 * <code>timestamps</code> table under the account and the URL that was opened; a row whose
 * timestamp is 0 has been invalidated. Either way the time the content was loaded is put into the
 * cursor extras as <code>TIMESTAMP</code>.
 */
class CachedContentHandler extends ContentHandler {
    private final long mMaxAge;
    private final ContentHandler mHandler;
    final SQLiteDatabase mDatabase;
    final Account mAccount;
    final Bundle mExtras;

    /**
     * Content loaded at <code>timestamp</code> is fresh enough for <code>maxAge</code> if it is
     * younger than that. 0 (invalidated) and times in the future are never fresh, so a maximum age
     * of 0 always reloads and {@link Long#MAX_VALUE} accepts any valid time.
     */
    static boolean isFresh(long timestamp, long maxAge) {
        long now = System.currentTimeMillis();
        // With a one-hour maximum age and a load 30 minutes ago, 1,800,000 < 3,600,000, so the
        // content is fresh. A missing row (-1) fails the timestamp > 0 test.
        return timestamp > 0 && timestamp <= now && now - timestamp < maxAge;
    }

    public CachedContentHandler(long maxAge, ContentHandler handler, SQLiteDatabase db,
            Account account, Bundle extras) {
        // Every collaborator is checked here, so getContent never meets a null field.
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
        mExtras = extras;
    }

    /**
     * Returns the time the URL was last loaded, or -1 if it never was.
     */
    private long getTimestamp(String url) {
        String[] projection = {
            "timestamp"
        };
        String selection = "account_name = ? AND url = ?";
        String[] selectionArgs = {
                mAccount.name, url
        };
        Cursor cursor = mDatabase.query("timestamps", projection, selection, selectionArgs, null,
                null, null);
        try {
            // A missing row gives -1, which isFresh rejects just like an invalidated 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private void setTimestamp(String url, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("account_name", mAccount.name);
        values.put("url", url);
        values.put("timestamp", timestamp);
        // The UNIQUE (account_name, url) constraint has no conflict clause, so replace() is what
        // overwrites an older row.
        mDatabase.replace("timestamps", null, values);
    }

    /**
     * Describes the stored content when it can stand in for a download, or returns null when it
     * cannot.
     */
    protected Object getLocalContent() {
        // The base version never returns null, so here a fresh timestamp is always enough to skip
        // the download.
        return FeedLoader.documentInfo();
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        String url = connection.getURL().toString();
        long timestamp = getTimestamp(url);
        // A null from getLocalContent falls through to a download even when the timestamp is
        // fresh.
        Object content = isFresh(timestamp, mMaxAge) ? getLocalContent() : null;
        if (content == null) {
            // Taken before the request, so the age counts from the time it was asked for.
            timestamp = System.currentTimeMillis();
            content = mHandler.getContent(connection);
            // The row is written only after the wrapped handler returns. If that handler throws,
            // the old row stays and the exception propagates.
            setTimestamp(url, timestamp);
        }
        // On a cache hit this is the stored time, so the extras report when the content was
        // actually downloaded.
        mExtras.putLong(FeedExtras.EXTRA_TIMESTAMP, timestamp);
        return content;
    }
}

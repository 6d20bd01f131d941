/*
 * Chooses, for each request, between the stored item list and the wrapped handler. isLocal refuses
 * the cache when the URL has a "c" parameter; otherwise it asks ItemList for its cache time and
 * applies CachedContentHandler.isFresh. The extras always get the list's cache time after either
 * path.
 */
package com.google.android.apps.reader.content;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.feeds.FeedExtras;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Answers the first page of an item list from the stored list when the list was loaded recently
 * enough. The stored continuation lets the loader go on to the next page over the network.
 */
class CachedStreamContentHandler extends ContentHandler {
    private final long mMaxAge;
    private final ContentHandler mHandler;
    private final ItemList mItemList;
    private final SQLiteDatabase mDatabase;
    private final Bundle mExtras;

    public CachedStreamContentHandler(long maxAge, ContentHandler handler, ItemList itemList,
            SQLiteDatabase db, Bundle extras) {
        if (handler == null) {
            throw new NullPointerException();
        }
        if (itemList == null) {
            throw new NullPointerException();
        }
        if (db == null) {
            throw new NullPointerException();
        }
        if (extras == null) {
            throw new NullPointerException();
        }
        mMaxAge = maxAge;
        mHandler = handler;
        mItemList = itemList;
        mDatabase = db;
        mExtras = extras;
    }

    /**
     * True if the stored list answers this request: it is fresh enough and the request is not for
     * a continuation page. Only the connection's URL is read, so it may be unconnected.
     */
    public boolean isLocal(URLConnection connection) {
        Uri uri = Uri.parse(connection.getURL().toString());
        // Any value of c marks a continuation, even an empty one, so a URL ending in "?c=x" always
        // goes to the wrapped handler.
        boolean continuation = uri.getQueryParameter("c") != null;
        // A missing or invalidated cache time is left for isFresh to reject.
        long timestamp = mItemList.getCacheTimestamp(mDatabase);
        return !continuation && CachedContentHandler.isFresh(timestamp, mMaxAge);
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        Object content;
        if (isLocal(connection)) {
            // ItemList receives the same extras bundle, so anything it puts there reaches the
            // loader together with the timestamp.
            content = mItemList.getLocalContent(mDatabase, mExtras);
        } else {
            content = mHandler.getContent(connection);
        }
        // This is read after the branch, so if the wrapped handler updated the list's cache time,
        // the new time is reported.
        mExtras.putLong(FeedExtras.EXTRA_TIMESTAMP,
                mItemList.getCacheTimestamp(mDatabase));
        return content;
    }
}

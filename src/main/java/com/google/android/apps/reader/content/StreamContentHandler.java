/*
 * Handles one page of a stream feed. Before the parent class stores the items, it records the
 * list's metadata and each item's position through the ItemList. A first page (URL without a "c"
 * query parameter) clears the old positions and numbers items from zero. A continuation page
 * appends after the current highest position. getContent stamps the time and keeps the connection
 * for handleFeed to read, so handleFeed relies on getContent having run first. The title and
 * description go into the shared extras, and the result carries the item count and the next
 * continuation token.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderItem;
import com.google.android.feeds.FeedLoader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamContentHandler extends ItemsContentHandler {

    private final ItemList mItemList;

    private final SQLiteDatabase mDatabase;

    private final Bundle mExtras;

    private final ContentValues mValues;

    /**
     * Local time when this page's fetch began. It is passed to replaceItemList.
     */
    private long mTimestamp;

    /**
     * Kept for handleFeed, which reads the response date and the request URL from it.
     */
    private URLConnection mConnection;

    /**
     * Only checks whether a "c" query parameter is present; its value is ignored. A URL ending in
     * ?c=abc is a continuation; one without c is a first page.
     */
    private static boolean isContinuation(URLConnection connection) {
        final URL url = connection.getURL();
        final String spec = url.toString();
        final Uri feedUri = Uri.parse(spec);
        final String continuation = feedUri.getQueryParameter("c");
        return continuation != null;
    }

    public StreamContentHandler(Context context, ItemList itemList, SQLiteDatabase database,
            ReaderFileCache cache, Bundle extras) {
        super(context, itemList.getAccount(), database, cache, extras);
        mItemList = itemList;
        mDatabase = database;
        mExtras = extras;
        mValues = new ContentValues();
    }

    private int getMaxPosition() {
        return mItemList.getMaxPosition(mDatabase);
    }

    private void deleteItemPositions() {
        mItemList.deleteItemPositions(mDatabase);
    }

    private void setItemPosition(JSONObject object, int position) throws JSONException {
        final String externalId = object.getString("id");
        final long itemId = ReaderItem.getItemId(externalId);
        final SQLiteDatabase database = mDatabase;
        final ContentValues values = mValues;
        mItemList.setItemPosition(database, values, itemId, position);
    }

    private void replaceItemList(long date, String continuation, String title,
            String description) {

        final SQLiteDatabase database = mDatabase;
        final ContentValues values = mValues;

        mItemList.replaceItemList(database, values, mTimestamp, date, continuation, title,
                description);
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        mTimestamp = System.currentTimeMillis();
        mConnection = connection;
        return super.getContent(connection);
    }

    @Override
    protected Object handleFeed(JSONObject object) throws JSONException {
        final Bundle extras = mExtras;
        // The value of the response's Date header in milliseconds, or 0 if the header is absent.
        final long date = mConnection.getDate();
        final boolean continuation = isContinuation(mConnection);
        // null when the feed has no continuation field; that null is stored in the list and
        // returned in the document info.
        final String continuationId = object.optString("continuation", null);
        final String title = PlainText.valueOf(object.optString("title"));
        final String description = PlainText.valueOf(object.optString("description"));
        int itemCount;
        int position;

        // List metadata is replaced on every page, first or continuation, before the positions are
        // written.
        replaceItemList(date, continuationId, title, description);
        if (continuation) {
            // For example, if earlier pages reached position 49, this page's first item gets 50.
            position = getMaxPosition() + 1;
        } else {
            position = 0;
            // Only a first page clears old positions, so items from an earlier, longer version of
            // the list do not keep stale slots.
            deleteItemPositions();
        }

        // Record the position of each item in the list.
        {
            final JSONArray items = object.getJSONArray("items");
            itemCount = items.length();
            for (int i = 0; i < itemCount; i++) {
                final JSONObject item = items.getJSONObject(i);
                // Positions follow the order of the items array. An item with no "id" throws
                // JSONException before the parent stores anything.
                setItemPosition(item, position++);
            }
        }

        // The parent stores the item content after every position has been recorded.
        super.handleFeed(object);

        extras.putString(Intent.EXTRA_TITLE, title);
        extras.putString(ReaderContract.Streams.EXTRA_DESCRIPTION, description);

        return FeedLoader.documentInfo(itemCount, continuationId);
    }

}

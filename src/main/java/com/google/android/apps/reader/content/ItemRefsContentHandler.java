/*
 * Turns a downloaded item-ref response into stored positions for one ItemList. getContent parses
 * the message, then in one transaction clears the list's positions, writes each ref at its index
 * and rewrites the list row, and returns document info with the ref count. The private helpers
 * only forward to ItemList with the shared database and one ContentValues reused for every write.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

class ItemRefsContentHandler extends ContentHandler {

    private final ItemList mItemList;
    private final SQLiteDatabase mDatabase;
    private final ContentValues mValues;

    public ItemRefsContentHandler(ItemList itemList, SQLiteDatabase database) {
        if (itemList == null) throw new NullPointerException();
        if (database == null) throw new NullPointerException();
        mItemList = itemList;
        mDatabase = database;
        mValues = new ContentValues();
    }

    private void deleteItemPositions() {
        mItemList.deleteItemPositions(mDatabase);
    }

    private void setItemPosition(long itemId, int position) {
        mItemList.setItemPosition(mDatabase, mValues, itemId, position);
    }

    private void replaceItemList(long timestamp, long date) {
        mItemList.replaceItemList(mDatabase, mValues, timestamp, date, null, null, null);
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        // Taken before parsing, so it records when handling started; it is stored as the list's
        // cache timestamp.
        long timestamp = System.currentTimeMillis();
        Client.StreamItemsContent data;
        InputStream input = ContentHandlerUtils.getUncompressedInputStream(connection);
        try {
            data = Client.StreamItemsContent.parseFrom(input);
        } finally {
            input.close();
        }
        // The server's Date header, or 0 when the response has none.
        long date = connection.getDate();
        // Parsing finishes before the transaction opens, so a malformed body throws without
        // touching stored data. Inside, any failure skips setTransactionSuccessful and
        // endTransaction rolls back, keeping the old positions.
        mDatabase.beginTransaction();
        try {
            deleteItemPositions();
            int count = data.getItemRefsCount();
            // Each position is the ref's index in the response, e.g. the third ref gets 2, which
            // keeps the server's order.
            for (int position = 0; position < count; ++position) {
                Client.StreamItemsContent.ItemRef ref = data.getItemRefs(position);
                long itemId = ref.getId();
                setItemPosition(itemId, position);
            }
            // No continuation, title or description is available here, so they are passed as null
            // and left out of the row.
            replaceItemList(timestamp, date);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        return FeedLoader.documentInfo(data.getItemRefsCount());
    }
}

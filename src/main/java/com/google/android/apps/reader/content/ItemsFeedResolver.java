/*
 * Brings an item list's items up to date in two requests. First the ID feed is loaded through the
 * item-refs handler. Then the database is asked which listed items have no items row or one older
 * than maxAge. Only those IDs are posted to the contents feed through the items handler. The
 * static loadItems is the only entry point, and each instance holds the parameters for that single
 * call.
 */
package com.google.android.apps.reader.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.HttpContentHandler;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.feeds.FeedExtras;
import com.google.android.feeds.FeedLoader;

import java.io.IOException;
import java.net.ContentHandler;

import org.apache.http.HttpEntity;

final class ItemsFeedResolver {

    private static final String TAG = "ItemsFeedResolver";

    /** Reference to the item list. */
    private final ItemList mItemList;

    /** Desired number of items. */
    private final int mRowCount;

    /** The caller's tolerance for item staleness, in milliseconds. */
    private final long mMaxAge;

    /** The handler of <code>items/ids</code> feed. */
    private final ContentHandler mItemRefsContentHandler;

    /** The handler of <code>items/contents</code> feed. */
    private final HttpContentHandler mItemsContentHandler;

    /** The database to query and maybe update. */
    private final SQLiteDatabase mDatabase;

    /** The extras bundle for item references. */
    private final Bundle mExtras;

    /**
     * Encodes the requested item IDs as the POST body of the contents request.
     */
    private static HttpEntity createPostData(long[] itemIds) throws IOException {
        return ReaderUri.createStreamItemsContentsData(itemIds);
    }

    /**
     * Three handlers and the database are required. itemList is not checked here, but it is
     * dereferenced in every step.
     */
    private ItemsFeedResolver(ItemList itemList, int rowCount, long maxAge,
            ContentHandler itemRefsContentHandler, HttpContentHandler itemsContentHandler,
            SQLiteDatabase database, Bundle extras) {
        if (database == null) throw new NullPointerException();
        if (extras == null) throw new NullPointerException();
        if (itemRefsContentHandler == null) throw new NullPointerException();
        if (itemsContentHandler == null) throw new NullPointerException();

        mItemList = itemList;
        mRowCount = rowCount;
        mMaxAge = maxAge;
        mItemRefsContentHandler = itemRefsContentHandler;
        mItemsContentHandler = itemsContentHandler;
        mDatabase = database;
        mExtras = extras;
    }

    /**
     * The LEFT JOIN keeps every position for this list. A position without an items row has
     * items.id NULL. With maxAge 0 there is no staleness filter, so every listed item is selected.
     * For example, maxAge 60000 at now 1000000 gives minTimestamp 940000, so an item stamped
     * 900000 is refetched.
     */
    private Cursor queryRequiredItems() {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        final Account account = mItemList.getAccount();
        final String[] projection = { "item_id" };
        final String selection = "item_positions.account_name = ? AND "
                + "item_positions.item_list_id = ?";
        final String[] selectionArgs = { account.name, mItemList.getId() };
        final String groupBy = null;
        final String having = null;
        final String sortOrder = null;

        if (mMaxAge != 0) {
            long minTimestamp = System.currentTimeMillis() - mMaxAge;
            builder.appendWhere("("
                    + "items.id IS NULL"
                    + " OR "
                    + "items.timestamp < " + minTimestamp
                    + ")");
        }

        builder.setTables(
                "item_positions LEFT JOIN items ON ("
                + "item_positions.account_name"
                    + " = "
                    + "items.account_name"
                + " AND "
                + "item_positions.item_id"
                    + " = "
                    + "items.id"
                + ")");

        return builder.query(mDatabase, projection, selection, selectionArgs,
                groupBy, having, sortOrder);
    }

    /**
     * Copies the item_id column into an array. It is empty when nothing needs loading.
     */
    private long[] getRequiredItemIds() {
        Cursor cursor = queryRequiredItems();
        try {
            int numIds = cursor.getCount();
            long[] ids = new long[numIds];

            for (int i = 0; i < ids.length; i++) {
                cursor.moveToPosition(i);
                ids[i] = cursor.getLong(0);
            }

            return ids;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs before the staleness query, because the ID feed fills the positions that query reads.
     * more is true when the highest position reaches rowCount - 1. For example, rowCount 20 with
     * maxPosition 19 gives true, and 18 gives false.
     */
    private void loadItemIds() throws IOException {
        final int rowCount = mRowCount;
        Uri uri = mItemList.createItemsIdsUri(rowCount);
        FeedLoader.loadFeed(mItemRefsContentHandler, uri);

        int maxPosition = mItemList.getMaxPosition(mDatabase);
        boolean more = maxPosition >= rowCount - 1;

        mExtras.putBoolean(FeedExtras.EXTRA_MORE, more);
    }

    /**
     * The POST body is attached only for this request. It is cleared in finally so the shared
     * handler does not carry it into later loads.
     */
    private void loadItems(long[] itemIds) throws IOException {
        final String streamId = mItemList.getStreamId();
        final Uri uri = ReaderUri.streamItemsContents(streamId);
        try {
            mItemsContentHandler.setEntity(createPostData(itemIds));
            FeedLoader.loadFeed(mItemsContentHandler, uri);
        } finally {
            mItemsContentHandler.setEntity(null);
        }
    }

    private void loadRequiredItems() throws IOException {
        // Load item IDs that need updating/loading.
        long[] itemIds = getRequiredItemIds();

        // If nothing needs updating, don't make an extra request.
        if (itemIds.length == 0) {
            // No contents request is made when every listed item is present and fresh.
            return;
        }

        // Request the items.
        loadItems(itemIds);
    }

    /**
     * Loads items referenced by an item list.
     */
    public static void loadItems(ItemList itemList, int rowCount, long maxAge,
            ContentHandler itemRefsContentHandler, HttpContentHandler itemsContentHandler,
            SQLiteDatabase database, Bundle extras) throws IOException {
        // A new resolver is made per call, and the ID feed must be loaded before the required
        // items are looked up.
        ItemsFeedResolver resolver = new ItemsFeedResolver(itemList, rowCount, maxAge,
                itemRefsContentHandler, itemsContentHandler, database, extras);
        resolver.loadItemIds();
        resolver.loadRequiredItems();
    }
}

/*
 * Keeps the local SQLite copy of one reader item list in step with its source. An ItemList is
 * built either for a stream, with an exclusion and a ranking, or for a search query. It derives an
 * id from its base URI and uses that id, with the account name, as the key into item_lists,
 * item_positions and item_positions_blacklist. After a remote load, callers clear and rewrite the
 * positions and the list row, and cleanupAfterRemoteLoad blacklists items the server left out. The
 * insert and delete helpers patch positions locally for lists that hide read items or show one
 * label; static methods invalidate or delete cached lists by stream id.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.feeds.FeedLoader;

import java.util.ArrayList;
import java.util.List;

class ItemList {

    private final Account mAccount;
    /**
     * Stream whose items this list leaves out, or null; only excludesRead and replaceItemList look
     * at it, and only to test it against the read state.
     */
    private final String mExcludeTarget;
    /**
     * Non-null exactly when the list is a search; it then selects search URIs and leaves ranking
     * and exclusion null.
     */
    private final String mQuery;
    /**
     * Ranking name such as "newest", "oldest" or "auto"; null for search lists, so nothing that
     * passes it to map may run on a search list.
     */
    private final String mRanking;
    private final String mStreamId;
    /**
     * String form of the base URI with limit 0, so the same stream, exclusion and ranking give the
     * same id whatever page size is later requested; used with the account name as the row key in
     * all three tables.
     */
    private final String mId;

    /**
     * Marks every cached list of one stream for this account out of date by zeroing its timestamp;
     * the rows stay, so getCacheTimestamp reports 0 for them rather than -1. Returns the number of
     * rows changed.
     */
    public static int invalidateByStreamId(SQLiteDatabase db, Account account, String streamId) {
        ContentValues values = new ContentValues();
        values.put("timestamp", 0L);
        String whereClause =
            "account_name" + " = ? AND " +
            "stream_id" + " = ?";
        String[] whereArgs = {
            account.name,
            streamId
        };
        return db.update("item_lists",
                         values,
                         whereClause,
                         whereArgs);
    }

    /**
     * Removes the item_lists rows of one stream for the account; item_positions rows belonging to
     * those lists are not touched here.
     */
    public static void deleteByStreamId(SQLiteDatabase db, Account account, String streamId) {
        String whereClause =
            "account_name" + " = ? AND " +
            "stream_id" + " = ?";
        String[] whereArgs = {
            account.name,
            streamId
        };
        db.delete("item_lists", whereClause, whereArgs);
    }

    /**
     * Same as invalidateByStreamId for several streams in one UPDATE. One placeholder is emitted
     * per id so the argument array lines up, e.g. ids [a, b, c] give "account_name = ? AND
     * stream_id IN (?, ?, ?)" with args [name, a, b, c].
     */
    public static int invalidateByStreamIds(SQLiteDatabase db, Account account, List<String> streamIds) {
        ContentValues values = new ContentValues();
        values.put("timestamp", 0L);
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("account_name");
        selectionBuilder.append(" = ? AND ");
        selectionBuilder.append("stream_id");
        selectionBuilder.append(" IN (");
        for (int i = 0; i < streamIds.size(); ++i) {
            if (i != 0) {
                selectionBuilder.append(", ");
            }
            selectionBuilder.append('?');
        }
        selectionBuilder.append(')');
        // Capacity is the ids plus the leading account name, in the same order as the
        // placeholders.
        ArrayList<String> selectionArgsList = new ArrayList<String>(streamIds.size() + 1);
        selectionArgsList.add(account.name);
        selectionArgsList.addAll(streamIds);
        String selection = selectionBuilder.toString();
        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        return db.update("item_lists", 
                         values, 
                         selection, 
                         selectionArgs);
    }
    
    /**
     * Translates a ranking name into the short code passed to ReaderUri: "newest" and "date" give
     * "n", "oldest" gives "o", "auto" and "magic" give "a", "hybrid" gives "h", and any other name
     * falls back to "n". Null is rejected because search lists carry no ranking.
     */
    private static String map(String ranking) {
        if (ranking == null) throw new NullPointerException("Ranking is null");
        return ranking.equals("newest")
                ? "n"
                : ranking.equals("oldest")
                ? "o"
                : ranking.equals("auto")
                ? "a"
                : ranking.equals("hybrid")
                ? "h"
                : ranking.equals("date")
                ? "n"
                : ranking.equals("magic")
                ? "a"
                : "n";
    }

    /**
     * Stream list; excludeTarget may be null, but ranking may not, since map is applied to it
     * while the id is built.
     */
    public ItemList(Account account, String streamId, String excludeTarget, String ranking) {
        if (account == null) throw new NullPointerException();
        if (streamId == null) throw new NullPointerException();
        if (ranking == null) throw new NullPointerException();
        mAccount = account;
        mStreamId = streamId;
        mExcludeTarget = excludeTarget;
        mRanking = ranking;
        mQuery = null;
        // Must stay after the field assignments, because createId reads mQuery, mStreamId,
        // mExcludeTarget and mRanking.
        mId = createId();
    }

    /**
     * Search list; streamId may be null, in which case copyTimestamps does nothing and
     * replaceItemList leaves stream_id out. With mQuery set, createId takes the search branch, so
     * the null ranking never reaches map.
     */
    public ItemList(Account account, String query, String streamId) {
        if (account == null) throw new NullPointerException();
        if (query == null) throw new NullPointerException();
        mAccount = account;
        mQuery = query;
        mStreamId = streamId;
        mExcludeTarget = null;
        mRanking =null;
        mId = createId();
    }

    public Account getAccount() {
        return mAccount;
    }

    public boolean isSearch() {
        return mQuery != null;
    }

    public boolean isNewestFirstRanking() {
        return "newest".equals(mRanking);
    }

    public boolean isOldestFirstRanking() {
        return "oldest".equals(mRanking);
    }

    /**
     * True only for the name "auto"; "magic" maps to the same code in map but is not recognised
     * here.
     */
    public boolean isMagic() {
        return "auto".equals(mRanking);
    }

    public String getStreamId() {
        return mStreamId;
    }

    /**
     * True only when the exclusion target, after ReaderStream.unsetUserId, equals the read state
     * stream; a null target means nothing is excluded.
     */
    public boolean excludesRead() {
        return mExcludeTarget != null
                ? "user/-/state/com.google/read".equals(ReaderStream.unsetUserId(mExcludeTarget))
                : false;
    }

    /**
     * For label streams, local positions are filtered down to items that carry that label's tag.
     */
    public boolean excludesNonTagged() {
        return ReaderStream.isLabel(mStreamId);
    }

    /**
     * Search lists use the search ids URI; otherwise the ids URI carries the exclusion and the
     * ranking code, e.g. ranking "date" is sent as "n".
     */
    public Uri createItemsIdsUri(int limit) {
        return mQuery != null
                ? ReaderUri.searchItemsIds(mStreamId, mQuery, limit)
                : ReaderUri.streamItemsIds(mStreamId, mExcludeTarget, map(mRanking), limit);
    }

    /**
     * Always builds the stream form, so it must not be called on a search list: mRanking is null
     * there and map throws NullPointerException.
     */
    public Uri createStreamContentsUri(int limit) {
        return ReaderUri.streamContents(mStreamId, mExcludeTarget, map(mRanking), limit);
    }

    /**
     * Limit 0 keeps the page size out of the URI so that it can serve as a stable identity. Stream
     * lists are identified by their contents URI, not by their ids URI.
     */
    private Uri getBaseUri() {
        return mQuery != null
                ? ReaderUri.searchItemsIds(mStreamId, mQuery, /*limit=*/ 0)
                : ReaderUri.streamContents(mStreamId, mExcludeTarget, map(mRanking), /*limit=*/ 0);
    }

    private String createId() {
        Uri uri = getBaseUri();
        return uri.toString();
    }

    public String getId() {
        return mId;
    }

    /**
     * Clears this list's positions, the first step when rewriting them after a remote load.
     */
    public void deleteItemPositions(SQLiteDatabase db) {
        String where =
            "account_name" + " = ? AND " +
            "item_list_id" + " = ?";
        String[] whereArgs = {
            mAccount.name,
            mId
        };
        db.delete("item_positions", where, whereArgs);
    }

    /**
     * For lists that hide read items, adds every unread item of the account that is neither
     * positioned in this list nor blacklisted for the read category. Each new row gets position 0,
     * so these items share the top slot rather than being ordered. Throws IllegalStateException
     * when the list doesn't exclude read items.
     */
    public void insertUnreadItemPositions(SQLiteDatabase db, String userId) {
        if (!excludesRead()) {
            throw new IllegalStateException("Tried to filter unfiltered stream");
        }
        Cursor cursor = queryUnreadNotInPositionTable(db, userId);
        try {
            // moveToPosition returns false once past the last row, which ends the loop; an empty
            // cursor inserts nothing.
            for (int position = 0; cursor.moveToPosition(position); ++position) {
                String itemid = cursor.getString(0);
                ContentValues values = new ContentValues();
                values.put("account_name", mAccount.name);
                values.put("item_list_id", mId);
                values.put("item_id", itemid);
                values.put("position", 0);
                db.insert("item_positions", null, values);
            }
        } finally {
            cursor.close();
        }
     }
     
    /**
     * Removes from this list's positions every item that the items table marks as read, so a
     * read-excluding list stays consistent after local read-state changes.
     */
    public void deleteReadItemPositions(SQLiteDatabase db) {
        if (!excludesRead()) {
            throw new IllegalStateException("Tried to filter unfiltered stream");
        }
        StringBuilder builder = new StringBuilder();
        builder.append("account_name");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_list_id");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_id");
        builder.append(" IN (");
        builder.append("SELECT ");
        builder.append("items.id");
        builder.append(" FROM ");
        builder.append("item_positions");
        builder.append(", ");
        builder.append("items");
        builder.append(" WHERE ");
        builder.append("item_positions.account_name");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_positions.item_list_id");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("items.account_name");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("items.read");
        builder.append(" AND ");
        builder.append("item_positions.account_name");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_positions.item_id");
        builder.append(" = ");
        builder.append("items.id");
        builder.append(')');
        String where = builder.toString();
        // Six values, one per placeholder in order: the outer account and list id, then the
        // subquery's item_positions account and list id, the items account, and the repeated
        // item_positions account.
        String[] whereArgs = {
            mAccount.name,
            mId,
            mAccount.name,
            mId,
            mAccount.name,
            mAccount.name
        };
        db.delete("item_positions", where, whereArgs);
    }

    /**
     * For label lists, adds at position 0 the items that carry the label's tag category and are
     * not already positioned or blacklisted. When the list also hides read items, the query leaves
     * read ones out.
     */
    public void insertTaggedItemPositions(SQLiteDatabase db, String userId) {
        if (!excludesNonTagged()) {
            throw new IllegalStateException("Tried to filter unfiltered stream");
        }
        Cursor cursor =  queryTagNotInPositionTable(db, userId);
        try {
            for (int position = 0; cursor.moveToPosition(position); ++position) {
                String itemid = cursor.getString(0);
                ContentValues values = new ContentValues();
                values.put("account_name", mAccount.name);
                values.put("item_list_id", mId);
                values.put("item_id", itemid);
                values.put("position", 0);
                db.insert("item_positions", null, values);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes this list's positions whose item has no item_categories row for the label's tag
     * stream, which is built from userId and the label in mStreamId. userId must match the one
     * stored with the tags, or every row of the list is removed.
     */
    public void deleteNonTaggedItemPositions(SQLiteDatabase db, String userId) {
        if (!excludesNonTagged()) {
            throw new IllegalStateException("Tried to filter unfiltered stream");
        }
        String streamLabel = ReaderStream.getLabel(mStreamId);
        String categoryStreamID =  ReaderStream.createTagId(userId, streamLabel);
        StringBuilder builder = new StringBuilder();
        builder.append("account_name");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_list_id");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_id");
        builder.append(" NOT IN (");
        builder.append("SELECT ");
        builder.append("item_id");
        builder.append(" FROM ");
        builder.append("item_categories");
        builder.append(" WHERE ");
        builder.append("item_categories.account_name");
        builder.append(" = ?");
        builder.append(" AND ");
        builder.append("item_categories.stream_id");
        builder.append(" = ?");
        builder.append(')');
        String where = builder.toString();
        String[] whereArgs = {
            mAccount.name,
            mId,
            mAccount.name,
            categoryStreamID
        };
        db.delete("item_positions", where, whereArgs);
    }

    /**
     * Writes one position with replace, so an existing row with the same key is overwritten
     * instead of failing. values belongs to the caller and is cleared first, so one instance can
     * be reused across a loop.
     */
    public void setItemPosition(
            SQLiteDatabase db, ContentValues values, long itemId, int position) {
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("item_list_id", mId);
        values.put("item_id", itemId);
        values.put("position", position);
        db.replace("item_positions", null, values);
    }

    /**
     * Rebuilds the item_lists row for this list: timestamp is when the load happened and date is
     * the server's date. A null continuation, title or description is simply not written.
     */
    public void replaceItemList(
            SQLiteDatabase db, ContentValues values, long timestamp, long date, String continuation,
            String title, String description) {
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("id", mId);
        values.put("timestamp", timestamp);
        values.put("date", date);
        // Runs after the key columns are set; it only adds the two unread_counts timestamps, and
        // only when the stream has such a row.
        copyTimestamps(db, values);
        if (continuation != null) {
            values.put("continuation", continuation);
        }
        if (title != null) {
            values.put("title", title);
        }
        if (description != null) {
            values.put("description", description);
        }
        if (mStreamId != null) {
            values.put("stream_id", mStreamId);
        }
        // Stored as a boolean computed by ReaderStream.isRead, which is a separate check from
        // excludesRead.
        values.put(
                "exclude_read",
                mExcludeTarget != null && ReaderStream.isRead(mExcludeTarget));
        db.replace("item_lists", null, values);
    }

    /**
     * Reads one column of this list's item_lists row, or returns defaultValue when the row doesn't
     * exist.
     */
    private long getItemListColumnAsLong(SQLiteDatabase db, String columnName, long defaultValue) {
        String table = "item_lists";
        String[] projection = {
            columnName
        };
        String selection =
            "account_name" + " = ? AND " +
            "id" + " = ?";
        String[] selectionArgs = {
            mAccount.name,
            mId
        };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor =
            db.query(table, projection, selection, selectionArgs, groupBy, having, orderBy);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * -1 means the list was never stored, 0 means it was invalidated by invalidateByStreamId(s),
     * and any other value is the time that replaceItemList stored.
     */
    public long getCacheTimestamp(SQLiteDatabase db) {
        return getItemListColumnAsLong(db, "timestamp", -1);
    }

    /**
     * Only meaningful for the "newest" ranking, where position 0 holds the top item; other
     * rankings and an empty list return defaultValue. If several rows sit at position 0, as rows
     * added by the insert helpers do, the first row the query returns is used.
     */
    public long getCrawlTimestamp(SQLiteDatabase db, long defaultValue) {
        if ("newest".equals(mRanking)) {
            // Crawl time of the item at the top of this list
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("item_positions" + ", " + "items");
            builder.appendWhere("item_positions.account_name");
            builder.appendWhere(" = ");
            // appendWhereEscapeString quotes the value inline, because the query below passes no
            // selection arguments.
            builder.appendWhereEscapeString(mAccount.name);
            builder.appendWhere(" AND ");
            builder.appendWhere("items.account_name");
            builder.appendWhere(" = ");
            builder.appendWhereEscapeString(mAccount.name);
            builder.appendWhere(" AND ");
            builder.appendWhere("item_positions.item_list_id");
            builder.appendWhere(" = ");
            builder.appendWhereEscapeString(mId);
            builder.appendWhere(" AND ");
            builder.appendWhere("item_positions.item_id");
            builder.appendWhere(" = ");
            builder.appendWhere("items.id");
            builder.appendWhere(" AND ");
            builder.appendWhere("item_positions.position");
            builder.appendWhere(" = 0");
            String[] projection = {
                "crawl_time"
            };
            Cursor cursor = builder.query(db, projection, null, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return defaultValue;
    }

    public int getItemCount(SQLiteDatabase db) {
        String table = "item_positions";
        String[] projection = {
            "COUNT(1)"
        };
        String selection =
            "account_name" + " = ? AND " +
            "item_list_id" + " = ?";
        String[] selectionArgs = {
            mAccount.name,
            mId
        };
        String groupBy = null;
        String having = null;
        String sortOrder = null;
        Cursor cursor =
                db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            // COUNT always yields one row, so the 0 fallback only guards against a missing row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Answers from the cache with FeedLoader document info: the positioned item count, plus the
     * stored continuation when the list row exists. In that case title and description are also
     * copied into extras under Intent.EXTRA_TITLE and the description extra; when the row is
     * missing, extras are left as they were.
     */
    public Object getLocalContent(SQLiteDatabase db, Bundle extras) {
        if (db == null) throw new NullPointerException();
        if (extras == null) throw new NullPointerException();
        // Counted from item_positions before the list row is read, so it is reported even when no
        // list row exists.
        int count = getItemCount(db);
        {
            String table = "item_lists";
            String[] projection = {
                "continuation",
                "title",
                "description"
            };
            String selection =
                "account_name" + " = ? AND " +
                "id" + " = ?";
            String[] selectionArgs = {
                mAccount.name,
                mId
            };
            String groupBy = null;
            String having = null;
            String sortOrder = null;
            Cursor cursor =
                db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
            try {
                if (cursor.moveToFirst()) {
                    String continuation = cursor.getString(0);
                    String title = cursor.getString(1);
                    String description = cursor.getString(2);
                    extras.putString(Intent.EXTRA_TITLE, title);
                    extras.putString(ReaderContract.Streams.EXTRA_DESCRIPTION, description);
                    return FeedLoader.documentInfo(count, continuation);
                } else {
                    return FeedLoader.documentInfo(count);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Highest position stored for this list, or 0 when no row comes back.
     */
    public int getMaxPosition(SQLiteDatabase db) {
        String table = "item_positions";
        String[] projection = {
            "MAX(position)"
        };
        String selection =
            "account_name" + " = ? AND " +
            "item_list_id" + " = ?";
        String[] selectionArgs = {
            mAccount.name,
            mId
        };
        String groupBy = null;
        String having = null;
        String sortOrder = null;
        Cursor cursor =
            db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds newest_item_timestamp and last_read_item_timestamp from the stream's unread_counts row
     * to values. Does nothing for a null stream id or when no such row exists.
     */
    private void copyTimestamps(SQLiteDatabase db, ContentValues values) {
        if (mStreamId == null) {
            return;
        }
        String table = "unread_counts";
        String[] projection = {
            "newest_item_timestamp",
            "last_read_item_timestamp"
        };
        String selection =
            "account_name" + " = ? AND " +
            "stream_id" + " = ?";
        String[] selectionArgs = {
            mAccount.name,
            mStreamId
        };
        String groupBy = null;
        String having = null;
        String sortOrder = null;
        Cursor cursor =
            db.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            if (cursor.moveToFirst()) {
                values.put("newest_item_timestamp", cursor.getLong(0));
                values.put("last_read_item_timestamp", cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The change notification is raised for the whole account, not just for this list.
     */
    public void notifyChange(Context context) {
        ReaderContract.Accounts.notifyChange(context, mAccount);
    }

    /**
     * Records in item_positions_blacklist, under the matching category, every item the local
     * insert helpers would still add: unread items for read-excluding lists and tagged items for
     * label lists. The queries skip items already positioned, so only items absent from the
     * current positions are blacklisted; it therefore has to run after the new positions are
     * written. Both blocks run when a label list also hides read items.
     */
    public void cleanupAfterRemoteLoad(SQLiteDatabase db, String userId) {
        if (excludesRead()) {
            String categoryStreamId =
                ReaderStream.setUserId("user/-/state/com.google/read", userId);
            Cursor cursor = queryUnreadNotInPositionTable(db, userId);
            try {
                for (int position = 0; cursor.moveToPosition(position); ++position) {
                    String itemId = cursor.getString(0);
                    ContentValues values = new ContentValues();
                    values.put("account_name", mAccount.name);
                    values.put("item_list_id", mId);
                    values.put("item_id", itemId);
                    values.put("category_id", categoryStreamId);
                    db.insert("item_positions_blacklist", null, values);
                }
            } finally {
                cursor.close();
            }
        }
    	if (excludesNonTagged()) {
            String streamLabel = ReaderStream.getLabel(mStreamId);
            String categoryStreamId =  ReaderStream.createTagId(userId, streamLabel);
            Cursor cursor = queryTagNotInPositionTable(db, userId);
            try {
                for (int position = 0; cursor.moveToPosition(position); ++position) {
                    String itemId = cursor.getString(0);
                    ContentValues values = new ContentValues();
                    values.put("account_name", mAccount.name);
                    values.put("item_list_id", mId);
                    values.put("item_id", itemId);
                    values.put("category_id", categoryStreamId);
                    db.insert("item_positions_blacklist", null, values);
                }
            } finally {
                cursor.close();
            }
        }
        
    }

    /**
     * Restricts the query to items not blacklisted for this account, list and category, so a
     * read-category entry does not hide an item from the tag query, and vice versa.
     */
    private void appendAndItemsNotInBlacklist(SQLiteQueryBuilder builder, String categoryStreamId) {
        builder.appendWhere(" AND ");
        builder.appendWhere("items.id");
        builder.appendWhere(" NOT IN (");
        builder.appendWhere("SELECT ");
        builder.appendWhere("item_positions_blacklist.item_id");
        builder.appendWhere(" FROM ");
        builder.appendWhere("item_positions_blacklist");
        builder.appendWhere(" WHERE ");
        builder.appendWhere("item_positions_blacklist.account_name");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mAccount.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("item_positions_blacklist.item_list_id");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mId);
        builder.appendWhere(" AND ");
        builder.appendWhere("item_positions_blacklist.category_id");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(categoryStreamId);
        builder.appendWhere(")");
    }

    /**
     * Restricts the query to items not yet positioned in this list, so the insert helpers add no
     * second row for an item.
     */
    private void appendAndItemsNotInPositionTable(SQLiteQueryBuilder builder, String categoryStreamId) {
        builder.appendWhere(" AND ");
        builder.appendWhere("items.id");
        builder.appendWhere(" NOT IN (");
        builder.appendWhere("SELECT ");
        builder.appendWhere("item_positions.item_id");
        builder.appendWhere(" FROM ");
        builder.appendWhere("item_positions");
        builder.appendWhere(" WHERE ");
        builder.appendWhere("item_positions.account_name");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mAccount.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("item_positions.item_list_id");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mId);
        builder.appendWhere(")");    	
    }

    /**
     * Selects items of the account that are linked in item_categories to this label's tag stream,
     * built from userId and the label. The result keeps only unread items when the list hides read
     * items, and drops positioned and blacklisted ones. Its single column is the item id, which
     * callers read with getString(0).
     */
    private Cursor queryTagNotInPositionTable(SQLiteDatabase db, String userId) {
        String streamLabel =  ReaderStream.getLabel(mStreamId);
        String categoryStreamId =  ReaderStream.createTagId(userId, streamLabel);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("items" + ", " + "item_categories");
        builder.appendWhere("item_categories.account_name");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mAccount.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("items.account_name");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mAccount.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("item_categories.stream_id");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(categoryStreamId);
        builder.appendWhere(" AND ");
        builder.appendWhere("item_categories.item_id");
        builder.appendWhere(" = ");
        builder.appendWhere("items.id");
        builder.appendWhere(" AND ");
        builder.appendWhere("item_categories.stream_id");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(categoryStreamId);
        
        if (excludesRead()) {
            builder.appendWhere(" AND NOT ");
            builder.appendWhere("items.read");
        }
        appendAndItemsNotInPositionTable(builder, categoryStreamId);
        appendAndItemsNotInBlacklist(builder, categoryStreamId);
	
          String[] projection = {
            "items.id"
        };
        return builder.query(db, projection, null, null, null, null, null);
    } 
    /**
     * An item counts as unread when it has no item_categories row for the read state stream with
     * userId set. The result is then reduced to items that are neither positioned in this list nor
     * blacklisted for that read category.
     */
    private Cursor queryUnreadNotInPositionTable(SQLiteDatabase db, String userId) {
        String readCategoryStreamId =
            ReaderStream.setUserId("user/-/state/com.google/read", userId);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("items");
        builder.appendWhere("items.account_name");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mAccount.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("items.id");
        builder.appendWhere(" NOT IN (");
        builder.appendWhere("SELECT ");
        builder.appendWhere("item_categories.item_id");
        builder.appendWhere(" FROM ");
        builder.appendWhere("item_categories");
        builder.appendWhere(" WHERE ");
        builder.appendWhere("item_categories.account_name");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(mAccount.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("item_categories.stream_id");
        builder.appendWhere(" = ");
        builder.appendWhereEscapeString(readCategoryStreamId);
        builder.appendWhere(")");
        
        appendAndItemsNotInPositionTable(builder, readCategoryStreamId);
        appendAndItemsNotInBlacklist(builder, readCategoryStreamId);
	
        
        String[] projection = {
            "items.id"
        };
        return builder.query(db, projection, null, null, null, null, null);
    }

}

/*
 * Applies user actions for a Reader account to the local SQLite tables and records each one as a
 * row in pending_actions that holds a target URI and a form-encoded request body. The actions
 * cover item state and tags, subscriptions, tag renames and removals, notes, preferences and
 * mark-all-as-read. Most public entry points validate their arguments, open a transaction, change
 * the local tables and then call one of the enqueue helpers, all of which go through
 * enqueuePendingAction. When a checked enqueue fails, the method returns before
 * setTransactionSuccessful, so endTransaction rolls the local edits back with it. Cached unread
 * counts are adjusted in place from item_categories, and cached timestamps are set to zero.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.util.Experiment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Has methods for the user actions and knows how to memorize them in the
 * local database and how to create the data needed by the server API.
 */
class ReaderActions {
    /**
     * Log tag used for the warning and error messages written by this class.
     */
    private static final String TAG = "ReaderActions";

    /**
     * Reads the entity body back as a string so it can be stored in a text column. Every entity
     * reaching here is built in memory by createUrlEncodedFormEntity, so an IOException is
     * rethrown unchecked rather than declared.
     */
    private static String httpEntityToString(HttpEntity data) {
        try {
            return EntityUtils.toString(data);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected IOException", e);
        }
    }

    /**
     * Form-encodes the pairs in list order and keeps repeated names, which is how several i or s
     * pairs share one body; [s="a b", k=x] becomes s=a+b&k=x. UTF-8 support is required of every
     * Java platform, so the checked exception is wrapped.
     */
    private static HttpEntity createUrlEncodedFormEntity(List<NameValuePair> parameters) {
        try {
            return new UrlEncodedFormEntity(parameters, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unexpected UnsupportedEncodingException", e);
        }
    }

    /**
     * Stores one deferred server request: the account, the target URI as text, the form body as
     * text and the creation time in milliseconds. Returns false only when insert reports failure
     * with -1. Callers inside a transaction use that result to skip setTransactionSuccessful.
     */
    private static boolean enqueuePendingAction(
            SQLiteDatabase db, Account account, Uri uri, HttpEntity data) {
        final ContentValues values = new ContentValues();
        values.put("account_name", account.name);
        values.put("url", uri.toString());
        values.put("data", httpEntityToString(data));
        values.put("created", System.currentTimeMillis());
        final long id = db.insert("pending_actions", null, values);
        return id != -1;
    }

    /**
     * Builds an item-edit request from the note fields. Each optional text field is added only
     * when non-empty, and each tag becomes its own tags pair. share and linkify are always sent as
     * true or false. Title T, tags x and y, share false and linkify true encode as
     * title=T&tags=x&tags=y&share=false&linkify=true.
     */
    private static boolean enqueueItemEdit(SQLiteDatabase db, Account account, String url,
            String title, String srcUrl, String srcTitle, String snippet, String annotation,
            boolean share, List<String> tags, boolean linkify) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(title)) {
            parameters.add(new BasicNameValuePair("title", title));
        }
        if (!TextUtils.isEmpty(url)) {
            parameters.add(new BasicNameValuePair("url", url));
        }
        if (!TextUtils.isEmpty(srcUrl)) {
            parameters.add(new BasicNameValuePair("srcUrl", srcUrl));
        }
        if (!TextUtils.isEmpty(srcTitle)) {
            parameters.add(new BasicNameValuePair("srcTitle", srcTitle));
        }
        if (!TextUtils.isEmpty(annotation)) {
            parameters.add(new BasicNameValuePair("annotation", annotation));
        }
        // A null tag list adds no tags pairs. Entries inside the list are not filtered, so an
        // empty tag string is still sent.
        if (tags != null) {
            for (String tag : tags) {
                parameters.add(new BasicNameValuePair("tags", tag));
            }
        }
        if (!TextUtils.isEmpty(snippet)) {
            parameters.add(new BasicNameValuePair("snippet", snippet));
        }
        parameters.add(new BasicNameValuePair("share", share ? "true" : "false"));
        parameters.add(new BasicNameValuePair("linkify", linkify ? "true" : "false"));
        final Uri uri = ReaderUri.itemEdit();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Queues one edit-tag request covering every given item: one i pair per item ID, followed by a
     * single a pair when value is true or an r pair when it is false. Removing items 1 and 2 from
     * category C encodes as i=1&i=2&r=C. An empty list yields a body with only the a or r pair.
     */
    private static boolean enqueueEditTag(
            SQLiteDatabase db, Account account, List<String> itemIds,
            String categoryId, boolean value) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (String itemId : itemIds) {
            parameters.add(new BasicNameValuePair("i", itemId));
        }
        if (value) {
            parameters.add(new BasicNameValuePair("a", categoryId));
        } else {
            parameters.add(new BasicNameValuePair("r", categoryId));
        }
        final Uri uri = ReaderUri.editTag();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Queues a mark-all-as-read request for streamId. The ts pair is included only for a positive
     * timestamp, so a caller passes -1 or 0 to leave it out.
     */
    private static boolean enqueueMarkAllAsRead(
            SQLiteDatabase db, Account account, String streamId, long crawlTimestamp) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("s", streamId));
        if (crawlTimestamp > 0) {
            // The timestamp is sent with the digits 999 appended as text, so 1234 is sent as
            // 1234999.
            parameters.add(new BasicNameValuePair("ts", crawlTimestamp + "999"));
        }
        final Uri uri = ReaderUri.markAllAsRead();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Shared body builder for subscription edits. ac and s are always sent, while a, r and t are
     * each added only when non-empty. Passing null for all three sends only the action and the
     * stream.
     */
    private static boolean enqueueEditSubscription(SQLiteDatabase db, Account account, String action,
            String streamId, String added, String removed, String title) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ac", action));
        parameters.add(new BasicNameValuePair("s", streamId));
        if (!TextUtils.isEmpty(added)) {
            parameters.add(new BasicNameValuePair("a", added));
        }
        if (!TextUtils.isEmpty(removed)) {
            parameters.add(new BasicNameValuePair("r", removed));
        }
        if (!TextUtils.isEmpty(title)) {
            parameters.add(new BasicNameValuePair("t", title));
        }
        final Uri uri = ReaderUri.editSubscription();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Queues a disable-tag request whose only parameter is the tag ID, sent as s.
     */
    private static boolean enqueueDisableTag(SQLiteDatabase db, Account account, String tagId) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("s", tagId));
        final Uri uri = ReaderUri.disableTag();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Queues an item-delete request keyed by the item's external ID rather than the local row ID.
     */
    private static boolean enqueueItemDelete(SQLiteDatabase db, Account account,
            String externalId) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("i", externalId));
        final Uri uri = ReaderUri.itemDelete();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Writes or overwrites the local subscriptions row for subscriptionId. A null title falls back
     * to the ID itself. sortid, firstitemmsec and html_url are written as null, so a replaced row
     * does not keep earlier values for them.
     */
    private static boolean insertSubscription(SQLiteDatabase db, Account account,
            String subscriptionId, String title) {
        if (title == null) {
            title = subscriptionId;
        }
        // The row ID is derived from the stream ID's hash, so repeated subscribes to one stream
        // produce the same _id value.
        final long id = Math.abs(subscriptionId.hashCode());

        final ContentValues values = new ContentValues();
        values.put("account_name", account.name);
        values.put("_id", id);
        values.put("id", subscriptionId);
        values.put("title", title);
        values.putNull("sortid");
        values.putNull("firstitemmsec");
        values.putNull("html_url");

        // replace is SQLite's INSERT OR REPLACE, so a row that conflicts on a unique constraint is
        // replaced instead of failing the write. A result of -1 still means the write failed.
        return db.replace("subscriptions", null, values) != -1;
    }

    /**
     * Single-stream subscribe: delegates to enqueueEditSubscription with no tag added or removed,
     * and the title, if any, sent as t.
     */
    private static boolean enqueueSubscribeAction(SQLiteDatabase db, Account account,
            String streamId, String title) {
        String added = null;
        String removed = null;

        return enqueueEditSubscription(db, account, "subscribe", streamId, added, removed, title);
    }

    /**
     * Batch subscribe as one request: an s pair per stream and, when tagId is non-empty, one a
     * pair that applies the tag to all of them. Streams A and B with tag L encode as
     * ac=subscribe&s=A&s=B&a=L.
     */
    private static boolean enqueueSubscribeAction(SQLiteDatabase db, Account account,
            String[] streamIds, String tagId) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ac", "subscribe"));
        for (String streamId : streamIds) {
            parameters.add(new BasicNameValuePair("s", streamId));
        }
        if (!TextUtils.isEmpty(tagId)) {
            parameters.add(new BasicNameValuePair("a", tagId));
        }
        final Uri uri = ReaderUri.editSubscription();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * A rename is sent as an edit action whose only change is the new title.
     */
    private static boolean enqueueRenameSubscriptionAction(SQLiteDatabase db, Account account,
            String streamId, String title) {
        String added = null;
        String removed = null;

        return enqueueEditSubscription(db, account, "edit", streamId, added, removed, title);
    }

    /**
     * Queues a tag rename with the old ID in s and the new ID in dest.
     */
    private static boolean enqueueRenameTagAction(
            SQLiteDatabase db, Account account, String oldTagId, String newTagId) {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("s", oldTagId));
        parameters.add(new BasicNameValuePair("dest", newTagId));

        final Uri uri = ReaderUri.renameTag();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Unsubscribe sends only ac and s, because added, removed and title are all null.
     */
    private static boolean enqueueUnsubscribeAction(SQLiteDatabase db, Account account,
            String streamId) {
        String added = null;
        String removed = null;
        String title = null;

        return enqueueEditSubscription(db, account, "unsubscribe", streamId, added, removed, title);
    }

    /**
     * Adding a tag sends it as a and removing sends it as r. The other value stays null, so
     * enqueueEditSubscription leaves it out.
     */
    private static boolean enqueueSubscriptionTagEdit(
            SQLiteDatabase db, Account account, String subscriptionId, String tagId, boolean add) {
        final String added = add ? tagId : null;
        final String removed = add ? null : tagId;
        final String title = null;

        return enqueueEditSubscription(db, account, "edit", subscriptionId, added, removed, title);
    }

    /**
     * Mirrors a subscription's tag membership locally. When value is true the link is written with
     * replace; when false, every row matching account, subscription and tag is deleted. Neither
     * result is checked, so a failed write here does not stop the caller.
     */
    private static void updateSubscriptionCategoriesTable(
            SQLiteDatabase db, Account account, String subscriptionId, String tagId, boolean value) {
        if (value) {
            final ContentValues values = new ContentValues();
            values.put("account_name", account.name);
            values.put("subscription_id", subscriptionId);
            values.put("tag_id", tagId);

            db.replace("subscription_categories", null, values);
        } else {
            final String selection = "account_name = ? AND "
                    + "subscription_id = ? AND "
                    + "tag_id = ?";
            final String[] selectionArgs = { account.name, subscriptionId, tagId };

            db.delete("subscription_categories", selection, selectionArgs);
        }
    }

    /**
     * Adds or removes a tag on a subscription inside one transaction. When adding, the tag row is
     * created first; then the link table, the queued server edit and the cached list for the tag
     * are updated together. The tag ID is checked for a user ID before the transaction opens.
     * Returns true whenever no exception escapes, because the results of createTag and the enqueue
     * are not inspected.
     */
    private static boolean toggleSubscriptionTag(
            SQLiteDatabase db, Account account, String subscriptionId, String tagId, boolean value)
    {
        if (ReaderStream.isUserIdMissing(tagId)) {
            throw new IllegalArgumentException("User ID is not set: " + tagId);
        }
        db.beginTransaction();
        try {
            if (value) {
                // createTag's insert returns -1 on failure instead of throwing, and that result is
                // ignored here, so the toggle continues even when no tag row is written.
                ReaderActions.createTag(db, account, tagId);
            }
            ReaderActions.updateSubscriptionCategoriesTable(db, account, subscriptionId,
                    tagId, value);
            ReaderActions.enqueueSubscriptionTagEdit(db, account, subscriptionId, tagId, value);
            // The tag's cached list is invalidated in the same transaction as the membership
            // change, so both commit or roll back together.
            ItemList.invalidateByStreamId(db, account, tagId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Entry point for toggleSubscriptionTag with value true; streamId is used as the subscription
     * ID.
     */
    public static boolean addSubscriptionTag(SQLiteDatabase db, Account account,
            String streamId, String tagId) {
        return toggleSubscriptionTag(db, account, streamId, tagId, true);
    }

    /**
     * Entry point for toggleSubscriptionTag with value false; the link row is deleted and an r
     * edit is queued.
     */
    public static boolean removeSubscriptionTag(SQLiteDatabase db, Account account,
            String streamId, String tagId) {
        return toggleSubscriptionTag(db, account, streamId, tagId, false);
    }

    /**
     * Removes a tag locally, together with the rows keyed by it in the category and unread tables,
     * and calls ItemList.deleteByStreamId for it. The server request is queued last. If queuing
     * fails, the method returns false before setTransactionSuccessful, so endTransaction rolls
     * back every delete.
     */
    public static boolean disableTag(SQLiteDatabase db, Account account, String tagId) {
        if (ReaderStream.isUserIdMissing(tagId)) {
            throw new IllegalArgumentException("User ID is not set: " + tagId);
        }
        db.beginTransaction();
        try {
            deleteTag(db, account, tagId);
            ItemList.deleteByStreamId(db, account, tagId);
            if (!enqueueDisableTag(db, account, tagId)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes this account's item rows with the given external ID and queues the delete for the
     * server. If nothing matched locally, the request is still queued. A failed enqueue rolls the
     * local delete back.
     */
    public static boolean deleteItem(SQLiteDatabase db, Account account, String externalId) {
        db.beginTransaction();
        try {
            final String whereClause = "account_name = ? AND "
                    + "external_id = ?";
            final String[] whereArgs = { account.name, externalId };
            db.delete("items", whereClause, whereArgs);
            if (!enqueueItemDelete(db, account, externalId)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Subscribes to one stream by writing the local subscriptions row and queuing the subscribe
     * request in one transaction, so if either step fails neither is kept. A null title is
     * allowed: insertSubscription then stores the stream ID as the title, and the request omits t.
     */
    public static boolean subscribe(SQLiteDatabase db, Account account, String streamId,
            String title) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }
        db.beginTransaction();
        try {
            if (!insertSubscription(db, account, streamId, title)) {
                return false;
            }
            if (!enqueueSubscribeAction(db, account, streamId, title)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Batch subscribe from rows that each carry an id and an optional title. When label is given,
     * the tag is created first and each new subscription is linked to it, and one request covering
     * all streams is queued at the end. A row without an id returns false mid-loop, which rolls
     * back every insert so far because the transaction is never marked successful. An empty array
     * still queues a subscribe request with no s pairs.
     */
    public static boolean subscribe(SQLiteDatabase db, Account account, ContentValues[] initialValues,
            String label) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (initialValues == null) {
            throw new NullPointerException("ContentValues array is null");
        }
        // A null label means no tag; a non-null label is checked for a user ID before any write.
        if (label != null && ReaderStream.isUserIdMissing(label)) {
            throw new IllegalArgumentException("User ID missing");
        }
        db.beginTransaction();
        try {
            // Filled in step with the loop, so the queued request lists the streams in the same
            // order as initialValues.
            final String[] streamIds = new String[initialValues.length];
            if (label != null) {
                ReaderActions.createTag(db, account, label);
            }
            for (int i = 0; i < initialValues.length; i++) {
                final String streamId = initialValues[i].getAsString("id");
                streamIds[i] = streamId;
                final String title = initialValues[i].getAsString("title");
                if (streamId == null) {
                    Log.e(TAG, "Stream ID was not specified");
                    return false;
                }
                if (!insertSubscription(db, account, streamId, title)) {
                    return false;
                }

                if (label != null) {
                    updateSubscriptionCategoriesTable(db, account, streamId, label, true);
                }
            }
            if (!enqueueSubscribeAction(db, account, streamIds, label)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the title of the matching local subscription and queues an edit that carries the new
     * title. The update's row count is not checked, so renaming a stream with no local row still
     * queues the request.
     */
    public static boolean renameSubscription(SQLiteDatabase db, Account account,
            String streamId, String title) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (streamId == null) {
            throw new NullPointerException("Subscription ID is null");
        }
        if (title == null) {
            throw new NullPointerException("Title is null");
        }
        db.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            values.put("title", title);
            final String selection = "account_name = ? AND "
                    + "id = ?";
            final String[] selectionArgs = { account.name, streamId };
            db.update("subscriptions", values, selection, selectionArgs);
            if (!enqueueRenameSubscriptionAction(db, account, streamId, title)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Renames a tag in every local table that stores it, then queues the rename; both IDs must
     * already contain a user ID. The four table helpers run in a fixed order inside the
     * transaction. Only the enqueue result can abort the transaction, and if it does, all four
     * renames roll back.
     */
    public static boolean renameTag(SQLiteDatabase db, Account account,
            String oldTagId, String newTagId, String newLabel) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (oldTagId == null) {
            throw new NullPointerException("Tag ID is null");
        }
        if (newTagId == null) {
            throw new NullPointerException("Tag ID is null");
        }
        if (newLabel == null) {
            throw new NullPointerException("Label is null");
        }
        if (ReaderStream.isUserIdMissing(oldTagId)) {
            throw new IllegalArgumentException("User ID is not set: " + oldTagId);
        }
        if (ReaderStream.isUserIdMissing(newTagId)) {
            throw new IllegalArgumentException("User ID is not set: " + newTagId);
        }
        db.beginTransaction();
        try {
            renameTagInTagsTable(db, account, oldTagId, newTagId, newLabel);
            renameTagInUnreadCountsTable(db, account, oldTagId, newTagId);
            renameTagInSubscriptionCategoriesTable(db, account, oldTagId, newTagId);
            renameTagInItemCategoriesTable(db, account, oldTagId, newTagId);
            if (!enqueueRenameTagAction(db, account, oldTagId, newTagId)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes any row already using newTagId before moving the old row to it, so afterwards the
     * renamed row is the one carrying the new ID, with newLabel as its label. Renaming A to B when
     * B exists drops the old B row and keeps A's row under the ID B.
     */
    private static void renameTagInTagsTable(
            SQLiteDatabase db, Account account, String oldTagId, String newTagId, String newLabel) {
        final String table = "tags";
        final ContentValues values = new ContentValues();
        values.put("id", newTagId);
        values.put("label", newLabel);
        final String whereClause = "account_name = ? AND id"
                + " = ?";
        final String[] deleteWhereArgs = { account.name, newTagId };
        db.delete(table, whereClause, deleteWhereArgs);
        final String[] updateWhereArgs = { account.name, oldTagId };
        db.update(table, values, whereClause, updateWhereArgs);
    }

    /**
     * Same delete-then-update as the tags table: any existing count for newTagId is discarded, and
     * the old tag's count is moved to the new ID.
     */
    private static void renameTagInUnreadCountsTable(
            SQLiteDatabase db, Account account, String oldTagId, String newTagId) {
        final String table = "unread_counts";
        final ContentValues values = new ContentValues();
        values.put("stream_id", newTagId);
        final String whereClause = "account_name"
                + " = ? AND " + "stream_id" + " = ?";
        final String[] deleteWhereArgs = { account.name, newTagId };
        db.delete(table, whereClause, deleteWhereArgs);
        final String[] updateWhereArgs = { account.name, oldTagId };
        db.update(table, values, whereClause, updateWhereArgs);
    }

    /**
     * Repoints every subscription link of this account from the old tag to the new one, with no
     * delete beforehand.
     */
    private static void renameTagInSubscriptionCategoriesTable(
            SQLiteDatabase db, Account account, String oldTagId, String newTagId) {
        final ContentValues values = new ContentValues();
        values.put("tag_id", newTagId);
        final String whereClause = "account_name = ?"
                + " AND " + "tag_id = ?";
        final String[] whereArgs = { account.name, oldTagId };
        db.update("subscription_categories", values, whereClause, whereArgs);
    }

    /**
     * Repoints item membership rows; in this table the tag is stored in the stream_id column.
     */
    private static void renameTagInItemCategoriesTable(
            SQLiteDatabase db, Account account, String oldTagId, String newTagId) {
        final ContentValues values = new ContentValues();
        values.put("stream_id", newTagId);
        final String whereClause = "account_name = ?"
                + " AND " + "stream_id = ?";
        final String[] whereArgs = { account.name, oldTagId };
        db.update("item_categories", values, whereClause, whereArgs);
    }

    /**
     * Deletes the local subscription row and queues the unsubscribe; a failed enqueue restores the
     * row by rolling back. Links in subscription_categories are not touched here.
     */
    public static boolean unsubscribe(SQLiteDatabase db, Account account, String streamId) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (streamId == null) {
            throw new NullPointerException("Subscription ID is null");
        }
        db.beginTransaction();
        try {
            final String whereClause = "account_name = ? AND "
                    + "id = ?";
            final String[] whereArgs = { account.name, streamId };
            db.delete("subscriptions", whereClause, whereArgs);
            if (!enqueueUnsubscribeAction(db, account, streamId)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Queues a global preference change as k and v pairs, with no local write and no transaction,
     * so the result is only whether the pending row was inserted.
     */
    public static boolean setPreference(SQLiteDatabase db, Account account,
            String key, String value) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (key == null) {
            throw new NullPointerException("Key is null");
        }
        if (value == null) {
            throw new NullPointerException("Value is null");
        }
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("k", key));
        parameters.add(new BasicNameValuePair("v", value));
        final Uri uri = ReaderUri.setPreference();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Per-stream variant of setPreference that sends the stream as s ahead of k and v.
     */
    public static boolean setStreamPreference(SQLiteDatabase db, Account account,
            String streamId, String key, String value) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }
        if (key == null) {
            throw new NullPointerException("Key is null");
        }
        if (value == null) {
            throw new NullPointerException("Value is null");
        }
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("s", streamId));
        parameters.add(new BasicNameValuePair("k", key));
        parameters.add(new BasicNameValuePair("v", value));
        final Uri uri = ReaderUri.setStreamPreference();

        final HttpEntity data = createUrlEncodedFormEntity(parameters);

        return enqueuePendingAction(db, account, uri, data);
    }

    /**
     * Returns the cached unread count for one stream, or -1 when the stream has no row or its
     * count is not below max_unread_count. Callers treat -1 as a count they must not adjust, so
     * capped counts are left alone.
     */
    private static int getUnreadCount(SQLiteDatabase db, Account account, String streamId) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }
        final String[] projection = { "unread_count" };
        final String selection = "account_name = ?"
                + " AND " + "stream_id = ?"
                + " AND " + "unread_count" + " < "
                + "max_unread_count";
        final String[] selectionArgs = { account.name, streamId };
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;
        final Cursor cursor = db.query("unread_counts", projection, selection, selectionArgs,
                groupBy, having, orderBy);
        try {
            // No row matched, either because the stream has no stored count or because its count
            // has reached the cap.
            if (!cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Adjusts cached unread counts after items change read state. It counts, through
     * item_categories, how many of the items belong to each stream, then subtracts that tally when
     * value is true or adds it when false. If items 5 and 7 are in stream A and item 5 is in
     * stream B, the tally is A=2 and B=1. Marking both read then turns an A count of 10 into 8 and
     * a B count of 3 into 2.
     */
    private static void updateUnreadCount(
            SQLiteDatabase db, Account account, List<Long> itemIds, boolean value) {
        // An empty list would produce the clause account_name = ? AND (), which is not valid SQL,
        // so the method returns early.
        if (itemIds.isEmpty()) {
            return;
        }
        final String[] columns = { "stream_id" };
        final StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("account_name").append(" = ? AND (");
        selectionBuilder.append(constructWhereClause(
                "item_id = ?", "OR", itemIds.size()));
        selectionBuilder.append(")");
        String[] selectionArgs = { account.name };
        // The arguments follow placeholder order: the account first, then one item ID for each
        // item_id = ? term.
        selectionArgs = appendToStringArray(selectionArgs, itemIds);
        final String groupBy = null;
        final String having = null;
        final String sortOrder = null;
        final Cursor cursor = db.query("item_categories", columns, selectionBuilder.toString(),
                selectionArgs, groupBy, having, sortOrder);
        final Map<String, Integer> unreadCountChangeMap = new HashMap<String, Integer>();
        try {
            // The loop ends when moveToPosition returns false because the position is past the
            // last row.
            for (int i = 0; cursor.moveToPosition(i); i++) {
                final String streamId = cursor.getString(0);
                Integer unreadCount = unreadCountChangeMap.get(streamId);
                if (unreadCount == null) {
                    unreadCount = 1;
                } else {
                    ++unreadCount;
                }
                unreadCountChangeMap.put(streamId, unreadCount);
            }
            for (Map.Entry<String, Integer> entry : unreadCountChangeMap.entrySet()) {
                final String streamId = entry.getKey();
                int unreadCount = getUnreadCount(db, account, streamId);
                // Streams with no count row, or with a count at the cap, are skipped as signalled
                // by getUnreadCount.
                if (unreadCount == -1) {
                    continue;
                }
                if (value) {
                    unreadCount -= entry.getValue();
                } else {
                    unreadCount += entry.getValue();
                }
                // setUnreadCount clamps at zero, so subtracting more than the stored value stores
                // 0 rather than a negative count.
                setUnreadCount(db, account, streamId, unreadCount);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes one stream's count, never below zero: a value of -3 is stored as 0.
     */
    private static void setUnreadCount(
            SQLiteDatabase db, Account account, String streamId, int value) {
        final ContentValues values = new ContentValues();
        values.put("unread_count", Math.max(0, value));
        final String whereClause = "account_name = ? AND "
                + "stream_id = ?";
        final String[] whereArgs = { account.name, streamId };
        db.update("unread_counts", values, whereClause, whereArgs);
    }

    /**
     * Sets to zero the unread count of streamId and of the streams it groups. These are every
     * subscription linked to it as a tag and, when streamId matches the broadcast-friends state
     * pattern, every friend stream. The six arguments match the six placeholders in order: account
     * and stream for the direct match, account and tag for the subscription subquery, then the
     * account for the friends subquery and the stream tested by LIKE.
     */
    private static void clearUnreadCounts(SQLiteDatabase db, Account account, String streamId) {
        final ContentValues values = new ContentValues();
        values.put("unread_count", 0);
        final StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("unread_counts").append(".")
                .append("account_name").append(" = ? AND (");
        selectionBuilder.append("unread_counts").append(".")
                .append("stream_id").append(" = ?");
        selectionBuilder.append(" OR ");
        selectionBuilder.append("unread_counts").append(".")
                .append("stream_id").append(" IN (");
        selectionBuilder.append("SELECT ").append("subscription_id")
                .append(" FROM ").append("subscription_categories");
        selectionBuilder.append(" WHERE ").append("account_name")
                .append(" = ? AND ").append("tag_id").append(" = ?");
        selectionBuilder.append(")");
        selectionBuilder.append(" OR ");
        selectionBuilder.append("unread_counts").append(".")
                .append("stream_id").append(" IN (");
        selectionBuilder.append("SELECT ").append("stream").append(" FROM ")
                .append("friends");
        selectionBuilder.append(" WHERE ").append("account_name").append(" = ?");
        // The LIKE tests the bound stream ID rather than a column, so the friends branch matches
        // only when the stream being cleared is a broadcast-friends stream.
        selectionBuilder.append(") AND ? LIKE 'user/%/state/com.google/broadcast-friends'");
        selectionBuilder.append(")");
        final String whereClause = selectionBuilder.toString();
        final String[] whereArgs = { account.name, streamId, account.name, streamId, account.name,
                streamId };
        db.update("unread_counts", values, whereClause, whereArgs);
    }

    /**
     * Lowers by value the counts of the streams that contain streamId: reading-list state streams,
     * each tag the subscription is linked to, and broadcast-friends rows when streamId is among
     * the friends' streams. Only rows below max_unread_count are selected, and setUnreadCount
     * clamps each result at zero. With value 12 and a reading-list count of 40, the reading list
     * becomes 28.
     */
    private static void subtractUnreadCount(
            SQLiteDatabase db, Account account, String streamId, int value) {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("unread_counts");
        builder.appendWhere("account_name = ");
        // Literal values are embedded with appendWhereEscapeString, which quotes and escapes them,
        // because the query runs without selection arguments.
        builder.appendWhereEscapeString(account.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("(");
        builder.appendWhere("stream_id LIKE "
                + "'user/%/state/com.google/reading-list'");
        builder.appendWhere(" OR ");
        builder.appendWhere("stream_id IN (");
        builder.appendWhere("SELECT tag_id FROM "
                + "subscription_categories WHERE ");
        builder.appendWhere("account_name = ");
        builder.appendWhereEscapeString(account.name);
        builder.appendWhere(" AND ");
        builder.appendWhere("subscription_id = ");
        builder.appendWhereEscapeString(streamId);
        builder.appendWhere(")");
        builder.appendWhere(" OR ");
        builder.appendWhere("stream_id LIKE "
                + "'user/%/state/com.google/broadcast-friends'");
        // AND binds tighter than OR in SQL, so this condition narrows only the broadcast-friends
        // branch, not the whole disjunction.
        builder.appendWhere(" AND ");
        builder.appendWhereEscapeString(streamId);
        builder.appendWhere(" IN (");
        builder.appendWhere("SELECT stream FROM friends"
                + " WHERE ");
        builder.appendWhere("account_name = ");
        builder.appendWhereEscapeString(account.name);
        builder.appendWhere(")");
        builder.appendWhere(")");
        builder.appendWhere(" AND ");
        // Appended after the closing parenthesis, so the cap test applies to all three branches.
        builder.appendWhere("unread_count < "
                + "max_unread_count");

        final String[] projection = {
                "unread_count",
                "stream_id",
        };
        final Cursor cursor = builder.query(db, projection, null, null, null, null, null);
        try {
            for (int i = 0; cursor.moveToPosition(i); ++i) {
                int unreadCount = cursor.getInt(0);
                final String currentStreamId = cursor.getString(1);
                unreadCount -= value;
                ReaderActions.setUnreadCount(db, account, currentStreamId,
                        unreadCount);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Repeats itemClause size times, joined by the operator with spaces around it. Size 3 with
     * item_id = ? and OR gives item_id = ? OR item_id = ? OR item_id = ?. Size 0 gives an empty
     * string, which callers avoid by returning early on empty lists.
     */
    private static String constructWhereClause(String itemClause, String logicalOperator, int size) {
        final StringBuilder whereClauseBuilder = new StringBuilder();
        final String logicalOperatorWithSpaces = " " + logicalOperator + " ";
        for (int i = 0; i < size; ++i) {
            if (i != 0) {
                whereClauseBuilder.append(logicalOperatorWithSpaces);
            }
            whereClauseBuilder.append(itemClause);
        }
        return whereClauseBuilder.toString();
    }

    /**
     * Returns a new array with the existing entries first and each list value converted by
     * toString after them, so {acct} plus [5, 7] becomes {acct, 5, 7}. The input array itself is
     * left unchanged.
     */
    private static <T> String[] appendToStringArray(String[] array, List<T> valueList) {
        final String[] updatedWhereArgs = new String[array.length + valueList.size()];
        System.arraycopy(array, 0, updatedWhereArgs, 0, array.length);
        for (int i = 0; i < valueList.size(); ++i) {
            updatedWhereArgs[i + array.length] = valueList.get(i).toString();
        }
        return updatedWhereArgs;
    }

    /**
     * Sets one boolean column, such as read or starred, on every listed item of this account with
     * a single update. type is placed into the SQL as a column name, and the callers in this class
     * pass fixed column names.
     */
    private static void updateItemsTable(
            SQLiteDatabase db, Account account, List<Long> itemIds, String type, Boolean value) {
        if (itemIds.isEmpty()) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(type, value);
        final String itemWhereClause = constructWhereClause(
                "id = ?", "OR", itemIds.size());
        String[] whereArgs = { account.name };
        whereArgs = appendToStringArray(whereArgs, itemIds);
        final String whereClause =
                "account_name = ? AND (" + itemWhereClause + ")";
        db.update("items", values, whereClause, whereArgs);
    }

    /**
     * Keeps item membership in a state or tag stream in step with a flag. When the flag is true,
     * one row per item is written with replace; when it is false, the rows for this stream and the
     * listed items are deleted in one statement. The delete's arguments are the account, the
     * stream, then the item IDs, matching placeholder order.
     */
    private static void updateItemCategoriesTable(SQLiteDatabase db, Account account,
            List<Long> itemIds, String streamId, boolean value) {
        if (itemIds.isEmpty()) {
            return;
        }
        if (value) {
            for (Long itemId : itemIds) {
                final ContentValues values = new ContentValues();
                values.put("account_name", account.name);
                values.put("item_id", itemId);
                values.put("stream_id", streamId);
                db.replace("item_categories", null, values);
            }
        } else {
            final String itemIdWhereClause = constructWhereClause(
                    "item_id = ?", "OR", itemIds.size());
            String[] selectionArgs = { account.name, streamId };
            selectionArgs = appendToStringArray(selectionArgs, itemIds);
            final String selection =
                    "account_name = ? AND "
                            + "stream_id = ? AND ("
                            + itemIdWhereClause + ")";
            db.delete("item_categories", selection, selectionArgs);
        }
    }

    /**
     * Applies one state column to a batch of items. If values has no entry for type, it returns
     * false and changes nothing, which lets the public updateItems try every column and report
     * whether any applied. Otherwise streamId is replaced by ReaderStream.setUserId(streamId,
     * userId), and that one value is used for the item_categories rows and the queued edit-tag
     * request.
     */
    private static boolean updateItems(SQLiteDatabase db, Account account, String userId,
            List<Long> itemIds, List<String> externalIds, ContentValues values, String type,
            String streamId) {
        final Boolean value = values.getAsBoolean(type);
        if (value == null) {
            return false;
        }
        streamId = ReaderStream.setUserId(streamId, userId);
        updateItemsTable(db, account, itemIds, type, value);
        updateItemCategoriesTable(db, account, itemIds, streamId, value);
        // The enqueue result is not checked, so a failure at this step does not change the
        // returned value.
        enqueueEditTag(db, account, externalIds, streamId, value);
        return true;
    }

    /**
     * Sets the stored timestamp for the unread-count URL of this account to zero.
     */
    private static void invalidateUnreadCounts(SQLiteDatabase db, Account account) {
        final ContentValues values = new ContentValues();
        values.put("timestamp", 0L);
        final String whereClause = "account_name = ? AND "
                + "url = ?";
        final String[] whereArgs = { account.name, String.valueOf(ReaderUri.unreadCount()) };
        db.update("timestamps", values, whereClause, whereArgs);
    }

    /**
     * Sets to zero the timestamp of every item list of this account, not only the lists for one
     * stream.
     */
    private static void invalidateItemLists(SQLiteDatabase db, Account account) {
        final ContentValues values = new ContentValues();
        values.put("timestamp", 0L);
        final String whereClause = "account_name = ?";
        final String[] whereArgs = { account.name };
        db.update("item_lists", values, whereClause, whereArgs);
    }

    /**
     * Sets the stored timestamp for the overview URL of this account to zero.
     */
    private static void invalidateOverview(SQLiteDatabase db, Account account) {
        final ContentValues values = new ContentValues();
        values.put("timestamp", 0L);
        final String whereClause = "account_name = ? AND "
                + "url = ?";
        final String[] whereArgs = { account.name, String.valueOf(ReaderUri.overview()) };
        db.update("timestamps", values, whereClause, whereArgs);
    }

    /**
     * Groups the three invalidations that run after a mark-all-as-read.
     */
    private static void invalidateUnreadState(SQLiteDatabase db, Account account) {
        invalidateUnreadCounts(db, account);
        invalidateItemLists(db, account);
        invalidateOverview(db, account);
    }

    /**
     * Adds or removes one tag on a single item. When adding, the tag row is created; then the
     * membership row is written or deleted and the edit is queued, all in one transaction. The
     * cached list for the tag is invalidated only while the offline-marking experiment reports
     * disabled. Returns true whenever no exception escapes.
     */
    private static boolean toggleItemTag(
            SQLiteDatabase db, Account account, Long itemId, String externalId, String tagId,
            boolean value) {
        if (ReaderStream.isUserIdMissing(tagId)) {
            throw new IllegalArgumentException("User ID is not set: " + tagId);
        }
        db.beginTransaction();
        try {
            if (value) {
                ReaderActions.createTag(db, account, tagId);
            }
            // singletonList wraps the single ID so the batch helpers can be reused for one item.
            ReaderActions.updateItemCategoriesTable(db, account, Collections.singletonList(itemId),
                    tagId, value);
            ReaderActions.enqueueEditTag(db, account, Collections.singletonList(externalId), tagId,
                    value);
            if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isDisabled()) {
                ItemList.invalidateByStreamId(db, account, tagId);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Entry point for toggleItemTag with value true.
     */
    public static boolean addItemTag(SQLiteDatabase db, Account account, Long itemId,
            String externalId, String tagId) {
        return toggleItemTag(db, account, itemId, externalId, tagId, true);
    }

    /**
     * Entry point for toggleItemTag with value false.
     */
    public static boolean removeItemTag(SQLiteDatabase db, Account account, Long itemId,
            String externalId, String tagId) {
        return toggleItemTag(db, account, itemId, externalId, tagId, false);
    }

    /**
     * Inserts a tag row whose label comes from ReaderStream.getLabel, whose _id is derived from
     * the tag ID's hash and whose sortid is empty. Returns whether the insert succeeded, since
     * insert returns -1 instead of throwing. The callers in this class ignore that result.
     */
    public static boolean createTag(SQLiteDatabase db, Account account, String tagId) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (tagId == null) {
            throw new NullPointerException("Tag ID is null");
        }
        final String label = ReaderStream.getLabel(tagId);
        final ContentValues values = new ContentValues();
        values.put("_id", (long) Math.abs(tagId.hashCode()));
        values.put("account_name", account.name);
        values.put("id", tagId);
        values.put("label", label);
        values.put("sortid", "");
        final long id = db.insert("tags", null, values);
        return id != -1;
    }

    /**
     * Deletes the tag and every row referring to it, using the same account and tag arguments
     * across five tables. Depending on the table, the tag column is id, tag_id or stream_id.
     */
    private static void deleteTag(SQLiteDatabase db, Account account, String tagId) {
        final String[] selectionArgs = { account.name, tagId };
        String selection = "account_name = ? AND id = ?";
        db.delete("tags", selection, selectionArgs);
        selection = "account_name = ? AND "
                + "tag_id = ?";
        db.delete("subscription_categories", selection, selectionArgs);
        selection = "account_name = ? AND "
                + "stream_id = ?";
        db.delete("item_categories", selection, selectionArgs);
        selection = "account_name = ? AND "
                + "stream_id = ?";
        db.delete("item_lists", selection, selectionArgs);
        selection = "account_name = ? AND "
                + "stream_id = ?";
        db.delete("unread_counts", selection, selectionArgs);
    }

    /**
     * Creates a note without writing any local item row. It invalidates the cached lists for the
     * created and self state streams and for each tag, then queues an item-edit request. tags must
     * be non-null even when empty, because its size sets the list capacity. A failed enqueue
     * returns false and rolls back the invalidation.
     */
    public static boolean createNote(SQLiteDatabase db, Account account, String userId,
            String url, String title, String srcUrl, String srcTitle, String snippet,
            String annotation, boolean share, List<String> tags, boolean linkify) {
        if (db == null) {
            throw new NullPointerException("SQLiteDatabase is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }
        if (tags == null) {
            throw new NullPointerException("Tag list is null");
        }
        db.beginTransaction();
        try {
            // The capacity covers the two fixed state streams plus one entry per tag.
            ArrayList<String> streamIds = new ArrayList<String>(2 + tags.size());
            streamIds.add("user/-/state/com.google/created");
            streamIds.add("user/-/state/com.google/self");
            streamIds.addAll(tags);
            // streamIds is a separate list, so whatever setUserId does with it leaves tags
            // unchanged, and tags is what goes into the queued request.
            ReaderStream.setUserId(streamIds, userId);
            ItemList.invalidateByStreamIds(db, account, streamIds);
            if (!enqueueItemEdit(db, account, url, title, srcUrl, srcTitle, snippet,
                                annotation, share, tags, linkify)) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies values to the unread items of one item list that also match the caller's selection.
     * It joins item_positions to items on the item ID, restricts both tables to this account and
     * the list's ID, and keeps only rows with read = 0. Each match contributes its local ID and
     * external ID. Returns false when the cursor is null or no row matches; otherwise it returns
     * the result of the list-based updateItems.
     */
    public static boolean updateItems(SQLiteDatabase db, Account account, String userId,
            ItemList itemList, String selection, String[] selectionArgs, ContentValues values) {

        final StringBuilder tables = new StringBuilder();
        tables.append("item_positions");
        tables.append(", ").append("items");

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.appendWhere("item_positions");
        queryBuilder.appendWhere(".account_name = ");
        queryBuilder.appendWhereEscapeString(account.name);
        queryBuilder.appendWhere(" AND items");
        queryBuilder.appendWhere(".account_name = ");
        queryBuilder.appendWhereEscapeString(account.name);
        queryBuilder.appendWhere(" AND item_positions");
        queryBuilder.appendWhere(".item_list_id = ");
        queryBuilder.appendWhereEscapeString(itemList.getId());
        queryBuilder.appendWhere(" AND items");
        queryBuilder.appendWhere(".id");
        queryBuilder.appendWhere(" = item_positions");
        queryBuilder.appendWhere(".item_id ");
        queryBuilder.appendWhere(" AND items");
        queryBuilder.appendWhere(".read");
        queryBuilder.appendWhere(" = 0");

        // Maps the requested names to items columns, so id and external_id resolve against items
        // in the two-table join.
        final HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put("id", "items.id");
        projectionMap.put("external_id",
                "items.external_id");
        queryBuilder.setProjectionMap(projectionMap);

        final String[] columns = { "id", "external_id" };

        queryBuilder.setTables(tables.toString());
        final String sql = queryBuilder.buildQuery(
                columns, selection, selectionArgs, null, null, null, null);
        // selectionArgs fill the placeholders in the caller's selection; the account and list ID
        // are already embedded as escaped literals.
        final Cursor cursor = db.rawQuery(sql, selectionArgs);
        final List<String> externalIds = new ArrayList<String>();
        final List<Long> itemIds = new ArrayList<Long>();
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            do {
                itemIds.add(cursor.getLong(0));
                externalIds.add(cursor.getString(1));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return updateItems(db, account, userId, itemIds, externalIds, values);
    }

    /**
     * Applies each flag present in values (read, starred, liked, shared) to the items. Each
     * present flag writes the items table and the matching state stream membership, and queues one
     * edit-tag request. The result is true when at least one of the four flags was present. For
     * values {read=true}, only the read call returns true, after which unread counts are lowered
     * and the overview is invalidated, all in one transaction.
     */
    public static boolean updateItems(SQLiteDatabase db, Account account, String userId,
            List<Long> itemIds, List<String> externalIds, ContentValues values) {
        db.beginTransaction();
        boolean result = false;
        try {
            // The |= operator does not short-circuit, so all four calls run even after one returns
            // true.
            result |= ReaderActions.updateItems(db, account, userId, itemIds, externalIds,
                    values, "read", "user/-/state/com.google/read");
            result |= ReaderActions.updateItems(db, account, userId, itemIds, externalIds,
                    values, "starred", "user/-/state/com.google/starred");
            result |= ReaderActions.updateItems(db, account, userId, itemIds, externalIds,
                    values, "liked", "user/-/state/com.google/like");
            result |= ReaderActions.updateItems(db, account, userId, itemIds, externalIds,
                    values, "shared", "user/-/state/com.google/broadcast");
            // Unread counts are adjusted from item_categories rather than recomputed: true
            // subtracts the tally for each stream and false adds it.
            final Boolean markedAsRead = values.getAsBoolean("read");
            if (markedAsRead != null) {
                updateUnreadCount(db, account, itemIds, markedAsRead);
                invalidateOverview(db, account);
            }
            // A star change alters membership of the user's starred stream, so that list is
            // invalidated.
            final Boolean starred = values.getAsBoolean("starred");
            if (starred != null) {
                ItemList.invalidateByStreamId(db, account,
                        ReaderStream.setUserId("user/-/state/com.google/starred", userId));
            }
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks read every item of streamId whose crawl_time is at or before crawlTimestamp. With a
     * cutoff of 1000, an item crawled at 1000 is marked and one crawled at 1001 is not. The
     * arguments follow placeholder order: the cutoff first, then the account and stream for the
     * subquery.
     */
    private static void markItemsRead(
            SQLiteDatabase db, Account account, String streamId, long crawlTimestamp) {
        final ContentValues values = new ContentValues();
        values.put("read", true);
        // Lock the items as well.
        values.put("locked", true);

        final String itemIdQuery = "SELECT item_id FROM "
                + "item_categories WHERE account_name"
                + " = ? AND stream_id = ?";
        final String whereClause = "crawl_time <= ? AND "
                + "id IN (" + itemIdQuery + ")";
        final String[] whereArgs = { Long.toString(crawlTimestamp), account.name, streamId };
        db.update("items", values, whereClause, whereArgs);
    }

    /**
     * Marks everything read up to the list's crawl timestamp, or up to the current time when none
     * is stored, with no offset.
     */
    public static boolean markAllAsRead(SQLiteDatabase db, ItemList itemList) {
        return markAllAsRead(db, itemList, 0);
    }

    /**
     * Marks a stream's items read up to a cutoff, updates cached unread counts, queues the server
     * request and invalidates cached state, all in one transaction. The cutoff is the list's
     * stored crawl timestamp plus timeMillis, or the current time plus timeMillis when
     * getCrawlTimestamp returns the -1 default. Returns false only when the list has no stream ID.
     */
    public static boolean markAllAsRead(SQLiteDatabase db, ItemList itemList, long timeMillis) {
        final Account account = itemList.getAccount();
        final String streamId = itemList.getStreamId();
        if (streamId == null) {
            Log.w(TAG, "Could not mark-all-as-read because stream ID is missing");
            return false;
        }
        db.beginTransaction();
        try {
            // -1 is the default passed in and is treated as no stored timestamp;
            // timestampSpecified records this before crawlTimestamp is overwritten.
            long crawlTimestamp = itemList.getCrawlTimestamp(db, -1);
            final boolean timestampSpecified = crawlTimestamp != -1;
            if (crawlTimestamp == -1) {
                crawlTimestamp = System.currentTimeMillis();
            }
            crawlTimestamp += timeMillis;
            // Mark the stream's items crawled up to the timestamp as read.
                markItemsRead(db, account, streamId, crawlTimestamp);
            // Cached counts are adjusted only when timeMillis is 0; with any offset they are left
            // as stored, apart from the invalidation below.
            if (timeMillis == 0) {
                // Read before clearing, because clearUnreadCounts sets this stream's row to 0, and
                // the old value is what the containing streams must lose. With 12 unread here, the
                // reading list and each tag that holds the stream drop by 12.
                final int unreadCount =
                        ReaderActions.getUnreadCount(db, account, streamId);
                // Set the unread count to zero.
                    ReaderActions.clearUnreadCounts(db, account, streamId);
                // -1 means no row or a capped count, so the containing streams are not adjusted.
                if (unreadCount != -1) {
                    ReaderActions.subtractUnreadCount(db, account, streamId,
                            unreadCount);
                }
            }
            final long crawlTimestampToSend;
            // The server gets a ts only when the cutoff came from a stored timestamp or an offset.
            // Otherwise -1 is passed and enqueueMarkAllAsRead leaves ts out. So with no stored
            // timestamp and timeMillis 0, the local cutoff is the current time but the request
            // carries no ts.
            final boolean sendTimestamp = timestampSpecified || timeMillis != 0;
            if (sendTimestamp) {
                crawlTimestampToSend = crawlTimestamp;
            } else {
                crawlTimestampToSend = -1;
            }
            enqueueMarkAllAsRead(db, account, streamId, crawlTimestampToSend);
            // Invalidate the unread counts, item lists and overview.
                ReaderActions.invalidateUnreadState(db, account);
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The class holds only static methods and is not meant to be instantiated.
     */
    private ReaderActions() {
    }
}

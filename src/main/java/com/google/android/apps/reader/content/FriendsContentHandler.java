/*
 * Turns one friend-list JSON response into rows of the friends table for a single account,
 * replacing the old set in one database transaction. getContent parses the top-level array, then
 * runs clearFriends and insertFriend inside the transaction. insertFriend reuses one ContentValues
 * for every row. After the transaction ends, observers of the account are notified, and the friend
 * count goes back to the feed loader.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.feeds.FeedLoader;
import com.google.android.feeds.JsonContentHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces an account's friends with those of one friend-list response,
 * <code>{"friends":[{"contactId":..,"displayName":"..",..}, ...]}</code>. A missing flag reads as
 * false.
 */
final class FriendsContentHandler extends JsonContentHandler {

    /** JSON keys of the flags, in the order of {@link #FLAG_COLUMNS}. */
    private static final String[] FLAG_KEYS = {
            "isMe", "isHidden", "isNew", "usesReader", "isBlocked", "hasProfile", "isIgnored",
            "isNewFollower", "isAnonymous", "hasSharedItems"
    };

    /**
     * Must keep the same length and order as FLAG_KEYS, because insertFriend pairs the two arrays
     * by index.
     */
    private static final String[] FLAG_COLUMNS = {
            "is_me", "is_hidden", "is_new", "uses_reader", "is_blocked", "has_profile",
            "is_ignored", "is_new_follower", "is_anonymous", "has_shared_items"
    };

    private final Context mContext;
    private final Account mAccount;
    private final SQLiteDatabase mDatabase;
    /**
     * Scratch values shared by every insertFriend call. They are cleared at the start of each call
     * so no field from the previous friend leaks into the next row.
     */
    private final ContentValues mValues;

    public FriendsContentHandler(Context context, Account account, SQLiteDatabase db) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (account == null) {
            throw new NullPointerException();
        }
        if (db == null) {
            throw new NullPointerException();
        }
        mContext = context;
        mAccount = account;
        mDatabase = db;
        mValues = new ContentValues();
    }

    /**
     * Matches on account_name alone, so every friend row with that account name is removed,
     * whatever the account type.
     */
    private void clearFriends() {
        String where = "account_name = ?";
        String[] whereArgs = {
            mAccount.name
        };
        mDatabase.delete("friends", where, whereArgs);
    }

    private void insertFriend(JSONObject friend) throws JSONException {
        ContentValues values = mValues;
        values.clear();
        // contactId is required: getLong throws when it is missing, which aborts the whole
        // transaction.
        long contactId = friend.getLong("contactId");
        values.put("account_name", mAccount.name);
        values.put("_id", contactId);
        values.put("contact_id", contactId);
        values.put("display_name", friend.getString("displayName"));
        values.put("email_address", friend.optString("email", null));
        values.put("stream", friend.optString("stream", null));
        // The server's photo URL is kept as it is; the photo itself is served through the
        // provider's friend-photos path.
        String photoUrl = friend.optString("photoUrl", null);
        values.put("photo_url", photoUrl);
        // photo_uri is set only when the server sent a photo URL; otherwise the column is left out
        // of the insert.
        if (photoUrl != null) {
            values.put("photo_uri",
                    ReaderContract.Friends.photoUri(mAccount, contactId).toString());
        }
        for (int i = 0; i < FLAG_KEYS.length; i++) {
            // Each flag is stored as 1 or 0. For example, "isMe":true gives is_me = 1, and an
            // absent isHidden gives is_hidden = 0.
            values.put(FLAG_COLUMNS[i], friend.optBoolean(FLAG_KEYS[i]) ? 1 : 0);
        }
        mDatabase.insert("friends", null, values);
    }

    @Override
    protected Object getContent(String json) throws JSONException {
        JSONArray friends = new JSONObject(json).getJSONArray("friends");
        // A malformed friend throws before setTransactionSuccessful, so the old rows come back.
        mDatabase.beginTransaction();
        try {
            clearFriends();
            for (int i = 0; i < friends.length(); i++) {
                insertFriend(friends.getJSONObject(i));
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        // This runs only when every row was inserted. An exception earlier passes through the
        // finally block and skips the notification.
        ReaderContract.Accounts.notifyChange(mContext, mAccount);
        return FeedLoader.documentInfo(friends.length());
    }
}

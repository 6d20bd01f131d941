/*
 * Keeps the download-skipping of CachedContentHandler for the user info, but answers a cache hit
 * from the account's row in user_info.
 */
package com.google.android.apps.reader.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.feeds.FeedLoader;

import java.net.ContentHandler;

/**
 * A {@link CachedContentHandler} for the user info. When the stored row is used, its user ID is
 * put into the extras just as a download does, because later steps resolve stream IDs with it.
 * Without a stored row the user info is downloaded whatever its timestamp says.
 */
class CachedUserInfoContentHandler extends CachedContentHandler {

    public CachedUserInfoContentHandler(long maxAge, ContentHandler handler, SQLiteDatabase db,
            Account account, Bundle extras) {
        super(maxAge, handler, db, account, extras);
    }

    @Override
    protected Object getLocalContent() {
        String[] projection = {
            "user_id"
        };
        String selection = "account_name = ?";
        String[] selectionArgs = {
            mAccount.name
        };
        Cursor cursor = mDatabase.query("user_info", projection, selection, selectionArgs, null,
                null, null);
        try {
            // No row gives null, which makes getContent download even when the timestamp is fresh.
            if (!cursor.moveToFirst()) {
                return null;
            }
            mExtras.putString(ReaderContract.UserInfo.EXTRA_USER_ID, cursor.getString(0));
            // Only the first row for the account is read.
            return FeedLoader.documentInfo(1);
        } finally {
            cursor.close();
        }
    }
}

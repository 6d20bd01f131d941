package com.google.android.apps.reader.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Inserts user info into a {@link SQLiteDatabase}.
 *
 */
public class UserInfoContentHandler extends ContentHandler {
    private final Account mAccount;
    private final ContentResolver mContentResolver;
    private final SQLiteDatabase mDatabase;
    private final Bundle mExtras;

    public UserInfoContentHandler(Account account, ContentResolver contentResolver,
            SQLiteDatabase database, Bundle extras) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (contentResolver == null) {
            throw new NullPointerException("ContentResolver is null");
        }
        if (database == null) {
            throw new NullPointerException("Database is null");
        }
        if (extras == null) {
            throw new NullPointerException("Extras are null");
        }
        mAccount = account;
        mContentResolver = contentResolver;
        mDatabase = database;
        mExtras = extras;
    }

    private void deleteUserInfo() {
        String selection = "account_name = ?";
        String[] selectionArgs = {mAccount.name};
        mDatabase.delete("user_info", selection, selectionArgs);
    }

    private void insertUserInfo(Client.UserInfo userInfo) {
        String userId = userInfo.getUserId();
        String userName = userInfo.getUserName();
        String userProfileId = userInfo.getUserProfileId();
        String userEmail = userInfo.getUserEmail();
        boolean isBloggerUser = userInfo.getIsBloggerUser();
        long signupTimeMsec = 1000L * userInfo.getSignupTimeSec();
        long uniqueId = Math.abs(userId.hashCode());
        ContentValues values = new ContentValues();
        values.put("account_name", mAccount.name);
        values.put("_id", uniqueId);
        values.put("user_id", userId);
        values.put("user_name", userName);
        values.put("user_profile_id", userProfileId);
        values.put("user_email", userEmail);
        values.put("blogger_user", isBloggerUser);
        values.put("signup_time", signupTimeMsec);
        mDatabase.insert("user_info", null, values);
    }

    private void putExtras(Client.UserInfo userInfo) {
        String userId = userInfo.getUserId();
        mExtras.putString(ReaderContract.UserInfo.EXTRA_USER_ID, userId);
    }

    private void notifyChanged() {
        Uri uri = ReaderContract.Accounts.notifyUri(mAccount);
        boolean isSync = false;
        mContentResolver.notifyChange(uri, null, isSync);
    }

    public Object getContent(URLConnection connection) throws IOException {
        InputStream input = ContentHandlerUtils.getUncompressedInputStream(connection);
        Client.UserInfo userInfo;
        try {
            userInfo = Client.UserInfo.parseFrom(input);
        } finally {
            input.close();
        }
        mDatabase.beginTransaction();
        try {
            deleteUserInfo();
            insertUserInfo(userInfo);
            putExtras(userInfo);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        notifyChanged();
        int itemCount = 1;
        return FeedLoader.documentInfo(itemCount);
    }
}

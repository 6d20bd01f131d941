package com.google.android.apps.reader.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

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
 * Loads subscriptions into a {@link SQLiteDatabase}.
 *
 */
public class SubscriptionListContentHandler extends ContentHandler {
    private final Account mAccount;
    private final ContentResolver mContentResolver;
    private final SQLiteDatabase mDatabase;
    private final ContentValues mValues;

    public SubscriptionListContentHandler(Account account, ContentResolver contentResolver,
            SQLiteDatabase database) {
        mAccount = account;
        mContentResolver = contentResolver;
        mDatabase = database;
        mValues = new ContentValues();
    }

    private void clearSubscriptions() {
        String selection = "account_name = ?";
        String[] selectionArgs = {mAccount.name};
        mDatabase.delete("subscriptions", selection, selectionArgs);
    }

    private void clearCategories() {
        String selection = "account_name = ?";
        String[] selectionArgs = {mAccount.name};
        mDatabase.delete("subscription_categories", selection, selectionArgs);
    }

    private void insertSubscription(Client.SubscriptionData subscription) {
        ContentValues values = mValues;
        String id = subscription.getId();
        String title = subscription.getTitle();
        String sortId = subscription.getSortid();
        String htmlUrl = subscription.getHtmlUrl();
        long firstItemMsec = subscription.getFirstitemmsec();
        long uniqueId = Math.abs(id.hashCode());
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("_id", uniqueId);
        values.put("id", id);
        values.put("title", title);
        values.put("sortid", sortId);
        values.put("firstitemmsec", firstItemMsec);
        values.put("html_url", htmlUrl);
        mDatabase.insert("subscriptions", null, values);
    }

    private void insertCategory(String subscriptionId, Client.Category category) {
        ContentValues values = mValues;
        String tagId = category.getId();
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("subscription_id", subscriptionId);
        values.put("tag_id", tagId);
        mDatabase.insert("subscription_categories", null, values);
    }

    private void notifyChanged() {
        Uri uri = ReaderContract.Accounts.notifyUri(mAccount);
        mContentResolver.notifyChange(uri, null);
    }

    public Object getContent(URLConnection connection) throws IOException {
        InputStream input = ContentHandlerUtils.getUncompressedInputStream(connection);
        Client.SubscriptionList subscriptions;
        try {
            subscriptions = Client.SubscriptionList.parseFrom(input);
        } finally {
            input.close();
        }
        mDatabase.beginTransaction();
        try {
            clearSubscriptions();
            clearCategories();
            for (Client.SubscriptionData subscription : subscriptions.getSubscriptionsList()) {
                insertSubscription(subscription);
                String subscriptionId = subscription.getId();
                for (Client.Category category : subscription.getCategoriesList()) {
                    insertCategory(subscriptionId, category);
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        notifyChanged();
        int itemCount = subscriptions.getSubscriptionsCount();
        return FeedLoader.documentInfo(itemCount);
    }
}

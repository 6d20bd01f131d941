package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * A {@link ContentHandler} that inserts tags into a {@link SQLiteDatabase}.
 *
 */
public class TagListContentHandler extends ContentHandler {
    private final Context mContext;
    private final Account mAccount;
    private final SQLiteDatabase mDatabase;
    private final ContentValues mValues;

    public TagListContentHandler(Context context, Account account, SQLiteDatabase database) {
        mContext = context;
        mAccount = account;
        mDatabase = database;
        mValues = new ContentValues();
    }

    private void clearTags() {
        String selection = "account_name = ?";
        String[] selectionArgs = {mAccount.name};
        mDatabase.delete("tags", selection, selectionArgs);
    }

    private void insertTag(Client.TagListContent.TagEntry tag) {
        ContentValues values = mValues;
        String id = tag.getId();
        String sortId = tag.getSortid();
        long uniqueId = Math.abs(id.hashCode());
        String label = ReaderStream.getLabel(id);
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("_id", uniqueId);
        values.put("id", id);
        values.put("label", label);
        values.put("sortid", sortId);
        mDatabase.insert("tags", null, values);
    }

    private void notifyChanged() {
        ReaderContract.Accounts.notifyChange(mContext, mAccount);
    }

    public Object getContent(URLConnection connection) throws IOException {
        InputStream input = ContentHandlerUtils.getUncompressedInputStream(connection);
        Client.TagListContent tagList;
        try {
            tagList = Client.TagListContent.parseFrom(input);
        } finally {
            input.close();
        }
        mDatabase.beginTransaction();
        try {
            clearTags();
            for (Client.TagListContent.TagEntry tag : tagList.getTagsList()) {
                insertTag(tag);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        notifyChanged();
        int itemCount = tagList.getTagsCount();
        return FeedLoader.documentInfo(itemCount);
    }
}

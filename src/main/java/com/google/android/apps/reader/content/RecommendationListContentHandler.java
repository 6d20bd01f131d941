/*
 * Parses a protocol-buffer recommendation list from a response and replaces the account's rows in
 * the recommendations table with it. The delete and the inserts run in one transaction: if any
 * step throws, endTransaction rolls back and the old list stays. Rows are numbered by position
 * from zero in server order. After the commit, the account's observers are notified and the
 * document info carries the recommendation count.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
 * Content handler for {@link Client.RecommendationList} objects.
 */
final class RecommendationListContentHandler extends ContentHandler {

    private final Context mContext;

    private final Account mAccount;

    private final SQLiteDatabase mDatabase;

    /**
     * A single ContentValues is reused for every row and cleared before each insert, so no column
     * carries over from the previous row.
     */
    private final ContentValues mValues;

    /**
     * The next position to assign. clearRecommendations resets it to 0, and each insert increments
     * it.
     */
    private int mPosition;

    /**
     * Create a new recommendation list content handler.
     *
     * @param context The context.
     * @param account The Google account.
     * @param database The database.
     */
    public RecommendationListContentHandler(Context context, Account account,
            SQLiteDatabase database) {
        if (account == null) {
            throw new NullPointerException();
        }
        if (context == null) {
            throw new NullPointerException();
        }
        if (database == null) {
            throw new NullPointerException();
        }

        mContext = context;
        mAccount = account;
        mDatabase = database;
        mValues = new ContentValues();
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        // Decode content.
        Client.RecommendationList recs;
        {
            // The stream is closed in finally, even if parsing fails, and before any database work
            // starts.
            InputStream uncompressedInputStream = ContentHandlerUtils
                    .getUncompressedInputStream(connection);
            try {
                recs = Client.RecommendationList.parseFrom(uncompressedInputStream);
            } finally {
                uncompressedInputStream.close();
            }
        }

        // Start transaction.
        mDatabase.beginTransaction();
        try {
            // Update the recommendation list.
            clearRecommendations();
            for (Client.RecommendationList.Recommendation rec : recs.getRecsList()) {
                insertRecommendation(rec);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        // This runs after endTransaction, so observers query committed rows. It is never reached
        // if parsing or the transaction throws.
        notifyChange();

        return FeedLoader.documentInfo(recs.getRecsCount());
    }

    private void clearRecommendations() {
        mDatabase.delete("recommendations",
                "account_name" + " = ?", new String[] {
                    mAccount.name,
                });
        mPosition = 0;
    }

    private void insertRecommendation(Client.RecommendationList.Recommendation rec) {
        final ContentValues values = mValues;
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("account_type", mAccount.type);
        final String streamId = rec.getStreamId();
        // The _id is derived from the stream id's hash. For example, a hash of -5 gives _id 5, and
        // the same stream id always gives the same _id.
        long _id = Math.abs(streamId.hashCode());
        values.put("_id", _id);
        values.put("position", mPosition++);
        values.put("id", streamId);
        values.put("title", rec.getTitle());
        // When there is no snippet, the column is left out of the insert rather than set to an
        // empty value.
        if (rec.hasSnippet()) {
            values.put("snippet", rec.getSnippet());
        }
        mDatabase.insert("recommendations", null, values);
    }

    private void notifyChange() {
        ReaderContract.Accounts.notifyChange(mContext, mAccount);
    }
}

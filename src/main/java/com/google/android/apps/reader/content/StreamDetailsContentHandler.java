/*
 * Stores the details of one stream for one account. It parses a protocol-buffer response and
 * writes a single row into stream_details with replace, inside a transaction. Optional fields are
 * written only when present. Trends charts are matched by key to three URL columns, and any other
 * key is ignored. After the commit, the account's notify URI is signalled, and the result reports
 * one document.
 */
package com.google.android.apps.reader.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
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
import java.util.List;

class StreamDetailsContentHandler extends ContentHandler {

    private final Account mAccount;

    private final String mStreamId;

    private final ContentResolver mContentResolver;

    private final SQLiteDatabase mDatabase;

    /**
     * Every argument is required. A null throws NullPointerException with a message naming the
     * argument.
     */
    public StreamDetailsContentHandler(Account account, String streamId,
            ContentResolver contentResolver, SQLiteDatabase database) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }
        if (contentResolver == null) {
            throw new NullPointerException("ContentResolver is null");
        }
        if (database == null) {
            throw new NullPointerException("Database is null");
        }
        mAccount = account;
        mStreamId = streamId;
        mContentResolver = contentResolver;
        mDatabase = database;
    }

    /**
     * Builds the full row in a fresh ContentValues. Absent optional fields are simply left out of
     * the row.
     */
    private void replaceStreamDetails(Client.StreamDetailsContent content) {
        final ContentValues values = new ContentValues();
        values.put("stream_id", mStreamId);
        values.put("account_name", mAccount.name);
        values.put("account_type", mAccount.type);
        // Equal stream ids always give the same _id, so repeated fetches write the same key. For
        // example, a hash of -7 gives 7.
        values.put("_id", Long.valueOf(Math.abs(mStreamId.hashCode())));
        if (content.hasSubscribers()) {
            values.put("subscribers", content.getSubscribers());
        }
        if (content.hasSuccessfulCrawlTimeUsec()) {
            // The crawl time is stored exactly as received, with no unit conversion.
            final long updated = content.getSuccessfulCrawlTimeUsec();
            values.put("updated", updated);
        }
        if (content.hasFeedUrl()) {
            final String feedUrl = content.getFeedUrl();
            values.put("feed_url", feedUrl);
        }
        {
            final List<Client.StreamDetailsContent.TrendsChart> charts = content
                    .getTrendsChartsList();
            // If the same key appears twice, the later chart's URL overwrites the earlier one in
            // values.
            for (Client.StreamDetailsContent.TrendsChart chart : charts) {
                final String key = chart.getKey();
                final Client.TrendsData data = chart.getValue();
                final String chartUrl = data.getChartUrl();
                if ("dayChart".equals(key)) {
                    values.put("day_chart_url", chartUrl);
                } else if ("hourChart".equals(key)) {
                    values.put("hour_chart_url", chartUrl);
                } else if ("dowChart".equals(key)) {
                    values.put("week_chart_url", chartUrl);
                }
            }
        }
        // replace inserts the row, or takes the place of a row that conflicts on a unique key.
        mDatabase.replace("stream_details", null, values);
    }

    private void notifyChanged() {
        final Account account = mAccount;
        final ContentResolver resolver = mContentResolver;
        final Uri uri = ReaderContract.Accounts.notifyUri(account);
        // A null observer means no observer is skipped. syncToNetwork false means the change does
        // not request a network sync.
        final ContentObserver observer = null;
        final boolean syncToNetwork = false;
        resolver.notifyChange(uri, observer, syncToNetwork);
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        final Client.StreamDetailsContent content;
        // The stream is closed in finally, before the database is touched, whether or not parsing
        // succeeds.
        final InputStream inputStream = ContentHandlerUtils.getUncompressedInputStream(connection);
        try {
            content = Client.StreamDetailsContent.parseFrom(inputStream);
        } finally {
            inputStream.close();
        }
        final SQLiteDatabase database = mDatabase;
        // The single replace is wrapped in a transaction. If it throws, endTransaction runs
        // without the success mark and nothing is committed.
        database.beginTransaction();
        try {
            replaceStreamDetails(content);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // This is reached only after a successful commit, so observers see the new row.
        notifyChanged();
        return FeedLoader.documentInfo(1);
    }

}

package com.google.android.apps.reader.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The provider's jobs through its ContentResolver, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderProviderTest {

    private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
            + "<title>Daily News</title><link>https://example.com/</link>"
            + "<item><title>One</title><guid>1</guid></item>"
            + "<item><title>Two</title><guid>2</guid></item>"
            + "<item><title>Three</title><guid>3</guid></item>"
            + "</channel></rss>";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private final ContentResolver mResolver = mContext.getContentResolver();

    @Before
    public void resetService() {
        StandIn.reset();
    }

    private Account signIn(String name) {
        android.accounts.Account account = SignIn.signIn(mContext, name);
        return new Account(account.name, account.type);
    }

    /** Sends a write to the service as the user's other device would. */
    private static void post(String user, String endpoint, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        URL url = new URL(System.getProperty("reader.service.base") + "/" + endpoint);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", "GoogleLogin auth=" + user);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }

    /** Subscribes the user on the service to a feed of three items; returns its stream ID. */
    private static String subscribe(String user, String... label) throws IOException {
        String feedId = "feed/" + StandIn.serve(user + ".xml", RSS);
        if (label.length == 0) {
            post(user, "edit-subscription", "ac", "subscribe", "s", feedId);
        } else {
            post(user, "edit-subscription", "ac", "subscribe", "s", feedId, "a", label[0]);
        }
        return feedId;
    }

    /** The values of a column, row by row. */
    private List<String> query(Uri uri, String column) {
        Cursor cursor = mResolver.query(uri, new String[] { column }, null, null, null);
        try {
            List<String> values = new ArrayList<String>();
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
            return values;
        } finally {
            cursor.close();
        }
    }

    private String unreadCount(Account account, String streamId) {
        Uri uri = ReaderContract.refresh(ReaderContract.UnreadCounts.itemUri(account, streamId));
        return query(uri, "unread_count").get(0);
    }

    private boolean isUnsynchronized(Account account) {
        return ReaderContract.Accounts.query(mResolver,
                ReaderContract.Accounts.unsynchronizedUri()).contains(account);
    }

    private void upload(Account account) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        assertTrue(ReaderContract.Accounts.sync(mResolver, account, extras));
    }

    @Test
    public void syncFillsSubscriptionsLabelsAndUnreadCounts() throws IOException {
        Account account = signIn("sync");
        String feedId = subscribe("sync", "user/-/label/News");

        assertTrue(ReaderContract.Accounts.sync(mResolver, account, new Bundle()));
        // The service forgets the user, so what follows is read from what the sync stored.
        StandIn.reset();

        Uri subscriptions = ReaderContract.requery(
                ReaderContract.Subscriptions.contentUri(account));
        assertEquals(List.of("Daily News"), query(subscriptions, "title"));
        String label = query(ReaderContract.requery(ReaderContract.Tags.contentUri(account)), "id")
                .stream().filter(id -> id.endsWith("/label/News")).findFirst().get();
        Uri labelled = ReaderContract.requery(
                ReaderContract.Subscriptions.taggedUri(account, label));
        assertEquals(List.of(feedId), query(labelled, "id"));
        Uri counts = ReaderContract.requery(ReaderContract.UnreadCounts.itemUri(account, label));
        assertEquals(List.of("3"), query(counts, "unread_count"));
    }

    @Test
    public void itemMarkedReadIsQueuedAndUploaded() throws IOException {
        Account account = signIn("reader");
        String feedId = subscribe("reader");
        Uri stream = ReaderContract.Items.streamUri(account, feedId, false, "newest");
        List<String> ids = query(stream, "id");
        assertEquals(3, ids.size());

        ContentValues read = new ContentValues();
        read.put("read", true);
        Uri item = ReaderContract.Items.itemUri(account, Long.parseLong(ids.get(0)));
        assertEquals(1, mResolver.update(item, read, null, null));
        assertEquals(List.of("1"), query(ReaderContract.requery(item), "read"));
        assertTrue(isUnsynchronized(account));

        upload(account);
        assertFalse(isUnsynchronized(account));
        assertEquals("2", unreadCount(account, feedId));
    }

    @Test
    public void markAllAsReadIsUploaded() throws IOException {
        Account account = signIn("marker");
        String feedId = subscribe("marker");
        Uri stream = ReaderContract.Items.streamUri(account, feedId, true, "newest");
        assertEquals(3, query(stream, "id").size());

        ContentValues read = new ContentValues();
        read.put("read", true);
        assertEquals(-1, mResolver.update(stream, read, null, null));
        assertEquals(List.of(), query(ReaderContract.requery(stream), "id"));

        upload(account);
        assertEquals("0", unreadCount(account, feedId));
    }

    @Test
    public void quickAddSubscribesToAFeedUrl() {
        Account account = signIn("adder");
        String url = StandIn.serve("added.xml", RSS);

        Uri result = mResolver.insert(ReaderContract.Subscriptions.quickAddUri(account, url),
                new ContentValues());
        assertEquals(ReaderContract.Subscriptions.itemUri(account, "feed/" + url), result);
        Uri subscriptions = ReaderContract.requery(
                ReaderContract.Subscriptions.contentUri(account));
        assertEquals(List.of("Daily News"), query(subscriptions, "title"));
        assertEquals("3", unreadCount(account, "feed/" + url));
    }

    @Test
    public void failedLoadReturnsCachedRowsWithError() {
        // No one is signed in, so every load fails for want of a token.
        Account account = new Account("offline@example.com", "com.google");
        ContentValues values = new ContentValues();
        values.put("id", "feed/https://example.com/feed");
        values.put("title", "Example");
        Uri subscriptions = ReaderContract.Subscriptions.contentUri(account);
        assertTrue(mResolver.insert(subscriptions, values) != null);

        Cursor cursor = mResolver.query(subscriptions, new String[] { "title" }, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Example", cursor.getString(0));
            assertTrue(cursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR"));
        } finally {
            cursor.close();
        }
    }
}

/*
 * Checks that a sync run through the provider stores a user's subscriptions, labels and unread
 * counts. The test subscribes on the StandIn service with a label and runs
 * ReaderContract.Accounts.sync. It then resets the service, so every later query can only be
 * answered from what the sync stored. Each URI is wrapped by ReaderContract.requery before query
 * reads one column from it.
 */
package com.google.android.apps.reader.content;

import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.post;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The provider's jobs through its ContentResolver, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private final ContentResolver mResolver = mContext.getContentResolver();

    /** The values of a column, row by row. */
    private List<String> query(Uri uri, String column) {
        // Every value is read as a string, so numbers such as unread counts come back as text. The
        // cursor is closed even when reading fails.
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

    @Test
    public void syncFillsSubscriptionsLabelsAndUnreadCounts() throws IOException {
        StandIn.reset();
        android.accounts.Account host = SignIn.signIn(mContext, "sync");
        // signIn returns the platform account while ReaderContract takes this library's Account,
        // so it is rebuilt from the same name and type.
        Account account = new Account(host.name, host.type);
        String feedId = "feed/" + StandIn.serve("sync.xml", feed("Daily News", stories(3)));
        // Subscribes the served feed with the News label on the service side, before any sync has
        // run.
        post("sync", "edit-subscription", "ac", "subscribe", "s", feedId,
                "a", "user/-/label/News");

        assertTrue(ReaderContract.Accounts.sync(mResolver, account, new Bundle()));
        // The service forgets the user, so what follows is read from what the sync stored.
        StandIn.reset();

        Uri subscriptions = ReaderContract.requery(
                ReaderContract.Subscriptions.contentUri(account));
        assertEquals(List.of("Daily News"), query(subscriptions, "title"));
        // The label id is matched by its ending rather than in full, so the test doesn't depend on
        // how the user part of the stored id reads.
        String label = query(ReaderContract.requery(ReaderContract.Tags.contentUri(account)), "id")
                .stream().filter(id -> id.endsWith("/label/News")).findFirst().get();
        Uri labelled = ReaderContract.requery(
                ReaderContract.Subscriptions.taggedUri(account, label));
        assertEquals(List.of(feedId), query(labelled, "id"));
        Uri counts = ReaderContract.requery(ReaderContract.UnreadCounts.itemUri(account, label));
        // All three stories are still unread, read back as the text 3.
        assertEquals(List.of("3"), query(counts, "unread_count"));
    }
}

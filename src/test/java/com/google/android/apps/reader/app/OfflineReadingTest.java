/*
 * Checks that an item and its page, once loaded from the service, can still be read after the
 * account's token is invalidated. It also checks that ReaderCleanupService drops loaded items by
 * age, according to the priority it is given. Each test first calls readStreamOnline, which
 * records the account, stream URI and item id that the other helpers share. age backdates both the
 * item_lists rows of reader.db and the files under filecache. cachedItems reads the stream through
 * a refresh that must fail, so its count is what the local store still holds.
 */
package com.google.android.apps.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandIn;

/**
 * Reading what was loaded once the service can't be reached, and the cleanup of what was loaded
 * long ago.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadingTest {

    /**
     * Milliseconds in a day, 86,400,000. As a long, it makes days * DAY long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Account mAccount;

    private Uri mStream;

    private long mItemId;

    /** Signs the user in, subscribes them to a feed of one item and reads its stream once. */
    private void readStreamOnline(String user) {
        StandIn.reset();
        mAccount = new Account(user, "com.google");
        SignIn.signIn(mApp, mAccount.name);
        String url = StandIn.serve("offline.xml", "<rss version=\"2.0\"><channel><title>Daily</title>"
                + "<item><title>Story</title><guid>story</guid>"
                + "<description>Body of the story</description></item></channel></rss>");
        mApp.getContentResolver().insert(ReaderContract.Subscriptions.quickAddUri(mAccount, url),
                new ContentValues());
        // All items, newest first. The query below is the online read that fills the local store.
        mStream = ReaderContract.Items.streamUri(mAccount, "feed/" + url, false, "newest");
        Cursor cursor = mApp.getContentResolver().query(mStream, new String[] { "id" }, null, null,
                null);
        // The feed has one item, so the first row gives the id that the later checks use.
        assertTrue(cursor.moveToFirst());
        mItemId = cursor.getLong(0);
        cursor.close();
    }

    /** The service can no longer be reached: the account's sign-in fails. */
    private void goOffline() {
        // With the token invalidated, later service requests can't sign in, which is how the tests
        // go offline.
        AccountManager.get(mApp).invalidateAuthToken("com.google", mAccount.name);
    }

    private int cachedItems() {
        Cursor cursor = mApp.getContentResolver().query(ReaderContract.refresh(mStream),
                new String[] { "title_plaintext" }, null, null, null);
        try {
            // The error extra proves the refresh failed, so the count that follows can only come
            // from what was stored locally.
            assertTrue(cursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR"));
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Makes what was loaded look as if it had been loaded days ago. */
    private void age(int days) {
        long then = System.currentTimeMillis() - days * DAY;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                mApp.getDatabasePath("reader.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Backdates every item list at once. The test has only the one stream.
        db.execSQL("UPDATE item_lists SET timestamp = ?", new Object[] { then });
        db.close();
        // The file cache is aged too, by modification time, so cleanup sees the stored pages as
        // old as the lists.
        touch(new File(mApp.getFilesDir(), "filecache"), then);
    }

    /**
     * Stamps depth-first, children before their directory. For a plain file, listFiles returns
     * null and only the file itself is stamped.
     */
    private static void touch(File file, long time) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                touch(child, time);
            }
        }
        file.setLastModified(time);
    }

    private void cleanup(Integer priority) {
        Intent intent = new Intent(mApp, ReaderCleanupService.class);
        // Without a priority the extra is left out, which is the case the second cleanup in the
        // test covers.
        if (priority != null) {
            intent.putExtra(ReaderCleanupService.EXTRA_PRIORITY, priority);
        }
        // Calls onHandleIntent directly, so cleanup has finished before the next assertion runs.
        Robolectric.buildService(ReaderCleanupService.class, intent).create().get()
                .onHandleIntent(intent);
    }

    @Test
    public void loadedItemsAndTheirPagesStayReadableOffline() {
        readStreamOnline("offline@example.com");
        goOffline();

        assertEquals(1, cachedItems());
        assertTrue(ReaderContract.Items.getHtmlAsString(mApp.getContentResolver(), mAccount,
                mItemId).contains("Body of the story"));
    }

    @Test
    public void cleanupRemovesItemsOlderThanItsPriorityKeeps() {
        readStreamOnline("cleaner@example.com");
        // Four days falls between the three days the normal priority keeps and the week the lowest
        // priority keeps, so the two cleanups below disagree.
        age(4);
        goOffline();

        // The lowest priority keeps a week.
        cleanup(ReaderContract.Accounts.CLEANUP_PRIORITY_MIN);
        assertEquals(1, cachedItems());

        // The normal priority, as a sync starts it, keeps three days.
        cleanup(null);
        assertEquals(0, cachedItems());
        // Cleanup removes the item's page as well, so getHtmlAsString returns null.
        assertNull(ReaderContract.Items.getHtmlAsString(mApp.getContentResolver(), mAccount,
                mItemId));
    }
}

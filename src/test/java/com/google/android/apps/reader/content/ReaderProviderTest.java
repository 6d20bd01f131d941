package com.google.android.apps.reader.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderProviderTest {

    private final ContentResolver mResolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    private final Account mAccount = new Account("reader@example.com", "com.google");

    @Test
    public void failedLoadReturnsCachedRowsWithError() {
        ContentValues values = new ContentValues();
        values.put("id", "feed/https://example.com/feed");
        values.put("title", "Example");
        Uri subscriptions = ReaderContract.Subscriptions.contentUri(mAccount);
        assertTrue(mResolver.insert(subscriptions, values) != null);

        Cursor cursor = mResolver.query(subscriptions, new String[] { "id", "title" }, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Example", cursor.getString(1));
            assertTrue(cursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR"));
        } finally {
            cursor.close();
        }
    }
}

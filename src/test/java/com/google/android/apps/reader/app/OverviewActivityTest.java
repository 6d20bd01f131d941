package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.row;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * The overview screen sums up each stream with unread items, and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void eachFeedWithUnreadItemsIsSummedUpAndOpens() {
        StandIn.reset();
        SignIn.signIn(mApp, "overview@example.com");
        Account account = new Account("overview@example.com", "com.google");
        String url = StandIn.serve("overview.xml", feed("Daily News", stories(3)));
        mApp.getContentResolver().insert(
                ReaderContract.Subscriptions.quickAddUri(account, url), new ContentValues());

        Intent open = new Intent(Intent.ACTION_VIEW, ReaderContract.Overview.contentUri(account));
        open.setDataAndType(open.getData(), open.resolveType(mApp));
        assertEquals(OverviewActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity overview = Robolectric.buildActivity(OverviewActivity.class, open).setup().get();
        final ListView list = (ListView) overview.findViewById(android.R.id.list);
        idleUntil(() -> row(list, "Daily News") != null);
        View row = row(list, "Daily News");
        assertEquals("3", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.summary)).getText().toString()
                .contains("Story 1 About Story 1"));

        click(list, "Daily News");
        Intent feed = shadowOf(overview).getNextStartedActivity();
        assertEquals("feed/" + url, ReaderContract.Items.getStreamId(feed.getData()));
        assertEquals("Daily News", feed.getStringExtra(Intent.EXTRA_TITLE));
    }
}

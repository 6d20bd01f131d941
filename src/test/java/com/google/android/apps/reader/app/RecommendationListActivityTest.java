/*
 * Follows a signed-in user from the home list's Explore row into the recommendation screen, and on
 * to a recommended feed's stream. Two feeds are served and the user subscribes to one, so the list
 * must offer only the other. Each hop takes the intent the previous activity started and, where
 * needed, resolves it through the manifest. The next activity is then built from that intent with
 * Robolectric.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.row;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.fragment.MainScreen;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * The home list's "Explore" row opens the recommended feeds; each opens its stream.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationListActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void recommendedFeedsAreTheOnesNotSubscribedAndOpenTheirStream() {
        StandIn.reset();
        SignIn.signIn(mApp, "explorer@example.com");
        // The same name and type that signIn set up, so the contract URIs built below address this
        // user.
        Account account = new Account("explorer@example.com", "com.google");
        String subscribed = StandIn.serve("explore-news.xml", feed("Daily News", stories(2)));
        String garden = StandIn.serve("explore-garden.xml", feed("Garden Weekly", stories(2)));
        mApp.getContentResolver().insert(
                ReaderContract.Subscriptions.quickAddUri(account, subscribed), new ContentValues());

        Activity home = Robolectric.buildActivity(StreamListActivity.class,
                MainScreen.intent(mApp, account)).setup().get();
        click((ListView) home.findViewById(android.R.id.list), mApp.getString(R.string.nav_explore));
        Intent open = shadowOf(home).getNextStartedActivity();
        // The started intent carries only data. Setting the type it resolves to lets the package
        // manager match the manifest filter.
        open.setDataAndType(open.getData(), open.resolveType(mApp));
        assertEquals(RecommendationListActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        Activity explore = Robolectric.buildActivity(RecommendationListActivity.class, open)
                .setup().get();
        final ListView list = (ListView) explore.findViewById(android.R.id.list);
        // Recommendations load asynchronously. Once Garden Weekly shows, Daily News must be absent
        // because the user already subscribes to it.
        idleUntil(() -> row(list, "Garden Weekly") != null);
        assertNull(row(list, "Daily News"));

        click(list, "Garden Weekly");
        Intent feed = shadowOf(explore).getNextStartedActivity();
        // A recommended feed opens as its all-items, newest-first stream, titled with the feed's
        // name.
        assertEquals(ReaderContract.Items.streamUri(account, "feed/" + garden, false, "newest"),
                feed.getData());
        assertEquals("Garden Weekly", feed.getStringExtra(Intent.EXTRA_TITLE));

        // The spliced view opens the stream that the Explore intent carried in EXTRA_STREAM.
        explore.findViewById(R.id.spliced).performClick();
        Intent items = shadowOf(explore).getNextStartedActivity();
        assertEquals(open.<Uri>getParcelableExtra(Intent.EXTRA_STREAM), items.getData());
    }
}

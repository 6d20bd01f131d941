/*
 * Opens a feed's stream the way a search result's intent would and checks that subscribing from
 * its preview works end to end. The intent carries the stream URI and the feed's title, its type
 * comes from the provider, and the screen is whatever activity the manifest resolves it to. The
 * test waits for the subscribe panel to show, taps the button, waits for the panel to hide, and
 * reads the new subscription back from the provider.
 */
package com.google.android.apps.reader.fragment;

import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * The preview of a feed that isn't subscribed yet, as a directory search result opens it, offers
 * to subscribe.
 */
@RunWith(RobolectricTestRunner.class)
public class NotSubscribedFragmentTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void thePreviewOfAFeedSubscribesToIt() throws Exception {
        StandIn.reset();
        SignIn.signIn(mApp, "previewer@example.com");
        // The library's Account for the same user that signIn added, used to build the provider
        // URIs.
        Account account = new Account("previewer@example.com", "com.google");
        String feedId = "feed/" + StandIn.serve("garden.xml", feed("Garden Weekly", stories(2)));

        Intent open = new Intent(Intent.ACTION_VIEW,
                ReaderContract.Items.streamUri(account, feedId, false, "newest"));
        open.putExtra(Intent.EXTRA_TITLE, "Garden Weekly");
        // The type is resolved through the provider, as the system does, so that the manifest's
        // intent filter can match the intent.
        open.setDataAndType(open.getData(), open.resolveType(mApp));
        String screen = mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name;
        Activity stream = Robolectric.buildActivity(
                Class.forName(screen).asSubclass(Activity.class), open).setup().get();
        final View panel = stream.findViewById(R.id.panel_subscribe);
        final View subscribe = stream.findViewById(R.id.button_subscribe);
        // Waits until the panel shows and the button is enabled, so the click doesn't land on a
        // button that can't yet act.
        idleUntil(() -> panel.getVisibility() == View.VISIBLE && subscribe.isEnabled());

        subscribe.performClick();
        // The panel hides once the subscription is done, and only then is the subscription read.
        idleUntil(() -> panel.getVisibility() == View.GONE);
        Cursor cursor = mApp.getContentResolver().query(
                ReaderContract.requery(ReaderContract.Subscriptions.itemUri(account, feedId)),
                new String[] { "title" }, null, null, null);
        // The stored subscription must carry the title of the served feed.
        assertTrue(cursor.moveToFirst());
        assertEquals("Garden Weekly", cursor.getString(0));
        cursor.close();
    }
}

/*
 * Builds three subscriptions, files the first two under a "Reading" folder and opens that folder
 * from the home list. The click's intent must carry the folder flag and resolve to exactly one
 * activity, so no chooser is shown. The folder screen built from that intent must then list only
 * the filed feeds, open each feed's stream from its row, and open the whole folder's items from
 * the spliced view.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.row;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * A folder opened from the home list shows its feeds, each of which opens its stream, under a
 * row that opens the whole folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionListActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aFolderListsItsFeedsWithTheirUnreadCounts() {
        StandIn.reset();
        SignIn.signIn(mApp, "folders@example.com");
        Account account = new Account("folders@example.com", "com.google");
        String[] feeds = { "Daily News", "Tech Daily", "Cooking" };
        for (int i = 0; i < feeds.length; i++) {
            // The feed at index i has i + 1 stories: Daily News 1, Tech Daily 2, Cooking 3.
            String url = StandIn.serve("folder" + i + ".xml", feed(feeds[i], stories(i + 1)));
            mApp.getContentResolver().insert(
                    ReaderContract.Subscriptions.quickAddUri(account, url), new ContentValues());
            // Only indexes 0 and 1 are filed, so Cooking has no folder and must not appear in the
            // folder screen.
            if (i < 2) {
                ContentValues label = new ContentValues();
                label.put("label", "Reading");
                mApp.getContentResolver().insert(
                        ReaderContract.Tags.forSubscription(account, "feed/" + url), label);
            }
        }

        Activity home = Robolectric.buildActivity(StreamListActivity.class,
                MainScreen.intent(mApp, account)).setup().get();
        click((ListView) home.findViewById(android.R.id.list), "Reading");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertTrue(open.getBooleanExtra(ReaderContract.Intents.EXTRA_FOLDER, false));
        List<String> screens = new ArrayList<String>();
        for (ResolveInfo info : mApp.getPackageManager().queryIntentActivities(
                new Intent(open).setDataAndType(open.getData(), open.resolveType(mApp)), 0)) {
            screens.add(info.activityInfo.name);
        }
        // Only the folder screen takes a folder, so no chooser is shown.
        assertEquals(Arrays.asList(SubscriptionListActivity.class.getName()), screens);

        Activity folder = Robolectric.buildActivity(SubscriptionListActivity.class, open)
                .setup().get();
        final ListView list = (ListView) folder.findViewById(android.R.id.list);
        idleUntil(() -> row(list, "Daily News") != null && row(list, "Tech Daily") != null);
        // Cooking was never labelled, so the folder excludes it even though it is subscribed.
        assertNull(row(list, "Cooking"));
        // Tech Daily has two stories, so its count is "2".
        assertEquals("2", ((TextView) row(list, "Tech Daily").findViewById(android.R.id.text2))
                .getText().toString());

        click(list, "Tech Daily");
        Intent feed = shadowOf(folder).getNextStartedActivity();
        // A feed row opens a single stream, while the spliced view below opens the items of the
        // whole folder.
        assertEquals(ReaderContract.Streams.CONTENT_ITEM_TYPE, feed.resolveType(mApp));
        assertEquals("Tech Daily", feed.getStringExtra(Intent.EXTRA_TITLE));

        folder.findViewById(R.id.spliced).performClick();
        Intent all = shadowOf(folder).getNextStartedActivity();
        assertEquals(ReaderContract.Items.CONTENT_TYPE, all.resolveType(mApp));
        assertEquals("Reading", all.getStringExtra(Intent.EXTRA_TITLE));
        // The folder's stream id ends with its label path, so the spliced view opens every feed
        // filed under "Reading".
        assertTrue(ReaderContract.Items.getStreamId(all.getData()).endsWith("/label/Reading"));
    }
}

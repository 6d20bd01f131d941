/*
 * Tests the search tab of the discovery screen by building SubscribeActivity from an insert intent
 * on the account's subscriptions, typing text and pressing search, then checking which of three
 * outcomes followed. A feed address subscribes and shows a toast, plain keywords hand an
 * ACTION_SEARCH intent to FeedSearchActivity, and a page without a feed asks for confirmation
 * through a dialog. Each test calls signIn first, which resets StandIn and sets mAccount.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.row;
import static com.google.android.apps.reader.Screens.stories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * The discovery screen's search tab: subscribing by address or keywords, the feed directory
 * search it hands keywords to, and a web page's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Built from the signed-in user's name with type "com.google"; the subscription URIs below are
     * derived from it.
     */
    private Account mAccount;

    private void signIn(String user) {
        StandIn.reset();
        SignIn.signIn(mApp, user);
        mAccount = new Account(user, "com.google");
    }

    /** The search tab as DiscoveryActivity starts it, with the text typed and submitted. */
    private Activity submit(String text) {
        // cloneFilter keeps only the fields used for filter matching, and setClass then targets
        // the tab directly, so no extras reach the activity.
        Intent insert = new Intent(Intent.ACTION_INSERT,
                ReaderContract.Subscriptions.contentUri(mAccount)).cloneFilter();
        final Activity tab = Robolectric.buildActivity(SubscribeActivity.class,
                insert.setClass(mApp, SubscribeActivity.class)).setup().get();
        ((EditText) tab.findViewById(R.id.discovery_edit_search)).setText(text);
        tab.findViewById(R.id.discovery_button_search).performClick();
        // Done once the progress dialog gives way to a toast, a dialog or the search screen.
        idleUntil(() -> ShadowToast.getLatestToast() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || shadowOf(tab).peekNextStartedActivity() != null);
        return tab;
    }

    @Test
    public void feedAddressSubscribesAndTheHomeListShowsItWithItsUnreadCount() {
        signIn("adder@example.com");
        // stories(3) gives the feed three stories, which later shows as the unread count "3".
        String url = StandIn.serve("daily.xml", feed("Daily News", stories(3)));

        Activity tab = submit(url);
        // The toast text is the subscribe-complete string formatted with the submitted address.
        assertEquals(mApp.getString(R.string.toast_subscribe_complete, url),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());

        // A fresh home for the same account must list the new feed, which confirms that the
        // subscription was stored.
        Activity home = Robolectric.buildActivity(StreamListActivity.class,
                MainScreen.intent(mApp, mAccount)).setup().get();
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        idleUntil(() -> row(list, "Daily News") != null);
        assertEquals("3", ((TextView) row(list, "Daily News").findViewById(android.R.id.text2))
                .getText().toString());
    }

    @Test
    public void keywordsOpenTheDirectorySearchWhoseResultsOpenTheirStream() {
        signIn("keywords@example.com");
        String news = StandIn.serve("news.xml", feed("Daily News", stories(2)));
        String recipes = StandIn.serve("recipes.xml", feed("Daily Recipes", stories(2)));
        // Subscribes to the news feed through the provider before searching, so that feed's result
        // row comes back ticked while the recipes feed stays unticked.
        mApp.getContentResolver().insert(
                ReaderContract.Subscriptions.quickAddUri(mAccount, news), new ContentValues());

        Activity tab = submit("daily");
        // "daily" is not an address, so the tab starts an ACTION_SEARCH intent carrying the text
        // as its query.
        Intent search = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("daily", search.getStringExtra(SearchManager.QUERY));

        // The same intent that the tab started is used to build the results screen.
        Activity results = Robolectric.buildActivity(FeedSearchActivity.class, search)
                .setup().get();
        final ListView list = (ListView) results.findViewById(android.R.id.list);
        // Results already subscribed are ticked.
        idleUntil(() -> row(list, "Daily Recipes") != null && row(list, "Daily News") != null
                && ((CheckBox) row(list, "Daily News").findViewById(android.R.id.checkbox))
                        .isChecked());
        assertFalse(((CheckBox) row(list, "Daily Recipes").findViewById(android.R.id.checkbox))
                .isChecked());

        click(list, "Daily Recipes");
        Intent open = shadowOf(results).getNextStartedActivity();
        // The opened stream is the recipes feed's stream URI, built from "feed/" and its served
        // address.
        assertEquals(ReaderContract.Items.streamUri(mAccount, "feed/" + recipes, false, "newest"),
                open.getData());
        assertEquals("Daily Recipes", open.getStringExtra(Intent.EXTRA_TITLE));

        // A search that matches no feed says so.
        search.putExtra(SearchManager.QUERY, "zeppelin");
        Activity none = Robolectric.buildActivity(FeedSearchActivity.class, search).setup().get();
        TextView empty = (TextView) none.findViewById(R.id.empty);
        // The empty view loads asynchronously, so this waits until it is shown before reading its
        // text.
        idleUntil(() -> empty.isShown());
        assertEquals(mApp.getString(R.string.subscribe_no_results), empty.getText().toString());
    }

    @Test
    public void aPageWithoutAFeedIsConfirmedAsAWebFeed() {
        signIn("webfeeder@example.com");
        // The served HTML has a title but no feed link, which sends the submit down the web-feed
        // path.
        String page = StandIn.serve("page.html",
                "<html><head><title>Plain Page</title></head><body>Hello</body></html>");

        submit(page);
        assertEquals(mApp.getString(R.string.webfeed_confirmation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Cursor cursor = mApp.getContentResolver().query(
                ReaderContract.requery(ReaderContract.Subscriptions.contentUri(mAccount)),
                new String[] { "title" }, null, null, null);
        // moveToFirst returning true proves that at least one subscription exists, and its title
        // comes from the page's title element.
        assertTrue(cursor.moveToFirst());
        assertEquals("Plain Page", cursor.getString(0));
        cursor.close();
    }
}

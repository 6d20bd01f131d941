/*
 * Robolectric tests that drive the home screen through whichever activity the package manager
 * resolves for an intent, then read its list back through the adapter to compare what the user
 * would see. Each test builds its own service state first, by resetting StandIn, signing a user in
 * and posting subscriptions, and only then launches. The list fills asynchronously, so every check
 * first polls with idleUntil until an expected row appears. The large-screen test runs under an
 * extra-large landscape configuration, where a second fragment lists per-feed overview rows.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.end;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.post;
import static com.google.android.apps.reader.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.fragment.MainScreen;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The home screen as the launcher starts it, against the stand-in service; on a large screen with
 * the overview beside its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamListActivityTest {

    /**
     * Application context shared by sign-in, package manager lookups and the preference reads that
     * the assertions make.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Set only by subscribeOnTheService, so it is null in tests that never call it, such as the
     * empty-account test.
     */
    private Account mAccount;

    /** Signs the user in and subscribes them on the service to a feed in a folder and another. */
    private void subscribeOnTheService(String user) throws IOException {
        // The reset comes before the sign-in and the posts, so this helper must run before
        // anything else in a test touches StandIn.
        StandIn.reset();
        android.accounts.Account account = SignIn.signIn(mContext, user);
        // Rebuilds the platform account as the app's own Account type, from the same name and
        // type, because MainScreen.intent and the preference calls take that type.
        mAccount = new Account(account.name, account.type);
        // The "a" parameter files this feed under the News folder, and its two stories "One" and
        // "Two" become the unread count the home later shows as "News 2".
        post(user, "edit-subscription", "ac", "subscribe",
                "s", "feed/" + StandIn.serve("news.xml", feed("Daily News", "One", "Two")),
                "a", "user/-/label/News");
        // This feed is served with no stories, so its row shows no count, and it is the one that
        // disappears once only updated feeds are shown.
        post(user, "edit-subscription", "ac", "subscribe",
                "s", "feed/" + StandIn.serve("quiet.xml", feed("Quiet Blog")));
    }

    /** Starts the activity that the launcher starts for the intent. */
    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // Resolving the intent instead of naming a class means the launcher test checks the
        // manifest's launcher entry; if nothing resolves, info is null and the test fails here.
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume; the controller is returned
        // so a test can drive later lifecycle steps itself.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The home rows as "label count", the count left out when none shows. */
    private static List<String> rows(Activity home) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so no recycled view leaks
            // text from another position.
            View row = adapter.getView(i, null, list);
            TextView label = (TextView) row.findViewById(android.R.id.text1);
            TextView count = (TextView) row.findViewById(android.R.id.text2);
            // Rows with no text1 view are skipped, so only labelled rows reach the list that the
            // assertions compare.
            if (label != null) {
                String text = label.getText().toString();
                // For example, label "News" with count "2" gives "News 2", while "Quiet Blog" with
                // an empty count gives just "Quiet Blog".
                rows.add(count != null && count.length() > 0 ? text + " " + count.getText() : text);
            }
        }
        return rows;
    }

    @Test
    public void homeListsFoldersAndFeedsWithUnreadCountsAndUpdatedOnlyHidesReadFeeds()
            throws Exception {
        subscribeOnTheService("home");
        Activity home = launch(MainScreen.intent(mContext, mAccount)).get();
        // Waits for the last subscription row, which appears only after the asynchronous load,
        // before comparing all seven rows.
        idleUntil(() -> rows(home).contains("Quiet Blog"));
        assertEquals(List.of("Home", "All items 2", "Starred items", "Explore", "Subscriptions",
                "News 2", "Quiet Blog"), rows(home));

        // Typed text leaves the streams whose name, or a word of it, starts with it.
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // "bl" matches only the word "Blog" in "Quiet Blog"; none of the other six labels has a
        // word starting with it.
        list.setFilterText("bl");
        // Filtering is applied asynchronously, so this waits until the fixed "Home" row has gone
        // before checking the result.
        idleUntil(() -> !rows(home).contains("Home"));
        assertEquals(List.of("Quiet Blog"), rows(home));
        list.clearTextFilter();
        idleUntil(() -> rows(home).contains("Home"));
        // Clearing the filter brings back all seven rows listed above.
        assertEquals(7, rows(home).size());

        // "Quiet Blog" has no unread stories, so it hides, while "News 2" stays; the choice is
        // stored as this account's SHOW_ALL_SUBSCRIPTIONS preference set to false.
        shadowOf(home).clickMenuItem(R.id.menu_show_updated);
        idleUntil(() -> !rows(home).contains("Quiet Blog"));
        assertTrue(rows(home).contains("News 2"));
        assertFalse(ReaderPreference.SHOW_ALL_SUBSCRIPTIONS.getBoolean(mContext, mAccount));

        shadowOf(home).clickMenuItem(R.id.menu_about);
        TextView version = (TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.about_version);
        assertEquals("Version 1.0", version.getText().toString());
    }

    @Test
    public void homeWithoutSubscriptionsSaysSoInTheRowThatTheErrorViewHeld() throws Exception {
        // No subscriptions are posted for this user, so the Account is built inline from the
        // signed-in account, leaving mAccount unused.
        android.accounts.Account account = SignIn.signIn(mContext, "empty");
        Activity home = launch(MainScreen.intent(mContext,
                new Account(account.name, account.type))).get();
        idleUntil(() -> rows(home).contains("Subscriptions"));

        // The list hands the placeholder row the view it last showed there: the error view.
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Inflated with the list as parent but not attached, so it can be passed to getView as the
        // recycled view for the last position.
        View error = LayoutInflater.from(home).inflate(R.layout.error, list, false);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, error, list);
        // The cast requires the adapter to return a TextView for the placeholder position, even
        // when it is handed the error layout as the view to reuse.
        assertTrue(((TextView) row).getText().toString().startsWith("You have no subscriptions"));
    }

    @Test
    public void homeWithoutAccountSignsInAndAppliesTheAccountsServerPreferencesOnce()
            throws Exception {
        subscribeOnTheService("newcomer");
        post("newcomer", "set-preference",
                "k", "lhn-prefs", "v", "{\"subscriptions\":{\"sas\":\"false\"}}");

        // Restricting the launcher intent to this package makes resolution pick this app's
        // launcher activity.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mContext.getPackageName());
        ActivityController<? extends Activity> controller = launch(launcherIntent);
        Activity home = controller.get();
        // With no account stored, the home first starts the account list instead of loading rows.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountListActivity.class.getName(), pick.getComponent().getClassName());
        // The account list covers the home until it returns its result.
        controller.pause().stop().restart();
        // The picked account comes back under the "authAccount" extra while the home is stopped;
        // resuming afterwards follows the platform's order of result before resume.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", mAccount.name));
        controller.resume();
        // The account name from the result is stored as the app's current account.
        assertEquals(mAccount, LocalPreferences.getAccount(mContext));

        idleUntil(() -> rows(home).contains("News 2"));
        // "Quiet Blog" stays hidden because the server preference posted above turned off showing
        // all subscriptions.
        assertFalse(rows(home).contains("Quiet Blog"));

        // The settings open on the account's preferences.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries the current account's name under the same "authAccount" key
        // that the account list returned.
        assertEquals(mAccount.name, settings.getStringExtra("authAccount"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeHomeShowsTheAccountsOverviewBesideTheListThatOpensRefreshesAndSwitches()
            throws Exception {
        subscribeOnTheService("wide@example.com");
        ActivityController<? extends Activity> controller =
                launch(MainScreen.intent(mContext, mAccount));
        Activity home = controller.get();
        // The overview list is reached through the fragment's own view, which keeps it apart from
        // the home list that rows(home) reads.
        ListView overview = (ListView) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_overview).getView()
                .findViewById(android.R.id.list);
        // Both lists load independently, so the wait covers the home list and the overview
        // together.
        idleUntil(() -> rows(home).contains("Quiet Blog") && row(overview, "Daily News") != null);
        View news = row(overview, "Daily News");
        // The overview count is "2", matching the two stories of the Daily News feed.
        assertEquals("2", ((TextView) news.findViewById(android.R.id.text2)).getText().toString());
        assertTrue(((TextView) news.findViewById(android.R.id.summary)).getText().toString()
                .contains("Two About Two"));

        click(overview, "Daily News");
        Intent feed = shadowOf(home).getNextStartedActivity();
        assertEquals("Daily News", feed.getStringExtra(Intent.EXTRA_TITLE));
        // The stream id is taken from the started intent's data; it ends with the path under which
        // the feed was served.
        String feedId = ReaderContract.Items.getStreamId(feed.getData());
        assertTrue(feedId.endsWith("/feeds/news.xml"));

        // Refresh reloads the overview too: the feed read on another device leaves it.
        post(mAccount.name, "mark-all-as-read", "s", feedId);
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        idleUntil(() -> row(overview, "Daily News") == null);

        // Another account picked from the account menu shows its own overview.
        android.accounts.Account other = SignIn.signIn(mContext, "other@example.com");
        post(other.name, "edit-subscription", "ac", "subscribe",
                "s", "feed/" + StandIn.serve("other.xml", feed("Other Blog", "Three")));
        shadowOf(home).clickMenuItem(R.id.menu_account_list);
        // The picked account's name is returned as the result of the activity that the account
        // menu started.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("authAccount", other.name));
        idleUntil(() -> row(overview, "Other Blog") != null);
        // One story "Three" gives the other account's feed a count of "1".
        assertEquals("1", ((TextView) row(overview, "Other Blog").findViewById(android.R.id.text2))
                .getText().toString());
        // The user leaves the home; its loaders must not query after the test.
        end(controller);
    }
}

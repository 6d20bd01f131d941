package com.google.android.apps.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * The home screen as the launcher starts it, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamListActivityTest {

    private static final String NEWS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
            + "<title>Daily News</title><link>https://example.com/</link>"
            + "<item><title>One</title><guid>1</guid></item>"
            + "<item><title>Two</title><guid>2</guid></item>"
            + "</channel></rss>";

    private static final String QUIET = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
            + "<title>Quiet Blog</title><link>https://quiet.example.com/</link>"
            + "</channel></rss>";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Account mAccount;

    @Before
    public void subscribeOnTheService() throws IOException {
        StandIn.reset();
        android.accounts.Account account = SignIn.signIn(mContext, "home");
        mAccount = new Account(account.name, account.type);
        post("home", "edit-subscription", "ac", "subscribe", "s", "feed/" + StandIn.serve("news", NEWS),
                "a", "user/-/label/News");
        post("home", "edit-subscription", "ac", "subscribe", "s", "feed/" + StandIn.serve("quiet", QUIET));
    }

    /** Sends a write to the service as the user's other device would. */
    static void post(String user, String endpoint, String... form) throws IOException {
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

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that the launcher starts for the intent. */
    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The home rows as "label count", the count left out when none shows. */
    private static List<String> rows(Activity home) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView label = (TextView) row.findViewById(android.R.id.text1);
            TextView count = (TextView) row.findViewById(android.R.id.text2);
            if (label != null) {
                String text = label.getText().toString();
                rows.add(count != null && count.length() > 0 ? text + " " + count.getText() : text);
            }
        }
        return rows;
    }

    @Test
    public void homeListsFoldersAndFeedsWithUnreadCountsAndUpdatedOnlyHidesReadFeeds()
            throws Exception {
        Activity home = launch(MainScreen.intent(mContext, mAccount)).get();
        waitFor(() -> rows(home).contains("Quiet Blog"));
        assertEquals(List.of("Home", "All items 2", "Starred items", "Explore", "Subscriptions",
                "News 2", "Quiet Blog"), rows(home));

        shadowOf(home).clickMenuItem(R.id.menu_show_updated);
        waitFor(() -> !rows(home).contains("Quiet Blog"));
        assertTrue(rows(home).contains("News 2"));
        assertFalse(ReaderPreference.SHOW_ALL_SUBSCRIPTIONS.getBoolean(mContext, mAccount));

        shadowOf(home).clickMenuItem(R.id.menu_about);
        TextView version = (TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.about_version);
        assertEquals("Version 1.0", version.getText().toString());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void homeWithoutAccountSignsInAndAppliesTheAccountsServerPreferencesOnce()
            throws Exception {
        post("home", "set-preference", "k", "lhn-prefs", "v", "{\"subscriptions\":{\"sas\":\"false\"}}");
        post("home", "set-preference", "k", "confirm-mark-as-read", "v", "false");

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mContext.getPackageName());
        ActivityController<? extends Activity> controller = launch(launcherIntent);
        Activity home = controller.get();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountListActivity.class.getName(), pick.getComponent().getClassName());
        // The account list covers the home until it returns its result.
        controller.pause().stop().restart();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", mAccount.name));
        controller.resume();
        assertEquals(mAccount, LocalPreferences.getAccount(mContext));

        waitFor(() -> rows(home).contains("News 2"));
        assertFalse(rows(home).contains("Quiet Blog"));

        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                settingsIntent).setup().get();
        assertFalse(((CheckBoxPreference) settings.findPreference("confirm-mark-as-read"))
                .isChecked());
    }
}

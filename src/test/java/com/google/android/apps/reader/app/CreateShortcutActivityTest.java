/*
 * Checks the two ways the app hands out a chosen stream: a launcher shortcut made through
 * ACTION_CREATE_SHORTCUT and a plain ACTION_PICK on a streams URI. start() resolves each intent
 * through the package manager, so the activity under test is whatever the manifest maps the intent
 * to. The shortcut's own intent is then started the same way, to check that it opens the picked
 * feed's items.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.click;
import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Account set by subscribe(), used to build the provider URIs.
     */
    private Account mAccount;

    /** Signs the user in and subscribes them to a feed titled "News" with one item, "Headline". */
    private String subscribe(String user) {
        StandIn.reset();
        mAccount = new Account(user, "com.google");
        SignIn.signIn(mApp, mAccount.name);
        // StandIn.serve returns the URL at which the feed is served, and quick-adding that URL
        // subscribes the account.
        String url = StandIn.serve("shortcut.xml", feed("News", "Headline"));
        mApp.getContentResolver().insert(ReaderContract.Subscriptions.quickAddUri(mAccount, url),
                new ContentValues());
        return url;
    }

    /** Starts the activity the intent resolves to, as the system would. */
    private Activity start(Intent intent) throws Exception {
        // Intent filters that name a MIME type match only when the intent carries a type, so the
        // type is filled in from the data URI's provider.
        if (intent.getData() != null) {
            intent.setDataAndType(intent.getData(), intent.resolveType(mApp));
        }
        // Takes the activity class from what the package manager resolves and builds it by
        // reflection.
        String name = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Waits for the picker's rows, lays the list out (Robolectric never does for a list inside a
     * tab) and taps the feed.
     */
    private static void pick(final ListView list) {
        idleUntil(() -> list.getCount() > 0);
        list.layout(0, 0, 480, 800);
        click(list, "News");
    }

    @Test
    public void launcherShortcutOpensThePickedStream() throws Exception {
        subscribe("shortcut@example.com");
        // Stores the account as the current one so that the picker needs no account choice. The
        // test without a stored account shows the other path.
        LocalPreferences.setAccount(mApp, mAccount);

        Activity picker = start(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        assertTrue(picker instanceof CreateShortcutActivity);
        ((TabHost) picker.findViewById(android.R.id.tabhost)).setCurrentTabByTag("subscriptions");
        pick((ListView) picker.findViewById(R.id.tab_pick_from_subscriptions)
                .findViewById(android.R.id.list));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("News", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The icon is given as a resource name, which must resolve back to the subscription
        // shortcut drawable.
        Intent.ShortcutIconResource icon =
                result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(R.drawable.ic_launcher_shortcut_subscription,
                mApp.getResources().getIdentifier(icon.resourceName, null, null));

        // Starting the shortcut's own intent must open the stream, and its first row's title must
        // begin with the feed's only item title.
        Activity stream = start((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        final ListView items = (ListView) stream.findViewById(android.R.id.list);
        idleUntil(() -> items.getChildCount() > 0);
        assertTrue(((TextView) items.getChildAt(0).findViewById(android.R.id.text1)).getText()
                .toString().startsWith("Headline"));
    }

    @Test
    public void pickerWithoutAnAccountAsksForOneAndClosesWhenRefused() throws Exception {
        Activity picker = start(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        // With no current account stored, the picker asks AccountListActivity for one with a
        // request for a result. Answering with RESULT_CANCELED must finish the picker.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(AccountListActivity.class.getName(), pick.getComponent().getClassName());

        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void streamPickerReturnsThePickedStreamOnly() throws Exception {
        String url = subscribe("picker@example.com");
        Uri streams = ReaderContract.Streams.contentUri(mAccount,
                ReaderContract.Streams.Filter.SUBSCRIPTIONS);

        // An ACTION_PICK on the subscriptions streams URI must resolve to StreamPickerActivity.
        Activity picker = start(new Intent(Intent.ACTION_PICK, streams));
        assertTrue(picker instanceof StreamPickerActivity);
        pick((ListView) picker.findViewById(android.R.id.list));

        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the picked stream's item URI, whose stream id is "feed/" followed by
        // the URL, and no shortcut extra.
        assertEquals(ReaderContract.Streams.itemUri(mAccount, "feed/" + url), result.getData());
        assertFalse(result.hasExtra(Intent.EXTRA_SHORTCUT_INTENT));
    }
}

/*
 * Drives AccountListActivity through its first-run terms screen, its account list, each account's
 * sync toggle and the choice of an account, with Robolectric in place of the system. Each test
 * resets StandIn, signs a user in through SignIn and starts the list, which must first start
 * WelcomeActivity. The test builds that terms activity from the started intent, clicks a button
 * and hands the result back to the list itself, because Robolectric does not pass results between
 * activities. After that the tests read the list's adapter, the ContentResolver sync settings,
 * toasts and the list's own result.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.idleUntil;
import static com.google.android.apps.reader.Screens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.preference.ReaderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {

    /**
     * Sync authority under which the tests read the syncable and auto-sync flags.
     */
    private static final String AUTHORITY = "com.google.android.apps.reader";

    /**
     * Host account of the user last signed in by startWithTermsAnswered, used to read that
     * account's sync settings.
     */
    private android.accounts.Account mHostAccount;

    /**
     * Signs the host in as the user, starts the account list and answers its terms screen with
     * the given button.
     */
    private Activity startWithTermsAnswered(String user, int button) {
        // Uses a fresh controller. The overload below takes a controller from a test that must
        // recreate the activity later.
        return startWithTermsAnswered(
                user, button, Robolectric.buildActivity(AccountListActivity.class));
    }

    private Activity startWithTermsAnswered(String user, int button,
            ActivityController<AccountListActivity> controller) {
        // Clears StandIn state before signing in, so data from an earlier test does not carry
        // over.
        StandIn.reset();
        mHostAccount = SignIn.signIn(RuntimeEnvironment.getApplication(), user);
        // setup() runs the list through its lifecycle, after which the list must have started
        // WelcomeActivity.
        Activity accounts = controller.setup().get();
        Intent termsIntent = shadowOf(accounts).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), termsIntent.getComponent().getClassName());

        Activity terms = Robolectric.buildActivity(WelcomeActivity.class, termsIntent).setup().get();
        // Clicking either terms button must finish the terms activity with a result.
        terms.findViewById(button).performClick();
        assertTrue(terms.isFinishing());
        ShadowActivity shadowTerms = shadowOf(terms);
        // Delivers that result to the list as a return from the terms screen would, then idles the
        // main looper so the list acts on it before the test looks.
        shadowOf(accounts).receiveResult(termsIntent, shadowTerms.getResultCode(),
                shadowTerms.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return accounts;
    }

    @Test
    public void declinedTermsCloseTheAccountListAndAreAskedAgain() {
        Activity accounts = startWithTermsAnswered("decliner@example.com", R.id.button_decline);
        // Declining finishes the list. A list started afterwards shows the terms again, so the
        // refusal was not stored as acceptance.
        assertTrue(accounts.isFinishing());

        Activity again = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void acceptedTermsShowTheAccountsOnceAndTheirSyncIconTogglesAutoSync() {
        Activity accounts = startWithTermsAnswered("syncer@example.com", R.id.button_accept);
        assertFalse(accounts.isFinishing());

        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        // After acceptance, the one signed-in account is listed and has been made syncable for the
        // authority, with auto-sync still off.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ContentResolver.getIsSyncable(mHostAccount, AUTHORITY));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("syncer@example.com",
                ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(accounts.getString(R.string.sync_disabled),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Each click on the icon flips auto-sync. The first click turns it on, and re-binding the
        // row with the same view as convertView shows the enabled text. A second click turns it
        // off again.
        row.findViewById(android.R.id.icon).performClick();
        assertTrue(ContentResolver.getSyncAutomatically(mHostAccount, AUTHORITY));
        row = list.getAdapter().getView(0, row, list);
        assertEquals(accounts.getString(R.string.sync_enabled),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        row.findViewById(android.R.id.icon).performClick();
        assertFalse(ContentResolver.getSyncAutomatically(mHostAccount, AUTHORITY));

        // Acceptance is remembered, so a new list starts no terms activity.
        Activity again = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void choosingAnAccountSignsInWithItsServerPreferencesUnlessItHasNoToken()
            throws Exception {
        // This account is added straight to the shadow manager without SignIn, so it has no auth
        // token and choosing it must fail.
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account("signed-out@example.com", "com.google"));
        Activity accounts = startWithTermsAnswered("chooser@example.com", R.id.button_accept);
        // Sets the user's confirm-mark-as-read preference to false on the service through
        // Screens.post. Once the account is chosen, the preference must read as false locally.
        post("chooser@example.com", "set-preference", "k", "confirm-mark-as-read", "v", "false");
        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's order is not fixed, so the index of the account without a token is found
        // by name. The other account is at 1 minus that index.
        int signedOut = "signed-out@example.com".equals(
                ((Account) list.getAdapter().getItem(0)).name) ? 0 : 1;

        list.performItemClick(null, signedOut, 0);
        // A failed sign-in shows the authentication toast and makes the list visible again, and
        // the activity stays open.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(accounts.getString(R.string.error_authentication),
                ShadowToast.getTextOfLatestToast());
        assertFalse(accounts.isFinishing());

        list.performItemClick(null, 1 - signedOut, 0);
        // Choosing the signed-in account finishes the list with RESULT_OK and the account name
        // under the "authAccount" extra, and its service preferences have by then been stored
        // locally.
        idleUntil(() -> accounts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accounts).getResultCode());
        assertEquals("chooser@example.com",
                shadowOf(accounts).getResultIntent().getStringExtra("authAccount"));
        assertFalse(ReaderPreference.CONFIRM_MARK_AS_READ.getBoolean(accounts,
                new Account("chooser@example.com", "com.google")));
    }

    @Test
    public void signInGoesOnInTheScreenThatAConfigurationChangeMakes() {
        // Background AsyncTask work goes to a paused executor, so the sign-in work started by the
        // item click cannot run until runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<AccountListActivity> controller =
                Robolectric.buildActivity(AccountListActivity.class);
        Activity accounts = startWithTermsAnswered("turner@example.com", R.id.button_accept,
                controller);
        ((ListView) accounts.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The screen turns while its sync waits to run.
        controller.recreate();
        // The paused work runs only after recreation, so its result must reach the new instance
        // from controller.get(). That instance finishes with RESULT_OK, and the first instance is
        // left unfinished.
        background.runAll();
        idleUntil(() -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertFalse(accounts.isFinishing());
    }
}

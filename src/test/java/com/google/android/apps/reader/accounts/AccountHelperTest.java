/*
 * Checks which host accounts AccountHelper reports and how it handles a cancelled request, using
 * Robolectric's shadow AccountManager as the host. Each test registers host accounts, starts a
 * request with a callback that only records account lists, and then idles the main looper so the
 * queued answer is delivered before asserting. The callback fails the test on any token result or
 * error.
 */
package com.google.android.apps.reader.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.accounts.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    /**
     * Registers an account with the given name and type on the shadow manager and gives it the
     * listed features, so feature-filtered queries can match it or skip it.
     */
    private static android.accounts.Account hostAccount(ShadowAccountManager host, String name,
            String type, String... features) {
        android.accounts.Account account = new android.accounts.Account(name, type);
        host.addAccount(account);
        host.setFeatures(account, features);
        return account;
    }

    /** A callback that keeps the account lists it gets. */
    private static AccountHelper.Callback collect(final List<Account[]> results) {
        return new AccountHelper.Callback() {
            public void onGetAccountsResult(Account[] accounts) {
                results.add(accounts);
            }

            // Neither test expects token results or errors, so either one fails the test at once.
            public void onGetAuthTokenResult(Account account, String type, Bundle result) {
                fail();
            }

            public void onAccountError(Exception exception) {
                fail(exception.toString());
            }
        };
    }

    @Test
    public void readerAccountsAreTheHostsGoogleAccountsWithEitherFeatureOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAccountManager host = shadowOf(android.accounts.AccountManager.get(activity));
        // Only the first two of these four accounts should be kept. Both have type com.google and
        // at least one of the two features. The third has neither feature and the fourth has the
        // wrong type. The first has both features but must appear only once.
        hostAccount(host, "both@example.com", "com.google", "google", "service_reader");
        hostAccount(host, "reader@example.com", "com.google", "service_reader");
        hostAccount(host, "plain@example.com", "com.google");
        hostAccount(host, "other@example.com", "other", "google", "service_reader");

        final List<Account[]> results = new ArrayList<Account[]>();
        AccountHelper helper = new AccountHelper(activity);
        helper.getReaderAccounts(collect(results));
        // Answers arrive on the main looper, so nothing reaches the callback until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // The accounts are compared as sets, so the order in which the helper returns them is not
        // checked.
        assertEquals(new HashSet<Account>(Arrays.asList(
                new Account("both@example.com", "com.google"),
                new Account("reader@example.com", "com.google"))),
                new HashSet<Account>(Arrays.asList(results.get(0))));
    }

    @Test
    public void aCancelledRequestsLateCallbackLeavesTheNextRequestItsResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        hostAccount(shadowOf(android.accounts.AccountManager.get(activity)), "late@example.com",
                "com.google");

        List<Account[]> results = new ArrayList<Account[]>();
        AccountHelper helper = new AccountHelper(activity);
        helper.getAllAccounts(collect(results));
        // The first request is cancelled before the looper runs, so its answer comes in after a
        // second request has started. Only the second answer may reach a callback, which gives one
        // recorded list, and the helper must then report that it is no longer loading.
        helper.cancel();
        helper.getAllAccounts(collect(results));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(helper.isLoading());
    }
}

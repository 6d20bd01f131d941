/*
 * Calls StandIn.start(), then registers a com.google account in the Robolectric account manager
 * with the features and auth token that sign-in looks for, and returns that account.
 */
package com.google.android.apps.reader;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.shadows.ShadowAccountManager;

import standin.StandIn;

/**
 * Test helper: signs the host in as a device with a Google account would be, against the
 * stand-in service.
 */
public final class SignIn {

    /**
     * Starts the stand-in service, then gives the host's account manager a <code>com.google</code> account with the reader features and
     * a <code>reader</code> token. The token is the account's name, which the stand-in takes as
     * the user.
     */
    public static Account signIn(Context context, String accountName) {
        StandIn.start();
        Account account = new Account(accountName, "com.google");
        AccountManager manager = AccountManager.get(context);
        ShadowAccountManager host = shadowOf(manager);
        host.addAccount(account);
        // The account gets the google and service_reader features, so lookups that filter by
        // feature will find it.
        host.setFeatures(account, new String[] {"google", "service_reader"});
        // The token value is the account name, so Screens.post can use the same string to act as
        // this user.
        manager.setAuthToken(account, "reader", accountName);
        return account;
    }

    private SignIn() {
    }
}

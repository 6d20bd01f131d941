package com.google.android.apps.reader.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.accounts.Account;

/**
 * Preferences of this device, not of an account: the default shared preferences, which the
 * settings screen also writes.
 */
public final class LocalPreferences {

    /** Name of the account the app shows; its type is always "com.google". */
    private static final String KEY_ACCOUNT_NAME = "account_name";

    private static final String KEY_SHOW_ALL_ACCOUNTS = "show_all_accounts";

    private LocalPreferences() {
    }

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor edit(Context context) {
        return get(context).edit();
    }

    /**
     * Returns the account chosen last, or null if none was chosen.
     */
    public static Account getAccount(Context context) {
        String name = get(context).getString(KEY_ACCOUNT_NAME, null);
        return name != null ? new Account(name, "com.google") : null;
    }

    /**
     * Stores the account chosen last, for {@link #getAccount}.
     */
    public static void setAccount(Context context, Account account) {
        edit(context).putString(KEY_ACCOUNT_NAME, account.name).commit();
    }

    /**
     * Whether accounts without the reader service are listed too; false by default.
     */
    public static boolean getShowAllAccounts(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_SHOW_ALL_ACCOUNTS, false);
    }

    public static void setShowAllAccounts(SharedPreferences prefs, boolean showAllAccounts) {
        prefs.edit().putBoolean(KEY_SHOW_ALL_ACCOUNTS, showAllAccounts).commit();
    }
}

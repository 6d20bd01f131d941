package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.accounts.Account;

/**
 * Helper class for producing intents that open the app's main screen.
 */
public final class MainScreen {
    /**
     * @see Intent#FLAG_ACTIVITY_CLEAR_TASK
     */
    private static final int FLAG_ACTIVITY_CLEAR_TASK = 0x00008000;

    /**
     * Only static helpers; never instantiated.
     */
    private MainScreen() {
    }

    /** Shows the main screen for the given account. */
    public static void show(Context context, Account account) {
        Intent intent = intent(context, account);
        context.startActivity(intent);
    }

    /** Creates an Intent for showing the main screen for the given account. */
    public static Intent intent(Context context, Account account) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The flag value is declared locally because Intent.FLAG_ACTIVITY_CLEAR_TASK is only
        // available from API 11; older devices get CLEAR_TOP alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
        }
        // A null account leaves out the "authAccount" and "accountType" extras.
        if (account != null) {
            intent.putExtra("authAccount", account.name);
            intent.putExtra("accountType", account.type);
        }
        return intent;
    }
}

/*
 * Decides, for each "com.google" account, whether to ask for a sync of the reader authority. An
 * overdue account gets a plain sync request only when background data is allowed and automatic
 * sync is on. Otherwise, an account with unsynchronized changes gets a forced upload request.
 * Accounts meeting neither condition get no request.
 */
package com.google.android.apps.reader.app;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.accounts.AccountManager;
import com.google.android.accounts.ContentSyncer;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.SystemService;

import java.util.List;

public class ReaderConnectService extends IntentService {
    private static final String TAG = "ReaderConnect";

    /**
     * Reads the system's background data setting from the connectivity manager.
     */
    private static boolean getBackgroundData(Context context) {
        final ConnectivityManager connectivity =
                SystemService.getConnectivityManager(context);
        return connectivity.getBackgroundDataSetting();
    }

    public ReaderConnectService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final boolean backgroundData = getBackgroundData(this);
        final AccountManager am = AccountManager.get(this);
        final ContentResolver cr = getContentResolver();
        final ContentSyncer cs = ContentSyncer.get(this);

        // Queried once before the loop. The membership check below relies on Account equality.
        final List<Account> unsyncedAccounts =
                ReaderContract.Accounts.query(cr, ReaderContract.Accounts.unsynchronizedUri());

        final Account[] accounts = am.getAccountsByType("com.google");
        for (Account account : accounts) {
            final boolean autoSync = cs.getSyncAutomatically(account, "com.google.android.apps.reader");
            final boolean syncOverdue = ReaderTimestamps.isSyncOverdue(this, account);
            final boolean syncUnsynced = unsyncedAccounts.contains(account);

            // The overdue branch takes precedence, so an account that qualifies for both gets only
            // the plain request.
            if (backgroundData && autoSync && syncOverdue) {
                String.format("Requesting overdue sync for %s", account.name);
                cs.requestSync(account, "com.google.android.apps.reader", Bundle.EMPTY);
            } else if (syncUnsynced) {
                String.format("Upsyncing pending actions for %s", account.name);
                final Bundle extras = new Bundle();
                // These are the platform's upload and manual sync extra keys, asking for an upload
                // of pending changes that is not gated by the automatic sync setting.
                extras.putBoolean("upload", true);
                extras.putBoolean("force", true);
                cs.requestSync(account, "com.google.android.apps.reader", extras);
            }
        }
    }
}

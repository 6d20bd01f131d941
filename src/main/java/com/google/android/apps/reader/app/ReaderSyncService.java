/*
 * Runs the app's syncs when the system binds this service. Each sync converts the bound platform
 * account into the app's own Account type and passes it to ReaderContract.Accounts.sync. A failed
 * sync is recorded as an I/O error in the SyncResult. After a successful sync, a full sync stores
 * its time in ReaderTimestamps, and any successful sync starts ReaderCleanupService once the
 * account's last cleanup is more than a day old.
 */
package com.google.android.apps.reader.app;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

/**
 * The sync adapter of the provider's authority (res/xml/syncadapter.xml). The system binds it to
 * run the syncs that ContentSyncer requests; each sync is the provider's sync insert for the
 * account, which uploads pending actions and, unless only an upload was asked for, downloads.
 */
public class ReaderSyncService extends Service {

    private static final String TAG = "ReaderSyncService";

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind builds a new adapter, and the sync manager reaches onPerformSync through the
        // binder it returns.
        return new SyncAdapter(this).getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            // With autoInitialize true, the base class itself answers initialize-only requests by
            // making the account syncable, so those never reach onPerformSync.
            super(context, true /* autoInitialize */);
        }

        @Override
        public void onPerformSync(android.accounts.Account account, Bundle extras, String authority,
                ContentProviderClient provider, SyncResult syncResult) {
            final Context context = getContext();
            // The framework supplies android.accounts.Account, but the provider call takes the
            // app's own Account class, so the name and type are copied across.
            final Account readerAccount = new Account(account.name, account.type);
            if (!ReaderContract.Accounts.sync(context.getContentResolver(), readerAccount, extras)) {
                Log.w(TAG, "Sync failed");
                // Counting an I/O exception reports the run as a soft failure instead of a
                // success.
                syncResult.stats.numIoExceptions++;
                return;
            }
            // Only a full sync makes the next one due later; an upload leaves it overdue.
            if (!extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD)) {
                ReaderTimestamps.updateSyncTimestamp(context, readerAccount);
            }
            // This check runs after upload-only syncs as well as full ones, but never after a
            // failed sync.
            if (ReaderTimestamps.isCleanupOverdue(context, readerAccount)) {
                context.startService(new Intent(context, ReaderCleanupService.class));
            }
        }
    }
}

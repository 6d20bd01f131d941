/*
 * Each test signs one user in with auto-sync on. connect() then reports which sync extras a
 * network change asked for, and sync() passes those extras to the bound adapter and waits for its
 * result from another thread. The tests read the state after a sync back through ReaderContract
 * queries on the app's content resolver: unsynced edits, stream contents and the services started.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.feed;
import static com.google.android.apps.reader.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

/**
 * Syncs as the system runs them: a connectivity broadcast reaches the receiver the manifest
 * declares, its service asks for a sync, and the sync adapter service declared for the provider's
 * authority runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    /**
     * Authority under which syncs are requested and run. sync() also checks that the adapter's
     * metadata names it.
     */
    private static final String AUTHORITY = "com.google.android.apps.reader";

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Account mAccount;

    private android.accounts.Account mHostAccount;

    /**
     * Clears StandIn, signs the user in and turns auto-sync on for the host account, so that a
     * connection is allowed to request a sync.
     */
    private void signInWithSyncOn(String user) {
        StandIn.reset();
        mAccount = new Account(user, "com.google");
        mHostAccount = SignIn.signIn(mApp, mAccount.name);
        ContentResolver.setSyncAutomatically(mHostAccount, AUTHORITY, true);
    }

    /** A network comes up: returns the extras of the sync this asked for, or null if none. */
    private Bundle connect() {
        // The request count is read before the broadcast and compared with the same status object
        // afterwards, so that only a request made by this connection counts.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(mHostAccount, AUTHORITY);
        int requests = status.syncRequests;
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must have started ReaderConnectService. Robolectric does not run started
        // services, so the test builds the service and calls onHandleIntent itself.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(ReaderConnectService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ReaderConnectService.class, started).create().get()
                .onHandleIntent(started);
        // For example, 0 requests before and 1 after returns that request's extras, while an
        // unchanged count returns null.
        return status.syncRequests > requests ? status.syncExtras : null;
    }

    /** Runs a requested sync through the sync adapter service of the provider's authority. */
    private SyncResult sync(Bundle extras) throws Exception {
        PackageManager pm = mApp.getPackageManager();
        // Finds the app's sync adapter service by the standard SyncAdapter action and reads its
        // metadata XML. The loop skips to the first start tag, whose contentAuthority must be the
        // provider's.
        ResolveInfo info = pm.queryIntentServices(new Intent("android.content.SyncAdapter")
                .setPackage(mApp.getPackageName()), PackageManager.GET_META_DATA).get(0);
        XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter");
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(AUTHORITY, xml.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "contentAuthority"));

        // The service class named in the manifest is loaded by reflection, so the test follows
        // whichever class is declared.
        Service service = Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
        // Set by the sync adapter's thread.
        final AtomicReference<SyncResult> result = new AtomicReference<SyncResult>();
        // The adapter's binder is called with the system uid as the calling uid, as a call from
        // the system would carry.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(new ISyncContext.Stub() {
                    public void sendHeartbeat() {
                    }

                    public void onFinished(SyncResult syncResult) {
                        result.set(syncResult);
                    }
                }, AUTHORITY, mHostAccount, extras);
        // onFinished is called from the adapter's thread, so the test idles until the reference is
        // set.
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    private boolean hasUnsyncedEdits() {
        // The account is listed under the unsynchronized URI while it has edits that have not been
        // uploaded.
        return ReaderContract.Accounts.query(mApp.getContentResolver(),
                ReaderContract.Accounts.unsynchronizedUri()).contains(mAccount);
    }

    private long firstItemId(String streamId) {
        Cursor cursor = mApp.getContentResolver().query(
                ReaderContract.Items.streamUri(mAccount, streamId, false, "newest"),
                new String[] { "id" }, null, null, null);
        try {
            // Returns -1 when the stream has no items, and otherwise the id of the first row in
            // newest order.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void connectionUploadsAnEditMadeOffline() throws Exception {
        signInWithSyncOn("uploader@example.com");
        String url = StandIn.serve("sync.xml", feed("Daily", "Story"));
        mApp.getContentResolver().insert(ReaderContract.Subscriptions.quickAddUri(mAccount, url),
                new ContentValues());
        // quickAddUri subscribes the account to the served feed. The first item of that feed's
        // stream is the one starred below.
        long itemId = firstItemId("feed/" + url);

        // Starred while no sync runs: the edit waits in the queue.
        ContentValues starred = new ContentValues();
        starred.put("starred", true);
        assertEquals(1, mApp.getContentResolver().update(
                ReaderContract.Items.itemUri(mAccount, itemId), starred, null, null));
        assertTrue(hasUnsyncedEdits());

        // The queued edit makes the connection ask for an upload sync. Running that sync must
        // leave no unsynced edits and put the item first in the starred stream.
        Bundle extras = connect();
        assertTrue(extras.getBoolean("upload"));
        assertFalse(sync(extras).hasError());

        assertFalse(hasUnsyncedEdits());
        assertEquals(itemId, firstItemId(ReaderStream.CATEGORY_STARRED));
    }

    @Test
    public void fullSyncWhenAllowedRunsOnceADayAndStartsTheCleanup() throws Exception {
        signInWithSyncOn("daily@example.com");
        // With background data allowed and no earlier sync, the connection asks for a full sync
        // rather than an upload.
        shadowOf((ConnectivityManager) mApp.getSystemService(ConnectivityManager.class))
                .setBackgroundDataSetting(true);

        Bundle extras = connect();
        assertFalse(extras.getBoolean("upload"));
        assertFalse(sync(extras).hasError());
        // A finished full sync must have started ReaderCleanupService.
        assertEquals(ReaderCleanupService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // Synced just now, with nothing queued: the next connection asks for nothing.
        assertNull(connect());
    }
}

/*
 * Helper shared by the reading tests. It sets up a fresh user on an empty service, subscribes them
 * to served feeds, opens the stream and item screens and reads their rows. ShadowContentResolver
 * only records sync requests for the account and authority. Tests therefore call
 * runRequestedUpload, which waits for a request and then runs ReaderContract.Accounts.sync itself.
 * subscribe and markRead clear the recorded requests afterwards, so a later runRequestedUpload
 * sees only requests made by the screen under test. serviceTitles and unreadCount read through
 * refresh URIs, which ask the provider for the service's state.
 */
package com.google.android.apps.reader.app;

import static com.google.android.apps.reader.Screens.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.SignIn;
import com.google.android.apps.reader.provider.ReaderContract;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * What the reading tests share: a signed-in user subscribed to served feeds, the stream screen
 * on a stream, and the host's side of the main looper and of sync requests.
 */
final class Reading {

    /**
     * The recorded sync status is keyed by this authority. A different value would find no
     * requests.
     */
    private static final String AUTHORITY = "com.google.android.apps.reader";

    final Context mContext;

    /**
     * The app's Account type, holding the name and type of the platform account that sign-in
     * returns.
     */
    final Account mAccount;

    /**
     * Starts from an empty service with the user signed in. Each test needs its own user: the app
     * keeps an account's preferences for the life of the process, which the tests share.
     */
    Reading(Context context, String user) {
        StandIn.reset();
        mContext = context;
        android.accounts.Account account = SignIn.signIn(context, user);
        mAccount = new Account(account.name, account.type);
    }

    /** Serves a feed and subscribes the user to it; returns its stream id. */
    String subscribe(String path, String feed) {
        String url = StandIn.serve(path, feed);
        // ContentResolver.insert gives null when nothing was inserted, so a failed subscription
        // fails the test here.
        assertTrue(mContext.getContentResolver().insert(
                ReaderContract.Subscriptions.quickAddUri(mAccount, url), new ContentValues())
                != null);
        // Clears any sync the subscription requested, so it can't satisfy a later
        // runRequestedUpload.
        clearSyncRequests();
        return "feed/" + url;
    }

    Uri stream(String streamId, boolean excludeRead) {
        return ReaderContract.Items.streamUri(mAccount, streamId, excludeRead, "newest");
    }

    /**
     * Marks an item of a stream read on the service, as another device of the user would.
     */
    void markRead(String streamId, String title) {
        ContentResolver resolver = mContext.getContentResolver();
        // Finds the item by exact title in the full stream, read or not. A missing title fails at
        // moveToFirst.
        Cursor cursor = resolver.query(stream(streamId, false), new String[] { "id", "title" },
                "title = ?", new String[] { title }, null);
        try {
            assertTrue(cursor.moveToFirst());
            ContentValues values = new ContentValues();
            values.put("read", true);
            resolver.update(ReaderContract.Items.itemUri(mAccount, cursor.getLong(0)), values,
                    null, null);
        } finally {
            cursor.close();
        }
        // The update marks the item read through the provider. The upload sync then sends the
        // change to the service, so later refreshed reads see it as read.
        Bundle upload = new Bundle();
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        assertTrue(ReaderContract.Accounts.sync(resolver, mAccount, upload));
        clearSyncRequests();
    }

    /** Opens the stream screen with the intent, as the manifest starts it. */
    static StreamActivity open(Intent intent) {
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class, intent).setup()
                .get();
        // Loading is asynchronous, so this waits until the list shows at least one titled row.
        idleUntil(() -> !titles(activity).isEmpty());
        return activity;
    }

    /**
     * Taps a row of the stream screen and starts the item screen with what it sent.
     */
    static ActivityController<ItemActivity> openItem(StreamActivity stream, int position) {
        ListView list = list(stream);
        // Without a layout the ListView has no child views, and getChildAt would return null. Only
        // positions that are laid out can be tapped.
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        // The stream screen starts the item screen for a result. That same intent is used to build
        // a real ItemActivity.
        Intent intent = shadowOf(stream).getNextStartedActivityForResult().intent;
        ActivityController<ItemActivity> item = Robolectric.buildActivity(ItemActivity.class,
                intent).setup();
        // The item screen sets its result intent once it has its item, so a non-null title marks
        // it as ready.
        idleUntil(() -> title(item.get()) != null);
        return item;
    }

    /** The title of the item the item screen shows, as it reports it to the stream screen. */
    static String title(ItemActivity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        // No result intent yet means the item has not loaded, so the waiting caller keeps idling.
        if (result == null) {
            return null;
        }
        Cursor cursor = activity.getContentResolver().query(result.getData(),
                new String[] { "title" }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The titles of the stream screen's rows, as they are now. */
    static List<String> titles(Activity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Only cursor rows count. Column 3 of each is taken as the title.
            if (row instanceof Cursor) {
                titles.add(((Cursor) row).getString(3));
            }
        }
        return titles;
    }

    private ShadowContentResolver.Status syncStatus() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(
                new android.accounts.Account(mAccount.name, mAccount.type), AUTHORITY, true);
        return status;
    }

    /** Forgets the sync requests made so far. */
    private void clearSyncRequests() {
        // Resetting the counter is enough, because runRequestedUpload checks only the count and
        // the extras.
        syncStatus().syncRequests = 0;
    }

    /**
     * Does what the sync framework does with the upload the app asks for (waiting for the
     * request): runs the provider's sync for the account, as the sync adapter does.
     */
    void runRequestedUpload() {
        // Waits for the app's asynchronous request, then requires it to be an upload.
        idleUntil(() -> syncStatus().syncRequests > 0);
        ShadowContentResolver.Status status = syncStatus();
        assertTrue(status.syncRequests > 0);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD));
        // Cleared before syncing, so the next call waits for a fresh request.
        clearSyncRequests();
        // Runs the sync with a copy of the requested extras, so it runs just as the app asked.
        assertTrue(ReaderContract.Accounts.sync(mContext.getContentResolver(), mAccount,
                new Bundle(status.syncExtras)));
    }

    /** The titles of a stream's items on the service, as the provider's refresh reads them. */
    List<String> serviceTitles(String streamId) {
        Uri uri = ReaderContract.refresh(stream(streamId, false));
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] { "title" }, null,
                null, null);
        try {
            List<String> titles = new ArrayList<String>();
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
            return titles;
        } finally {
            cursor.close();
        }
    }

    /** The service's unread count of a stream, as a refresh through the provider reads it. */
    int unreadCount(String streamId) {
        Uri uri = ReaderContract.refresh(ReaderContract.UnreadCounts.itemUri(mAccount, streamId));
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] { "unread_count" },
                null, null, null);
        try {
            // A stream without an unread-count row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}

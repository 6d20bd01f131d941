/*
 * Keeps two wall-clock times per account name, the last full sync and the last cleanup, in a
 * private SharedPreferences file. The sync adapter and the cleanup code use it to decide whether
 * work is due.
 */
package com.google.android.apps.reader.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.accounts.Account;

/**
 * Times of the background work done for each account, kept in private preferences.
 */
final class ReaderTimestamps {

    private static final String NAME = "timestamps";

    private static final String KEY_CLEANUP = "cleanup:";
    /**
     * Keys are these prefixes followed by the account name, for example "sync:" plus the name.
     */
    private static final String KEY_SYNC = "sync:";

    /** A full sync, and a cleanup, is overdue once the last one is older than a day. */
    private static final long SYNC_INTERVAL = 24 * 60 * 60 * 1000L;

    private ReaderTimestamps() {
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so the new time is on disk before this returns.
     */
    static void updateCleanupTimestamp(Context context, Account account) {
        get(context).edit()
                .putLong(KEY_CLEANUP + account.name, System.currentTimeMillis())
                .commit();
    }

    static void updateSyncTimestamp(Context context, Account account) {
        get(context).edit()
                .putLong(KEY_SYNC + account.name, System.currentTimeMillis())
                .commit();
    }

    /**
     * True if the account was never synced or its last sync is older than a day.
     */
    static boolean isSyncOverdue(Context context, Account account) {
        // Suppose the last sync was 25 hours ago: 90,000,000 ms is more than 86,400,000, so the
        // sync is overdue. If the clock is set back before the stored time, the difference is
        // negative, so the sync is not overdue.
        long synced = get(context).getLong(KEY_SYNC + account.name, 0);
        return System.currentTimeMillis() - synced > SYNC_INTERVAL;
    }

    /**
     * True if the account was never cleaned up or its last cleanup is older than a day.
     */
    static boolean isCleanupOverdue(Context context, Account account) {
        // The rule is the same as for syncs. A missing key reads as 0, so the difference is the
        // whole current time and the cleanup counts as overdue.
        long cleaned = get(context).getLong(KEY_CLEANUP + account.name, 0);
        return System.currentTimeMillis() - cleaned > SYNC_INTERVAL;
    }
}

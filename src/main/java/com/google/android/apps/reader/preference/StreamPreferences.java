/*
 * Reads and writes per-stream settings for an account: the ranking, whether the stream is
 * expanded, and a subscription ordering. getSharedPreferences caches one ProviderPreferences per
 * stream content Uri, and every getter and setter works on such a store with fixed keys. Setters
 * commit synchronously and return whether the write succeeded.
 */
package com.google.android.apps.reader.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility code for working with stream-specific preferences.
 */
public final class StreamPreferences {

    /**
     * For looking up Preferences instances for a given Account and stream. Used by
     * getSharedPreferences() to ensure only one instance is created per Account and stream.
     */
    private static final Map<Uri, SharedPreferences> sPreferences = newMap();

    /**
     * The same keys are used in every stream's store, since each stream has its own Uri and
     * therefore its own preferences.
     */
    private static final String IS_EXPANDED = "is-expanded";
    private static final String RANKING = "ranking";
    private static final String SUBSCRIPTION_ORDERING = "subscription-ordering";

    private static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    public static SharedPreferences getSharedPreferences(
            Context ctx, Account account, String streamId) {
        // Synchronized so two first calls for the same stream cannot create two instances; entries
        // are never removed from the map.
        synchronized (sPreferences) {
            Uri uri = ReaderContract.Preferences.streamContentUri(account, streamId);
            SharedPreferences prefs = sPreferences.get(uri);
            if (prefs == null) {
                ContentResolver resolver = ctx.getApplicationContext().getContentResolver();
                prefs = new ProviderPreferences(resolver, uri);
                sPreferences.put(uri, prefs);
            }
            return prefs;
        }
    }

    /**
     * Popular and splice streams default to "auto", all others to "newest"; the default applies
     * only while no ranking has been stored for the stream.
     */
    private static String getDefaultRanking(String streamId) {
        return ReaderStream.isPopular(streamId) || ReaderStream.isSplice(streamId) ? "auto"
                : "newest";
    }

    public static String getRanking(Context ctx, Account account, String streamId) {
        SharedPreferences prefs = getSharedPreferences(ctx, account, streamId);
        return getRanking(prefs, streamId);
    }

    public static String getRanking(SharedPreferences prefs, String streamId) {
        return prefs.getString(RANKING, getDefaultRanking(streamId));
    }

    public static boolean isExpanded(SharedPreferences prefs) {
        return prefs.getBoolean(IS_EXPANDED, false);
    }

    public static String getSubscriptionOrdering(SharedPreferences prefs) {
        // Null when no ordering has been stored for this stream.
        return prefs.getString(SUBSCRIPTION_ORDERING, null);
    }

    /**
     * Fetches the stream's cached store, so later reads through getSharedPreferences see the same
     * instance that was written; no setter for subscription ordering exists in this class.
     */
    public static boolean setRanking(Context ctx, Account account, String streamId, String val) {
        SharedPreferences prefs = getSharedPreferences(ctx, account, streamId);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(RANKING, val);
        return edit.commit();
    }

    public static boolean setExpanded(Context ctx, Account account, String streamId, boolean val) {
        SharedPreferences prefs = getSharedPreferences(ctx, account, streamId);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(IS_EXPANDED, val);
        return edit.commit();
    }

}

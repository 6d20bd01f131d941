/*
 * Reads and writes a fixed set of per-account boolean reader settings through typed getters and
 * setters. setAccount looks up the account's preferences through ReaderPreference and hands them
 * to the superclass, which keeps this fragment registered for changes only while it is resumed.
 * Every getter goes through getBoolean and every setter through putBoolean, and these two decide
 * what happens when no account is selected: reads fall back to the preference's default value, and
 * writes change nothing and report false.
 */
package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.preference.ReaderPreference;

public final class ReaderPreferencesFragment extends PreferenceListenerFragment {

    private static final String TAG = "ReaderPreferencesFragment";

    /** Selects the account that this fragment operates on.
     * @param account the account, may be null. */
    public void setAccount(Account account) {
        if (account != null) {
            // The host activity is the context for the lookup, so this path expects the fragment
            // to be attached.
            final Context context = getActivity();
            final SharedPreferences prefs = ReaderPreference.getSharedPreferences(context, account);
            // The superclass drops the listener from any previous account's preferences before
            // switching, so change callbacks only ever come from the current account.
            setSharedPreferences(prefs);
        } else {
            // With no preferences held, later reads return defaults and writes are ignored until
            // another account is set.
            clear();
        }
    }

    /**
     * A call made before any account is chosen still gets a usable value: it logs a warning and
     * returns the default that ReaderPreference defines for that key.
     */
    private boolean getBoolean(ReaderPreference pref) {
        boolean value;
        final SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            value = pref.getBoolean(prefs);
        } else {
            Log.w(TAG, "No account selected");
            value = pref.getDefaultValueAsBoolean();
        }
        return value;
    }

    /**
     * Returns whatever ReaderPreference.putBoolean reports for the write; without preferences
     * nothing is stored and the result stays false.
     */
    private boolean putBoolean(ReaderPreference pref, boolean value) {
        boolean updated = false;
        final SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            updated = pref.putBoolean(prefs, value);
        } else {
            Log.w(TAG, "No account selected");
        }
        return updated;
    }

    public boolean getShowAllSubscriptions() {
        return getBoolean(ReaderPreference.SHOW_ALL_SUBSCRIPTIONS);
    }

    public boolean getShowSubscriptionsUnreadCounts() {
        return getBoolean(ReaderPreference.SHOW_SUBSCRIPTIONS_UNREAD_COUNTS);
    }

    public boolean getShowFriendsUnreadCounts() {
        return getBoolean(ReaderPreference.SHOW_FRIENDS_UNREAD_COUNTS);
    }

    public boolean getSubscriptionFaviconsEnabled() {
        return getBoolean(ReaderPreference.SUBSCRIPTION_FAVICONS_ENABLED);
    }

    public boolean getSortSubscriptionsAlpha() {
        return getBoolean(ReaderPreference.SORT_SUBSCRIPTIONS_ALPHA);
    }

    public boolean getShowAllFriends() {
        return getBoolean(ReaderPreference.SHOW_ALL_FRIENDS);
    }

    public boolean getSortFriendsAlpha() {
        return getBoolean(ReaderPreference.SORT_FRIENDS_ALPHA);
    }

    public boolean getConfirmMarkAsRead() {
        return getBoolean(ReaderPreference.CONFIRM_MARK_AS_READ);
    }

    /**
     * Each setter returns the flag from putBoolean, so callers can tell when the value was not
     * stored, for example because no account was selected.
     */
    public boolean setShowAllSubscriptions(boolean showAll) {
        return putBoolean(ReaderPreference.SHOW_ALL_SUBSCRIPTIONS, showAll);
    }

    public boolean setShowSubscriptionsUnreadCounts(boolean value) {
        return putBoolean(ReaderPreference.SHOW_SUBSCRIPTIONS_UNREAD_COUNTS, value);
    }

    public boolean setSortSubscriptionsAlpha(boolean value) {
        return putBoolean(ReaderPreference.SORT_SUBSCRIPTIONS_ALPHA, value);
    }

    public boolean setSubscriptionFaviconsEnabled(boolean value) {
        return putBoolean(ReaderPreference.SUBSCRIPTION_FAVICONS_ENABLED, value);
    }

    public boolean setReadItemsVisiblePreference(boolean readItemsVisible) {
        return putBoolean(ReaderPreference.READ_ITEMS_VISIBLE, readItemsVisible);
    }

    public boolean setShowAllFriends(boolean value) {
        return putBoolean(ReaderPreference.SHOW_ALL_FRIENDS, value);
    }

    public boolean setShowFriendsUnreadCounts(boolean value) {
        return putBoolean(ReaderPreference.SHOW_FRIENDS_UNREAD_COUNTS, value);
    }

    public boolean setSortFriendsAlpha(boolean value) {
        return putBoolean(ReaderPreference.SORT_FRIENDS_ALPHA, value);
    }

}

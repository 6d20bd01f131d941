/*
 * Keeps the stream ids found in a subscriptions cursor in a set. Callers can then ask whether one
 * stream, or every stream of a bundle, is already subscribed without walking the cursor.
 * createLoader builds the loader whose cursors should be passed to swapCursor, and each swapCursor
 * call rebuilds the set and notifies the observers. getAccount reads the account from the held
 * cursor's extras.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.google.android.accounts.Account;
import com.google.feedreader.rpc.Storage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stream ids of an account's subscriptions, read from a subscriptions cursor, so that screens
 * can tell which feeds are already subscribed. Observers hear of every new cursor. The cursor
 * belongs to its loader and is never closed here.
 */
public class SubscriptionsQuery {

    /**
     * A single column, which swapCursor reads as index 0.
     */
    private static final String[] PROJECTION = {
        "id",
    };

    private final Context mContext;
    private final DataSetObservable mObservable = new DataSetObservable();
    private final Set<String> mStreamIds = new HashSet<String>();
    private Cursor mCursor;

    public SubscriptionsQuery(Context context) {
        mContext = context;
    }

    public Loader<Cursor> createLoader(Uri uri) {
        return new CursorLoader(mContext, uri, PROJECTION, null, null, null);
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        // Cleared first so ids from an earlier cursor never linger, including when the new cursor
        // is null.
        mStreamIds.clear();
        if (cursor != null) {
            // Starts at row 0 whatever the cursor's current position, and stops when
            // moveToPosition reports a row past the end. Duplicate ids collapse into one set
            // entry.
            for (int i = 0; cursor.moveToPosition(i); i++) {
                mStreamIds.add(cursor.getString(0));
            }
            mObservable.notifyChanged();
        } else {
            // While the set is empty, contains answers false for every stream until the next
            // cursor arrives.
            mObservable.notifyInvalidated();
        }
    }

    /**
     * Returns the account of the loaded cursor, or null before one is loaded.
     */
    public Account getAccount() {
        // With no cursor, the empty bundle gives null for both keys, so the result is null.
        Bundle extras = mCursor != null ? mCursor.getExtras() : Bundle.EMPTY;
        String name = extras.getString("com.google.reader.cursor.extra.ACCOUNT_NAME");
        String type = extras.getString("com.google.reader.cursor.extra.ACCOUNT_TYPE");
        // Both extras are needed; a name without a type, or a type without a name, also gives
        // null.
        return (name != null && type != null) ? new Account(name, type) : null;
    }

    public boolean contains(String streamId) {
        return mStreamIds.contains(streamId);
    }

    /**
     * Returns true for an empty list. Otherwise it stops at the first missing id: with ids {a, b}
     * and subscriptions a, c, d, it returns false at c without looking at d.
     */
    public boolean containsAll(
            List<Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription> subscriptions) {
        for (Storage.SubscriptionBundles.LocaleGroup.Bundle.Data.Subscription subscription
                : subscriptions) {
            if (!contains(subscription.getStreamId())) {
                return false;
            }
        }
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}

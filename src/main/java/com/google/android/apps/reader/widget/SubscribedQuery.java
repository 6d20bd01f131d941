/*
 * Tracks whether an account subscribes to one stream, through a cursor loader on that stream's
 * subscription URI. createLoader has to come first, because it records the URI from which the
 * account and the stream id are later read back. Loaded cursors arrive through swapCursor, which
 * tells the registered observers of each change; isSubscribed and hasError then read the cursor it
 * holds. subscribe inserts a subscription row for the recorded stream on a background handler and
 * leaves the held cursor untouched.
 */
package com.google.android.apps.reader.widget;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

/**
 * Whether the account subscribes to one stream: the rows of a subscription URI
 * (<code>subscriptions/&lt;stream id&gt;</code>), which are none while it is not subscribed.
 * Observers hear of each new cursor; {@link #subscribe(String)} adds the subscription.
 */
public class SubscribedQuery {

    private static final String TAG = "SubscribedQuery";

    /**
     * isSubscribed only counts rows, so the two id columns are enough.
     */
    private static final String[] PROJECTION = {
            "_id", "id"
    };

    private final Context mContext;

    private final DataSetObservable mObservable = new DataSetObservable();

    private Uri mUri;

    private Cursor mCursor;

    public SubscribedQuery(Context context) {
        mContext = context;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public Loader<Cursor> createLoader(Uri uri) {
        // Recorded so that getAccount, getStreamId and subscribe use the URI of the last loader
        // made. Before the first call they yield null, and subscribe only logs.
        mUri = uri;
        return new CursorLoader(mContext, uri, PROJECTION, null, null, null);
    }

    /**
     * Takes the loaded cursor, or null while loading; the loader keeps owning it.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        if (cursor != null) {
            mObservable.notifyChanged();
        } else {
            // A null cursor means there is nothing to read, so observers are told the data is
            // invalid rather than changed.
            mObservable.notifyInvalidated();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public boolean hasError() {
        // The error travels as a key in the cursor's extras, apart from the rows, so an error
        // cursor can also be empty. When there is no cursor, there is no error.
        return mCursor != null
                && mCursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR");
    }

    public boolean isSubscribed() {
        // Having no cursor and having an empty cursor both read as not subscribed; getCursor is
        // the way to tell loading apart.
        return mCursor != null && mCursor.getCount() > 0;
    }

    public Account getAccount() {
        // Taken from the recorded URI and not from the cursor, so it is known before the first
        // cursor arrives.
        return mUri != null ? ReaderContract.Accounts.getAccount(mUri) : null;
    }

    public String getStreamId() {
        // For a URI ending in subscriptions/<stream id>, the last segment is the stream id, and
        // Uri returns it decoded.
        return mUri != null ? mUri.getLastPathSegment() : null;
    }

    /**
     * Subscribes the account to the stream under the given title, in the background. The new
     * subscription reaches the observers with the next cursor.
     */
    public void subscribe(String title) {
        Account account = getAccount();
        // Without an account nothing is inserted, and the caller gets no signal beyond the log
        // line.
        if (account == null) {
            Log.e(TAG, "Cannot subscribe without a stream");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", getStreamId());
        values.put("title", title);
        // The empty subclass runs the insert off the calling thread and ignores its completion;
        // token 0 and the null cookie are not used. Because it is a Handler, it must be created on
        // a thread that has a Looper.
        new AsyncQueryHandler(mContext.getContentResolver()) {
        }.startInsert(0, null, ReaderContract.Subscriptions.contentUri(account), values);
    }
}

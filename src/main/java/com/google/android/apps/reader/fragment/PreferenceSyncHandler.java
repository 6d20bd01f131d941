package com.google.android.apps.reader.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

/**
 * Synchronizes an account's preferences once and delivers whether that succeeded. The provider's
 * sync insert runs on the worker thread of an {@link AsyncQueryHandler}.
 */
final class PreferenceSyncHandler extends Loader<Boolean> {

    private static final String TAG = "PreferenceSyncHandler";
    private static final int TOKEN_PREFERENCES = 1;

    private final AsyncQueryHandler mHandler;
    private final Account mAccount;

    /** Set once the sync was started, so a loader that is started again does not repeat it. */
    private boolean mStarted;

    /** The result of the finished sync; null until it finishes. */
    private Boolean mSynchronized;

    public PreferenceSyncHandler(Context context, ContentResolver cr, Account account) {
        super(context);
        mAccount = account;
        mHandler = new AsyncQueryHandler(cr) {
            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                PreferenceSyncHandler.this.onInsertComplete(token, cookie, uri);
            }
        };
    }

    /**
     * The account is passed as the cookie so the completion can log which account it was for.
     */
    private void startPreferenceSync() {
        Account cookie = mAccount;
        Uri uri = ReaderContract.Accounts.syncUri(mAccount);
        ContentValues values = new ContentValues();
        values.put("preferences", true);
        mHandler.startInsert(TOKEN_PREFERENCES, cookie, uri, values);
    }

    @Override
    protected void onStartLoading() {
        if (mSynchronized != null) {
            deliverResult(mSynchronized);
        } else if (!mStarted) {
            mStarted = true;
            startPreferenceSync();
        }
    }

    private void onInsertComplete(int token, Object cookie, Uri uri) {
        switch (token) {
            case TOKEN_PREFERENCES:
                if (uri != null) {
                    Log.d(TAG, "Preferences updated for account " + cookie);
                } else {
                    Log.d(TAG, "Preferences could not be updated for account " + cookie);
                }
                // The provider returns null when the sync failed.
                mSynchronized = Boolean.valueOf(uri != null);
                if (isStarted()) {
                    deliverResult(mSynchronized);
                }
                break;
        }
    }

}

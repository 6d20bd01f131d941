package com.google.android.apps.reader.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

final class PreferenceSyncHandler extends AsyncQueryHandler {

    private static final String TAG = "PreferenceSyncHandler";
    private static final int TOKEN_PREFERENCES = 1;

    private static final String STATE_ACCOUNT = "prefsync:account";
    private static final String STATE_SYNCHRONIZED = "prefsync:synchronized";

    private Account mAccount;
    private boolean mSynchronized;
    private boolean mVisible;

    public PreferenceSyncHandler(ContentResolver cr) {
        super(cr);
    }

    /**
     * The account is passed as the cookie so the completion can tell whether the account changed
     * while the insert was running.
     */
    private void startPreferenceSync() {
        Account cookie = mAccount;
        Uri uri = ReaderContract.Accounts.syncUri(mAccount);
        ContentValues values = new ContentValues();
        values.put("preferences", true);
        startInsert(TOKEN_PREFERENCES, cookie, uri, values);
    }

    public void clear() {
        mAccount = null;
        // Marked as synchronized so that onResume starts no sync while no account is set.
        mSynchronized = true;
    }

    public void changeAccount(Account account) {
        mAccount = account;
        mSynchronized = false;
        // While hidden, the sync waits for the next onResume.
        if (mVisible) startPreferenceSync();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_ACCOUNT, mAccount);
        outState.putBoolean(STATE_SYNCHRONIZED, mSynchronized);
    }

    public void onRestoreInstanceState(Bundle state) {
        mAccount = state.getParcelable(STATE_ACCOUNT);
        mSynchronized = state.getBoolean(STATE_SYNCHRONIZED);
    }

    public void onResume() {
        mVisible = true;
        if (mAccount != null && !mSynchronized) {
            startPreferenceSync();
        }
    }

    public void onStop() {
        mVisible = false;
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        switch (token) {
            case TOKEN_PREFERENCES:
                if (uri != null) {
                    Log.d(TAG, "Preferences updated for account " + cookie);
                    // A result for an account that has since been replaced or cleared leaves the
                    // flag unset.
                    if (cookie.equals(mAccount)) {
                        mSynchronized = true;
                    }
                } else {
                    // The flag stays false, so the next onResume tries again.
                    Log.d(TAG, "Preferences could not be updated for account " + cookie);
                }
                break;
        }
    }

}

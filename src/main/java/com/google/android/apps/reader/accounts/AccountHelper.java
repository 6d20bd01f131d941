/*
 * Wraps the account manager in a single-request-at-a-time helper bound to one Activity, for
 * listing accounts, fetching or invalidating auth tokens and adding an account. Each public
 * request first calls checkReady, stores its pending future in mFuture and tags its inner callback
 * with a fresh token from newToken. When the account manager calls back, the inner callback passes
 * through getResult. That clears the busy state, records any failure in mException and drops
 * results that were cancelled or superseded. Only then does it forward to the caller's Callback.
 * Because of this, a new request may only start once the previous one has finished or been
 * cancelled.
 */
package com.google.android.apps.reader.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.accounts.AccountManager;
import com.google.android.accounts.AccountManagerCallback;
import com.google.android.accounts.AccountManagerFuture;
import com.google.android.accounts.AuthenticatorException;
import com.google.android.accounts.OperationCanceledException;

import java.io.IOException;

public class AccountHelper {

    private static final String TAG = "AccountHelper";

    private static final String AUTH_TOKEN_TYPE = "reader";

    private static final String ACCOUNT_TYPE = "com.google";

    private final Activity mActivity;

    private final AccountManager mManager;

    /**
     * Non-null exactly while a request is pending; isLoading and checkReady read it as the busy
     * flag, and cancel() clears it.
     */
    private AccountManagerFuture<?> mFuture;

    /**
     * Token of the most recently started request; a callback whose token no longer matches belongs
     * to a superseded request.
     */
    private int mToken;

    /**
     * Failure from the last completed request, or null if it succeeded; reset at the start of each
     * result delivery.
     */
    private Exception mException;

    /**
     * Returns null when the result carries no account name; a missing account type falls back to
     * "com.google".
     */
    public static Account readAccountFromActivityResult(Intent data) {
        final String accountName = data.getStringExtra("authAccount");
        if (accountName != null) {
            final String accountType = data.getStringExtra("accountType");
            return new Account(accountName, accountType != null ? accountType : ACCOUNT_TYPE);
        }
        return null;
    }

    /**
     * Strips FLAG_ACTIVITY_NEW_TASK, since an activity launched in a new task cannot return its
     * result to startActivityForResult.
     */
    private static void clearNewTaskFlag(Intent intent) {
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Does nothing when the bundle holds no "intent" parcelable.
     */
    private static void clearNewTaskFlag(Bundle result) {
        final Intent intent = result.getParcelable("intent");
        if (intent != null) {
            clearNewTaskFlag(intent);
        }
    }

    public AccountHelper(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Context required");
        }

        mActivity = activity;

        mManager = AccountManager.get(mActivity);
    }

    /**
     * Passes false, so a running operation is not interrupted. Clearing mFuture is what makes a
     * late callback see the request as cancelled in getResult.
     */
    public void cancel() {
        if (mFuture != null) {
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    private void checkReady() {
        if (mFuture != null) {
            throw new IllegalStateException("Another request is already in progress");
        }
    }

    /**
     * Pre-increment, so the first request gets token 1.
     */
    private int newToken() {
        return ++mToken;
    }

    private AccountManagerFuture<Account[]> getAccounts(AccountManagerCallback<Account[]> callback) {
        // Passing null features matches every account of this type; the null handler is passed
        // through to the account manager unchanged.
        return mManager.getAccountsByTypeAndFeatures(ACCOUNT_TYPE, null, callback, null);
    }

    private AccountManagerFuture<Account[]> getAccountsByFeature(String feature,
                                                                 AccountManagerCallback<Account[]> callback) {
        return mManager.getAccountsByTypeAndFeatures(ACCOUNT_TYPE, new String[] {feature},
                callback, null);
    }

    public void getAllAccounts(Callback callback) {
        checkReady();
        mFuture = getAccounts(new GetAccountsCallback(callback, newToken()));
    }

    /**
     * Runs two feature queries and delivers the union of their accounts through one
     * GetAccountsCallback once both have completed.
     */
    public void getReaderAccounts(Callback callback) {
        checkReady();
        final CompositeAccountManagerFuture future =
                new CompositeAccountManagerFuture(new GetAccountsCallback(callback, newToken()));
        // The composite is also the callback of each query, so it learns when each part finishes.
        future.addFuture(getAccountsByFeature("google", future));
        future.addFuture(getAccountsByFeature("service_reader", future));
        mFuture = future;
    }

    public void getAuthToken(Account account, String authTokenType, Callback callback) {
        checkReady();
        // The false argument means the account manager is not asked to notify the user on failure.
        // The returned bundle may hold an "intent" instead of a token, so its NEW_TASK flag is
        // cleared in GetAuthTokenCallback.
        mFuture = mManager.getAuthToken(account, authTokenType, false,
                new GetAuthTokenCallback(account, authTokenType, callback, newToken()), null);
    }

    public void invalidateAuthToken(Account account, String authTokenType, Callback callback) {
        checkReady();
        // Fetches the current token only so InvalidateAuthTokenCallback can invalidate it; the
        // Callback hears back only on error.
        mFuture = mManager.getAuthToken(account, authTokenType, false,
                new InvalidateAuthTokenCallback(callback, newToken()), null);
    }

    public void addAccount(int requestCode, Callback callback) {
        checkReady();
        // No activity is passed, so the result bundle carries the sign-up "intent", which
        // AddAccountCallback launches itself.
        mFuture = mManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, Bundle.EMPTY,
                null, new AddAccountCallback(requestCode, callback, newToken()), null);
    }

    <T> T getResult(AccountManagerFuture<T> future, Callback callback, int callbackToken) {
        if (future == null) {
            throw new NullPointerException("Future is null");
        }

        // cancel() has already nulled mFuture when a request was cancelled. A token mismatch means
        // a newer request started after this one, for example token 1 arriving when mToken is 2.
        boolean cancelled = mFuture == null;
        boolean aborted = callbackToken != mToken;

        // This is cleared before the result is handed out, so a Callback may start its next
        // request from inside its handler. A superseded callback leaves the newer request's state.
        if (!aborted) {
            mFuture = null;
            mException = null;
        }

        T result = null;

        if (!cancelled && !aborted) {
            try {
                result = future.getResult();
            } catch (OperationCanceledException e) {
                // Do nothing.
            } catch (AuthenticatorException e) {
                Log.e(TAG, "Operation failed", e);
                mException = e;
                callback.onAccountError(e);
            } catch (IOException e) {
                Log.e(TAG, "Operation failed", e);
                mException = e;
                callback.onAccountError(e);
            } catch (RuntimeException e) {
                Log.e(TAG, "Operation failed", e);
                mException = e;
                callback.onAccountError(e);
            }
        }

        return result;
    }

    public boolean isLoading() {
        return mFuture != null;
    }

    public boolean hasException() {
        return mException != null;
    }

    /**
     * Lets callers tell authenticator failures apart from I/O or runtime errors kept in
     * mException.
     */
    public boolean hasAuthenticatorException() {
        return mException instanceof AuthenticatorException;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * Receives results on whatever thread the account manager uses for callbacks; onAccountError
     * replaces the result callback for a failed request.
     */
    public interface Callback {
        public void onGetAccountsResult(Account[] accounts);
        public void onGetAuthTokenResult(Account account, String authTokenType, Bundle result);
        public void onAccountError(Exception exception);
    }

    private class GetAccountsCallback implements AccountManagerCallback<Account[]> {

        private final int mCallbackToken;
        private final Callback mCallback;

        public GetAccountsCallback(Callback callback, int callbackToken) {
            mCallback = callback;
            mCallbackToken = callbackToken;
        }

        @Override
        public void run(AccountManagerFuture<Account[]> future) {
            // A null result means cancelled, superseded or failed; in every one of these cases
            // getResult has already handled reporting.
            Account[] result = getResult(future, mCallback, mCallbackToken);
            if (result != null) {
                mCallback.onGetAccountsResult(result);
            }
        }
    }

    private class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {

        private final int mCallbackToken;
        private final Callback mCallback;
        private final Account mAccount;
        private final String mAuthTokenType;

        public GetAuthTokenCallback(Account account, String authTokenType,
                Callback callback, int callbackToken) {
            mAccount = account;
            mAuthTokenType = authTokenType;
            mCallback = callback;
            mCallbackToken = callbackToken;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Bundle result = getResult(future, mCallback, mCallbackToken);
            if (result != null) {
                // Clears the flag so a caller can start the returned "intent" with
                // startActivityForResult.
                clearNewTaskFlag(result);
                mCallback.onGetAuthTokenResult(mAccount, mAuthTokenType, result);
            }
        }
    }

    private class InvalidateAuthTokenCallback implements AccountManagerCallback<Bundle> {

        private final int mCallbackToken;
        private final Callback mCallback;

        public InvalidateAuthTokenCallback(Callback callback, int callbackToken) {
            mCallback = callback;
            mCallbackToken = callbackToken;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Bundle result = getResult(future, mCallback, mCallbackToken);
            if (result != null) {
                // Invalidates the token just fetched, under the fixed "com.google" type; nothing
                // is delivered to the Callback on success.
                String authToken = result.getString("authtoken");
                mManager.invalidateAuthToken(ACCOUNT_TYPE, authToken);
            }
        }
    }

    private class AddAccountCallback implements AccountManagerCallback<Bundle> {

        private final int mRequestCode;
        private final int mCallbackToken;
        private final Callback mCallback;

        public AddAccountCallback(int requestCode, Callback callback, int callbackToken) {
            mRequestCode = requestCode;
            mCallback = callback;
            mCallbackToken = callbackToken;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Bundle result = getResult(future, mCallback, mCallbackToken);
            if (result != null) {
                Intent intent = result.getParcelable("intent");
                if (intent != null) {
                    clearNewTaskFlag(intent);
                    // The requestCode lets the Activity's onActivityResult recognise this result,
                    // which readAccountFromActivityResult can then parse.
                    mActivity.startActivityForResult(intent, mRequestCode);
                } else {
                    // A missing intent is reported as an error so the caller is not left waiting.
                    mCallback.onAccountError(new NullPointerException("Intent is missing"));
                }
            }
        }
    }
}

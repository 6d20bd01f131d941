// Replaces com.google.android.accounts.AccountManager, an outside library class that can't be
// had here. It hands each call on to the platform's android.accounts.AccountManager, which does
// the work and posts callbacks to the main thread after the call has returned.
package com.google.android.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Lists the accounts of a type and gets their auth tokens, through the platform's account manager.
 */
public class AccountManager {

    private final android.accounts.AccountManager mManager;

    private AccountManager(android.accounts.AccountManager manager) {
        mManager = manager;
    }

    public static AccountManager get(Context context) {
        return new AccountManager(android.accounts.AccountManager.get(context));
    }

    public Account[] getAccountsByType(String type) {
        return Account.fromPlatform(mManager.getAccountsByType(type));
    }

    /**
     * Lists the accounts of a type that have every one of the features (all of them when features
     * is null).
     */
    public AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(String type,
            String[] features, AccountManagerCallback<Account[]> callback, Handler handler) {
        final Future<Account[], android.accounts.Account[]> future =
                new Future<Account[], android.accounts.Account[]>(callback) {
                    @Override
                    Account[] convert(android.accounts.Account[] result) {
                        return Account.fromPlatform(result);
                    }
                };
        return future.start(mManager.getAccountsByTypeAndFeatures(type, features,
                future.platformCallback(), handler));
    }

    /**
     * The result Bundle holds "authtoken", or "intent" when the user must act first.
     */
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        final Future<Bundle, Bundle> future = new Future<Bundle, Bundle>(callback);
        return future.start(mManager.getAuthToken(account.toPlatform(), authTokenType,
                notifyAuthFailure, future.platformCallback(), handler));
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Future<Bundle, Bundle> future = new Future<Bundle, Bundle>(callback);
        return future.start(mManager.addAccount(accountType, authTokenType, requiredFeatures,
                addAccountOptions, activity, future.platformCallback(), handler));
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        mManager.invalidateAuthToken(accountType, authToken);
    }

    /**
     * A platform future seen through this package's types. The same object is returned to the
     * caller and handed to its callback.
     */
    private static class Future<V, P> implements AccountManagerFuture<V> {

        private final AccountManagerCallback<V> mCallback;

        private volatile android.accounts.AccountManagerFuture<P> mFuture;

        Future(AccountManagerCallback<V> callback) {
            mCallback = callback;
        }

        @SuppressWarnings("unchecked")
        V convert(P result) {
            return (V) result;
        }

        Future<V, P> start(android.accounts.AccountManagerFuture<P> future) {
            mFuture = future;
            return this;
        }

        android.accounts.AccountManagerCallback<P> platformCallback() {
            if (mCallback == null) {
                return null;
            }
            return new android.accounts.AccountManagerCallback<P>() {
                @Override
                public void run(android.accounts.AccountManagerFuture<P> future) {
                    mFuture = future;
                    mCallback.run(Future.this);
                }
            };
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return mFuture.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return mFuture.isCancelled();
        }

        @Override
        public boolean isDone() {
            return mFuture.isDone();
        }

        @Override
        public V getResult() throws OperationCanceledException, IOException,
                AuthenticatorException {
            try {
                return convert(mFuture.getResult());
            } catch (android.accounts.OperationCanceledException e) {
                throw new OperationCanceledException(e.getMessage(), e);
            } catch (android.accounts.AuthenticatorException e) {
                throw new AuthenticatorException(e.getMessage(), e);
            }
        }

        @Override
        public V getResult(long timeout, TimeUnit unit) throws OperationCanceledException,
                IOException, AuthenticatorException {
            try {
                return convert(mFuture.getResult(timeout, unit));
            } catch (android.accounts.OperationCanceledException e) {
                throw new OperationCanceledException(e.getMessage(), e);
            } catch (android.accounts.AuthenticatorException e) {
                throw new AuthenticatorException(e.getMessage(), e);
            }
        }
    }
}

/*
 * Merges several account-list futures into one future, and also acts as the callback for each of
 * them. Each time a part completes, run checks whether every part is done or any part is
 * cancelled. The first time that holds, it fires the wrapped callback once with itself. getResult
 * then deduplicates and unions the parts' accounts. Parts must be registered with addFuture; the
 * composite only knows the futures added to it.
 */
package com.google.android.apps.reader.accounts;

import com.google.android.accounts.Account;
import com.google.android.accounts.AccountManagerCallback;
import com.google.android.accounts.AccountManagerFuture;
import com.google.android.accounts.AuthenticatorException;
import com.google.android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/*
 * Very simple implementation of an AccountManagerFuture that combines
 * multiple futures into one.
 */
class CompositeAccountManagerFuture implements AccountManagerCallback<Account[]>,
        AccountManagerFuture<Account[]> {

    /**
     * A set of the registered parts; a duplicate add has no effect.
     */
    private final Collection<AccountManagerFuture<Account[]>> mFutures =
            new HashSet<AccountManagerFuture<Account[]>>(4);

    private final AccountManagerCallback<Account[]> mCallback;
    private boolean mCallbackExecuted;

    CompositeAccountManagerFuture(AccountManagerCallback<Account[]> callback) {
        mCallback = callback;
    }

    @Override
    public boolean cancel(boolean interruptIfRunning) {
        // Every part is asked to cancel, even after one refuses; the result is true only if all
        // accepted.
        boolean result = true;
        for (AccountManagerFuture<Account[]> future : mFutures) {
            result &= future.cancel(interruptIfRunning);
        }
        return result;
    }

    @Override
    public Account[] getResult()
            throws OperationCanceledException, IOException, AuthenticatorException {
        // Blocks on each part in turn, and the first part that throws ends the call. Each Account
        // appears once in the result array even if several parts returned it, in no fixed order.
        Set<Account> accounts = new HashSet<Account>();
        for (AccountManagerFuture<Account[]> future : mFutures) {
            accounts.addAll(Arrays.asList(future.getResult()));
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    @Override
    public Account[] getResult(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCancelled() {
        // With no parts registered this reports not cancelled, while isDone reports done.
        boolean result = false;
        for (AccountManagerFuture<Account[]> future : mFutures) {
            if (future.isCancelled()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean isDone() {
        boolean result = true;
        for (AccountManagerFuture<Account[]> future : mFutures) {
            if (!future.isDone()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void run(AccountManagerFuture<Account[]> future) {
        // mCallbackExecuted ensures the wrapped callback runs only once, even though every later
        // part completion calls run again.
        if (!mCallbackExecuted && (isDone() || isCancelled())) {
            mCallback.run(this);
            mCallbackExecuted = true;
        }
    }

    public void addFuture(AccountManagerFuture<Account[]> future) {
        mFutures.add(future);
    }

}

// Replaces com.google.android.accounts.AccountManagerCallback, an outside library interface that
// can't be had here.
package com.google.android.accounts;

/**
 * Told when an {@link AccountManager} request is done; it runs on the main thread after the
 * request method has returned.
 */
public interface AccountManagerCallback<V> {
    void run(AccountManagerFuture<V> future);
}

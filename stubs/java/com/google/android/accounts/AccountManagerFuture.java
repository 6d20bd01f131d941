// Replaces com.google.android.accounts.AccountManagerFuture, an outside library interface that
// can't be had here.
package com.google.android.accounts;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The pending result of an {@link AccountManager} request.
 */
public interface AccountManagerFuture<V> {

    boolean cancel(boolean mayInterruptIfRunning);

    boolean isCancelled();

    boolean isDone();

    /** Blocks until the result is there; it must not be called on the main thread before then. */
    V getResult() throws OperationCanceledException, IOException, AuthenticatorException;

    V getResult(long timeout, TimeUnit unit)
            throws OperationCanceledException, IOException, AuthenticatorException;
}

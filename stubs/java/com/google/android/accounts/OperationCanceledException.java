// Replaces com.google.android.accounts.OperationCanceledException, an outside library exception
// that can't be had here.
package com.google.android.accounts;

/**
 * The request was cancelled, by the caller or by the user.
 */
public class OperationCanceledException extends Exception {

    public OperationCanceledException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Replaces com.google.android.accounts.AuthenticatorException, an outside library exception that
// can't be had here.
package com.google.android.accounts;

/**
 * The authenticator failed or gave a result that can't be read.
 */
public class AuthenticatorException extends Exception {

    public AuthenticatorException(String message, Throwable cause) {
        super(message, cause);
    }
}

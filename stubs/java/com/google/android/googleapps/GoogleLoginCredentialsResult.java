// Replaces com.google.android.googleapps.GoogleLoginCredentialsResult, an outside library class
// that can't be had here: the sign-in service's answer to a token request.
package com.google.android.googleapps;

import android.content.Intent;

/**
 * An account's token, or an intent that lets the user sign in first (either may be null).
 */
public class GoogleLoginCredentialsResult {

    private final String mAccount;

    private final String mCredentialsString;

    private final Intent mCredentialsIntent;

    public GoogleLoginCredentialsResult(String account, String credentialsString,
            Intent credentialsIntent) {
        mAccount = account;
        mCredentialsString = credentialsString;
        mCredentialsIntent = credentialsIntent;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getCredentialsString() {
        return mCredentialsString;
    }

    public Intent getCredentialsIntent() {
        return mCredentialsIntent;
    }
}

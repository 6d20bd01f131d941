// A plain stand-in for com.google.android.googlelogindist.GoogleLoginServiceBlockingHelper, the
// outside sign-in service's client, which can't be had here. It rebuilds no sign-in: it knows no
// account of its own, and its token for an account is the account's name, which is what the
// stand-in web service takes as the user.
package com.google.android.googlelogindist;

import android.content.Context;

import com.google.android.googleapps.GoogleLoginCredentialsResult;

/**
 * Blocking calls to the sign-in service.
 */
public class GoogleLoginServiceBlockingHelper {

    /**
     * Never throws and ignores context, unlike the real helper, which throws when no sign-in
     * service is installed.
     */
    public GoogleLoginServiceBlockingHelper(Context context)
            throws GoogleLoginServiceNotFoundException {
    }

    /**
     * The token for the account; service is the token type (null for "SID").
     */
    public GoogleLoginCredentialsResult getCredentials(String accountName, String service,
            boolean notifyAuthFailure) {
        return new GoogleLoginCredentialsResult(accountName, accountName, null);
    }

    /**
     * The name of the service's account, or null when it has none (the stand-in never has one).
     */
    public String getAccount(boolean requireGoogle) {
        return null;
    }

    public void close() {
    }

    /**
     * Forgets the token. The stand-in keeps no tokens, so there is nothing to forget.
     */
    public static void invalidateAuthToken(Context context, String authToken)
            throws GoogleLoginServiceNotFoundException {
    }
}

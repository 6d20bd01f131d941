// Replaces com.google.android.accounts.DatabaseAuthenticatorAdapter, an outside library class that
// can't be had here: it serves a DatabaseAuthenticator to the platform as its account
// authenticator (android.accounts.AbstractAccountAuthenticator).
package com.google.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import java.util.Arrays;

/**
 * The platform's calls on an authenticator, answered by a {@link DatabaseAuthenticator}. Its
 * {@link #getIBinder()} is what an authenticator service returns from onBind.
 */
public class DatabaseAuthenticatorAdapter extends AbstractAccountAuthenticator {

    private final DatabaseAuthenticator mAuthenticator;

    public DatabaseAuthenticatorAdapter(DatabaseAuthenticator authenticator) {
        super(authenticator.getContext());
        mAuthenticator = authenticator;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /** Answers with an intent to the authenticator activity, where the user signs in. */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT,
                mAuthenticator.newAuthenticatorIntent(null, accountType, authTokenType));
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
            android.accounts.Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
            android.accounts.Account account, String authTokenType, Bundle options) {
        return mAuthenticator.getAuthToken(Account.fromPlatform(account), authTokenType, options);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return mAuthenticator.getAuthTokenLabel(authTokenType);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
            android.accounts.Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    /** The account has the features if the authenticator lists it for them. */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
            android.accounts.Account account, String[] features) {
        final boolean hasFeatures = Arrays.asList(mAuthenticator.getAccountsByTypeAndFeatures(
                account.type, features)).contains(Account.fromPlatform(account));
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, hasFeatures);
        return result;
    }
}

/*
 * Account authenticator backed by a local accounts database. For the "com.google" type it first
 * asks the Google login service. getAuthToken and getAccountsByTypeAndFeatures each open a
 * blocking helper and close it in a finally block. Both fall back to the database-backed
 * superclass when the type differs, the login service is not installed, or no account is returned.
 * An account obtained from the service is also added to the database with addAccountExplicitly
 * before it is returned.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.accounts.DatabaseAuthenticator;
import com.google.android.apps.reader.R;
import com.google.android.googleapps.GoogleLoginCredentialsResult;
import com.google.android.googlelogindist.GoogleLoginServiceBlockingHelper;
import com.google.android.googlelogindist.GoogleLoginServiceNotFoundException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Authenticator that uses Google Accounts data.
 */
public class GoogleAuthenticator extends DatabaseAuthenticator {
    private static final String DATABASE_NAME = "accounts.db";

    private static final Class<? extends Activity> AUTHENTICATOR_ACTIVITY = Activity.class;

    private Context mContext;

    /**
     * Treats a null array as an empty list, so the contains checks below never see null.
     */
    private static <T> List<T> asList(T[] array) {
        return array != null ? Arrays.asList(array) : Collections.<T> emptyList();
    }

    public GoogleAuthenticator(Context context) {
        super(context, DATABASE_NAME, AUTHENTICATOR_ACTIVITY);
        mContext = context;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return mContext.getString(R.string.app_name);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        super.invalidateAuthToken(accountType, authToken);
        try {
            GoogleLoginServiceBlockingHelper.invalidateAuthToken(mContext, authToken);
        } catch (GoogleLoginServiceNotFoundException e) {
            // Ignored
        }
    }

    @Override
    public Bundle getAuthToken(Account account, String authTokenType, Bundle loginOptions) {
        if ("com.google".equals(account.type)) {
            try {
                final GoogleLoginServiceBlockingHelper helper = new GoogleLoginServiceBlockingHelper(
                        mContext);
                try {
                    // The login service expects no token type for SID
                    final String tokenType = "SID".equals(authTokenType) ? null : authTokenType;

                    final boolean notifyAuthFailure = false;

                    final GoogleLoginCredentialsResult result = helper.getCredentials(account.name,
                            tokenType, notifyAuthFailure);

                    // The keys match the AccountManager bundle keys for account name, account
                    // type, auth token and intent. The token and credentials intent are stored
                    // exactly as returned, so the caller decides between using a token and
                    // launching an intent.
                    final Bundle bundle = new Bundle();
                    bundle.putString("authAccount", result.getAccount());
                    bundle.putString("accountType", "com.google");
                    bundle.putString("authtoken", result.getCredentialsString());
                    bundle.putParcelable("intent", result.getCredentialsIntent());
                    return bundle;
                } finally {
                    helper.close();
                }
            } catch (GoogleLoginServiceNotFoundException e) {
                // Ignored, fall through to super
            }
        }
        return super.getAuthToken(account, authTokenType, loginOptions);
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        return super.getAccountsByType(accountType);
    }

    @Override
    public Account[] getAccountsByTypeAndFeatures(String type, String[] features) {
        if ("com.google".equals(type)) {
            try {
                final GoogleLoginServiceBlockingHelper helper = new GoogleLoginServiceBlockingHelper(
                        mContext);
                try {
                    final List<String> featureList = asList(features);
                    // Notification is requested only when the features include "google" or
                    // "reader". A null feature array requests none.
                    final boolean notify = featureList.contains("google")
                            || featureList.contains("reader");
                    final String accountName = helper.getAccount(notify);
                    // With no account name the helper is still closed by finally, and the lookup
                    // falls through to the superclass.
                    if (accountName != null) {
                        final Account account = new Account(accountName, "com.google");
                        final String password = null;
                        final Bundle userdata = null;
                        // Stores the account with no password and no user data before returning it
                        // as the only result.
                        addAccountExplicitly(account, password, userdata);
                        return new Account[] {
                            account
                        };
                    }
                } finally {
                    helper.close();
                }
            } catch (GoogleLoginServiceNotFoundException e) {
                // Ignored, fall through to super
            }
        }
        return super.getAccountsByTypeAndFeatures(type, features);
    }
}

// Replaces com.google.android.accounts.DatabaseAuthenticator, an outside library class that can't
// be had here: an authenticator that keeps its accounts and auth tokens in a SQLite database.
package com.google.android.accounts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps accounts and their auth tokens in the SQLite database it is given the name of. When no
 * token is stored, {@link #getAuthToken} answers with an intent to the authenticator activity.
 * {@link DatabaseAuthenticatorAdapter} serves it to the platform.
 */
public abstract class DatabaseAuthenticator {

    private static final int DATABASE_VERSION = 1;

    private final Context mContext;

    private final Class<? extends Activity> mAuthenticatorActivity;

    private final SQLiteOpenHelper mHelper;

    public DatabaseAuthenticator(Context context, String databaseName,
            Class<? extends Activity> authenticatorActivity) {
        mContext = context;
        mAuthenticatorActivity = authenticatorActivity;
        mHelper = new SQLiteOpenHelper(context, databaseName, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE accounts (name TEXT NOT NULL, type TEXT NOT NULL,"
                        + " password TEXT, PRIMARY KEY (name, type))");
                db.execSQL("CREATE TABLE authtokens (account_name TEXT NOT NULL,"
                        + " account_type TEXT NOT NULL, token_type TEXT NOT NULL,"
                        + " token TEXT NOT NULL, PRIMARY KEY (account_name, account_type, token_type))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    Context getContext() {
        return mContext;
    }

    public abstract String getAuthTokenLabel(String authTokenType);

    /**
     * Adds the account unless it is there already; userdata is not kept.
     *
     * @return true if the account was added
     */
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        final ContentValues values = new ContentValues();
        values.put("name", account.name);
        values.put("type", account.type);
        values.put("password", password);
        return mHelper.getWritableDatabase().insertWithOnConflict("accounts", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public Account[] getAccountsByType(String accountType) {
        final List<Account> accounts = new ArrayList<Account>();
        final Cursor c = mHelper.getReadableDatabase().query("accounts", new String[] {"name"},
                "type = ?", new String[] {accountType}, null, null, null);
        try {
            while (c.moveToNext()) {
                accounts.add(new Account(c.getString(0), accountType));
            }
        } finally {
            c.close();
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    /**
     * The database keeps no features, so every account of the type is returned, whatever
     * features are asked for.
     */
    public Account[] getAccountsByTypeAndFeatures(String type, String[] features) {
        return getAccountsByType(type);
    }

    /**
     * Answers with the stored token under "authtoken", or with an intent to the authenticator
     * activity under "intent" when none is stored.
     */
    public Bundle getAuthToken(Account account, String authTokenType, Bundle loginOptions) {
        final Cursor c = mHelper.getReadableDatabase().query("authtokens", new String[] {"token"},
                "account_name = ? AND account_type = ? AND token_type = ?",
                new String[] {account.name, account.type, authTokenType}, null, null, null);
        try {
            final Bundle result = new Bundle();
            if (c.moveToFirst()) {
                result.putString("authAccount", account.name);
                result.putString("accountType", account.type);
                result.putString("authtoken", c.getString(0));
            } else {
                result.putParcelable("intent",
                        newAuthenticatorIntent(account.name, account.type, authTokenType));
            }
            return result;
        } finally {
            c.close();
        }
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        mHelper.getWritableDatabase().delete("authtokens", "account_type = ? AND token = ?",
                new String[] {accountType, authToken});
    }

    /** An intent to the authenticator activity, to sign in to an account (null name: a new one). */
    Intent newAuthenticatorIntent(String accountName, String accountType, String authTokenType) {
        final Intent intent = new Intent(mContext, mAuthenticatorActivity);
        intent.putExtra("authAccount", accountName);
        intent.putExtra("accountType", accountType);
        intent.putExtra("authTokenType", authTokenType);
        return intent;
    }
}

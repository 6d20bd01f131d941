/*
 * Each onBind call creates a new GoogleAuthenticator and returns the binder of a
 * DatabaseAuthenticatorAdapter wrapping it.
 */
package com.google.android.apps.reader.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.accounts.DatabaseAuthenticator;
import com.google.android.accounts.DatabaseAuthenticatorAdapter;

public class GoogleAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        final DatabaseAuthenticator authenticator = new GoogleAuthenticator(this);
        return new DatabaseAuthenticatorAdapter(authenticator).getIBinder();
    }
}

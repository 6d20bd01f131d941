/*
 * Points the inherited preference-listener fragment at the shared preferences stored per account
 * and stream, taken from StreamPreferences, and clears them when the stream id is null.
 */
package com.google.android.apps.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.preference.StreamPreferences;

public final class StreamPreferencesFragment extends PreferenceListenerFragment {

    private SharedPreferences getStreamPreferences(Account account, String streamId) {
        final Context context = getActivity();
        return StreamPreferences.getSharedPreferences(context, account, streamId);
    }

    public void setStream(Account account, String streamId) {
       if (streamId != null) {
           setSharedPreferences(getStreamPreferences(account, streamId));
       } else clear();
    }
}

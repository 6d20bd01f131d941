/*
 * Builds the settings screen from preference XML resources. The view and network categories are
 * always added; the misc category of account checkboxes is added only when both account extras are
 * present. Every change passes through onPreferenceChange. "sync" toggles
 * ConnectivityBroadcastReceiver, account checkboxes are written through ReaderPreference and may
 * be refused, and any other key is accepted.
 */
package com.google.android.apps.reader.app;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.ReaderPreference;

/**
 * Settings of this device and, when started with the "authAccount" and "accountType" extras, of
 * that account. Device settings are kept in the default shared preferences, which
 * LocalPreferences reads. Account settings are kept by the service: they are read from and
 * written to the account's reader preferences. The "sync" setting also turns the receiver that
 * syncs when a network connection comes up on or off.
 */
public class SettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    private static final String KEY_SYNC = "sync";

    /**
     * Each key must exist in preference_category_misc, because onCreate looks up and casts a
     * CheckBoxPreference for every entry.
     */
    private static final ReaderPreference[] ACCOUNT_PREFERENCES = {
            ReaderPreference.CONFIRM_MARK_AS_READ, ReaderPreference.SUBSCRIPTION_FAVICONS_ENABLED
    };

    /**
     * This is null when either account extra is missing, and then no account checkbox is added.
     */
    private Account mAccount;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_category_view);
        addPreferencesFromResource(R.xml.preference_category_network);
        // The sync preference is among the categories added on every launch, so its listener is
        // always set.
        findPreference(KEY_SYNC).setOnPreferenceChangeListener(this);

        String accountName = getIntent().getStringExtra("authAccount");
        String accountType = getIntent().getStringExtra("accountType");
        if (accountName != null && accountType != null) {
            mAccount = new Account(accountName, accountType);
            addPreferencesFromResource(R.xml.preference_category_misc);
            for (ReaderPreference pref : ACCOUNT_PREFERENCES) {
                CheckBoxPreference checkBox = (CheckBoxPreference) findPreference(pref.key());
                // The shown state comes from the account's preferences through ReaderPreference,
                // not from the local preference store.
                checkBox.setChecked(pref.getBoolean(this, mAccount));
                checkBox.setOnPreferenceChangeListener(this);
            }
        }
    }

    /**
     * An account setting keeps its new value only if the account's preferences took it.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The unboxing expects every preference that has this listener to give a Boolean value.
        boolean value = (Boolean) newValue;
        String key = preference.getKey();
        if (KEY_SYNC.equals(key)) {
            // Returning true lets the preference keep and show its new value too.
            ConnectivityBroadcastReceiver.setEnabled(this, value);
            return true;
        }
        for (ReaderPreference pref : ACCOUNT_PREFERENCES) {
            if (pref.matches(key)) {
                // If putBoolean returns false, the checkbox stays in its old state.
                return pref.putBoolean(this, mAccount, value);
            }
        }
        // Keys that match nothing here are accepted unchanged.
        return true;
    }
}

/*
 * Checks the settings screen in its two modes. Without an account it shows device settings. With
 * authAccount and accountType extras it shows that account's preferences. Preferences are clicked
 * through the list view by key, and the effects are read back from LocalPreferences, the package
 * manager or ReaderPreference.
 */
package com.google.android.apps.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.preference.ReaderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Reaches the screen only through the intent extras. No sign-in is done for it.
     */
    private final Account mAccount = new Account("settings@example.com", "com.google");

    /**
     * Scans the adapter for a Preference with the key and clicks its row, building a fresh row
     * view for it. A key that is not listed throws AssertionError.
     */
    private static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("No preference " + key);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void deviceSettingsAreLocalAndSyncOnConnectTurnsTheReceiverOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Without an account, the per-account preference is not shown.
        assertNull(settings.findPreference(ReaderPreference.CONFIRM_MARK_AS_READ.key()));

        click(settings, "volume_key_navigation");
        // The stored value defaults to false here, so reading true proves the click saved it
        // locally.
        assertTrue(LocalPreferences.get(settings).getBoolean("volume_key_navigation", false));

        PackageManager pm = settings.getPackageManager();
        ComponentName receiver = new ComponentName(settings, ConnectivityBroadcastReceiver.class);
        // Each click toggles the setting. The first turns the connectivity receiver off and the
        // second turns it back on.
        click(settings, "sync");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(receiver));
        click(settings, "sync");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(receiver));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void accountSettingsShowAndChangeTheAccountsPreferences() {
        Intent intent = new Intent().putExtra("authAccount", mAccount.name)
                .putExtra("accountType", mAccount.type);
        SettingsActivity settings =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBoxPreference confirm = (CheckBoxPreference) settings.findPreference(
                ReaderPreference.CONFIRM_MARK_AS_READ.key());
        // Checked by default for the account. One click turns off both the box and the stored
        // per-account value.
        assertTrue(confirm.isChecked());

        click(settings, ReaderPreference.CONFIRM_MARK_AS_READ.key());
        assertFalse(confirm.isChecked());
        assertFalse(ReaderPreference.CONFIRM_MARK_AS_READ.getBoolean(settings, mAccount));
    }
}

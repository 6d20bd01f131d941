/*
 * Adds a settings entry to the host's options menu and opens SettingsActivity for the account the
 * host currently has selected. The host activity must implement AccountSelection; onAttach casts
 * it and fails with a ClassCastException otherwise.
 */
package com.google.android.apps.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.app.SettingsActivity;

public class SettingsMenuFragment extends Fragment {

    private AccountSelection mAccountSelection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAccountSelection = (AccountSelection) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) { 
            case R.id.menu_settings:
                showSettings();
                handled = true;
                break;

            default:
                // Other items are left to the default handling, so the host or other fragments can
                // handle them.
                handled = super.onOptionsItemSelected(item);
                break;
        } 
        return handled; 
    }

    private void showSettings() {
        final Context context = getActivity();

        final Intent intent = new Intent(context, SettingsActivity.class);

        // The account is read when the item is tapped, not at attach time, so a later change of
        // account is picked up. With no account, the intent carries no account extras.
        final Account account = mAccountSelection.getAccount();
            if (account != null) {
            intent.putExtra("authAccount", account.name);
            intent.putExtra("accountType", account.type);
        }

        startActivity(intent);
    }
}

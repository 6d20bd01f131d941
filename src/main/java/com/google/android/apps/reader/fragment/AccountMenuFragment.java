/*
 * Contributes an Accounts menu item and drives account choice for its host through
 * AccountListActivity. The host is cast to AccountSelection in onAttach. onResume, the menu item
 * and onActivityResult then all read or write the account through that reference. A picked account
 * is saved to LocalPreferences before it is handed to the host.
 */
package com.google.android.apps.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.accounts.AccountHelper;
import com.google.android.apps.reader.app.AccountListActivity;
import com.google.android.apps.reader.preference.LocalPreferences;

/**
 * Adds the Accounts menu item, which lets the user sign in to another account. The host activity
 * must implement AccountSelection. While the host has no account, the account list opens by
 * itself; leaving it without choosing one closes the host.
 */
public class AccountMenuFragment extends Fragment {

    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int REQUEST_PICK_ACCOUNT = 1;

    private AccountSelection mAccountSelection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the host does not implement
        // AccountSelection.
        mAccountSelection = (AccountSelection) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the picker without an account reopens it. The
        // isFinishing test stops a new launch after onActivityResult has already called finish,
        // since that result arrives before this resume.
        if (mAccountSelection.getAccount() == null && !getActivity().isFinishing()) {
            pickAccount();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.account_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_account_list:
                pickAccount();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void pickAccount() {
        Intent intent = new Intent(getActivity(), AccountListActivity.class);
        startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    /**
     * The chosen account becomes the host's and is stored as the one shown next time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    Account account = AccountHelper.readAccountFromActivityResult(data);
                    // Saved before setAccount, so the preference already holds the new account
                    // when the host reacts to the change.
                    LocalPreferences.setAccount(getActivity(), account);
                    mAccountSelection.setAccount(account);
                } else if (mAccountSelection.getAccount() == null) {
                    getActivity().finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}

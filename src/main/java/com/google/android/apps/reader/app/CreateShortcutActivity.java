/*
 * Lets the user pick a reader stream for a shortcut. Tabs cover the account's own streams,
 * followed people, labels and subscriptions, and each is backed by a StreamPickerFragment whose
 * URI comes from the current account. The following tab is added only while the GOOGLE_PLUS
 * experiment is disabled. The account starts from local preferences, can be changed through
 * AccountListActivity, and is kept in saved state. onResume asks for an account whenever none is
 * set, and cancelling that pick with no account closes the activity.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.StreamPickerFragment;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.Experiment;
import com.google.android.apps.reader.widget.TabIndicator;

public class CreateShortcutActivity extends FragmentActivity {

    private static final String TAB_ACCOUNT = "account";
    private static final String TAB_FOLLOWING = "following";
    private static final String TAB_LABELS = "labels";
    private static final String TAB_SUBSCRIPTIONS = "subscriptions";

    private static final String STATE_ACCOUNT = "reader:account";
    private static final String STATE_CURRENT_TAB = "reader:tab";

    private static final int REQUEST_PICK_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_shortcut_activity);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        addTab(TAB_ACCOUNT, R.string.tab_account, R.id.tab_pick_from_account);
        if (Experiment.GOOGLE_PLUS.isDisabled()) {
            addTab(TAB_FOLLOWING, R.string.tab_following, R.id.tab_pick_from_following);
        }
        addTab(TAB_LABELS, R.string.tab_labels, R.id.tab_pick_from_labels);
        addTab(TAB_SUBSCRIPTIONS, R.string.tab_subscriptions, R.id.tab_pick_from_subscriptions);
        // On recreation only the tab index is restored here. The account is restored in
        // onRestoreInstanceState, which Android calls before onResume, so onResume sees it.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTab(savedInstanceState.getInt(STATE_CURRENT_TAB));
        } else {
            // The stored account can be null, and then onResume opens the account picker.
            changeAccount(LocalPreferences.getAccount(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_ACCOUNT, mAccount);
        outState.putInt(STATE_CURRENT_TAB, mTabHost.getCurrentTab());
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mAccount = state.getParcelable(STATE_ACCOUNT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a successful pick sets mAccount
        // first and the picker is not opened a second time.
        if (mAccount == null) {
            pickAccount();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("authAccount");
                    // The account type is always "com.google"; only the name comes back from the
                    // picker.
                    Account account = new Account(name, "com.google");
                    changeAccount(account);
                } else if (resultCode == RESULT_CANCELED && mAccount == null) {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_shortcut_options, menu);
        return true;
    }

    private void pickAccount() {
        Intent intent = new Intent(this, AccountListActivity.class);
        startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    private void addSubscription() {
        if (mAccount != null) {
            Uri uri = ReaderContract.Subscriptions.contentUri(mAccount);
            // An insert action on the subscriptions URI, which is the launch BundleListActivity's
            // loader asserts.
            Intent intent = new Intent(Intent.ACTION_INSERT, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_add_subscription:
                addSubscription();
                handled = true;
                break;
            case R.id.menu_account_list:
                pickAccount();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Every fragment is pointed at the new account's streams, and the first tab is selected again.
     */
    private void changeAccount(Account account) {
        mAccount = account;
        updateFragments();
        mTabHost.setCurrentTab(0);
    }

    private void updateFragments() {
        // The following fragment is updated too, even when its tab was not added.
        updateFragment(R.id.fragment_pick_from_account, ReaderContract.Streams.Filter.ACCOUNT);
        updateFragment(R.id.fragment_pick_from_following, ReaderContract.Streams.Filter.FOLLOWING);
        updateFragment(R.id.fragment_pick_from_labels, ReaderContract.Streams.Filter.LABELS);
        updateFragment(R.id.fragment_pick_from_subscriptions, ReaderContract.Streams.Filter.SUBSCRIPTIONS);
    }

    private void updateFragment(int viewId, ReaderContract.Streams.Filter filter) {
        FragmentManager fm = getSupportFragmentManager();
        StreamPickerFragment fragment = (StreamPickerFragment) fm.findFragmentById(viewId);
        // With no account the fragment gets a null URI.
        Uri streamsUri = mAccount != null
                ? ReaderContract.Streams.contentUri(mAccount, filter)
                : null;
        fragment.changeUri(streamsUri);
    }

    /**
     * Tab content is a view id from the layout, and the indicator is built by TabIndicator from
     * the label text.
     */
    private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setContent(tabContentId);
        TabIndicator.set(mTabHost.getTabWidget(), tabSpec, getText(labelId));
        return tabSpec;
    }

    private void addTab(String tag, int labelId, int tabContentId) {
        TabHost.TabSpec tabSpec = newTab(tag, labelId, tabContentId);
        mTabHost.addTab(tabSpec);
    }

    private Account mAccount;
    private TabHost mTabHost;
}

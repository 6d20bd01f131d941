/*
 * Lists the device's accounts, lets the user pick one, obtains its auth tokens one type at a time
 * and then syncs that account's preferences in the background, finishing with the account name as
 * the activity result. A list click sets mAccount and mAuthTokenType; continueSignIn requests the
 * current token type from AccountHelper, and the result either launches an activity for the user
 * or advances to the next type until none remains and SyncPreferencesTask runs. mAccount,
 * mAuthTokenType and mActivityResultPending are saved across recreation and read by onResume to
 * pick the flow back up. updateViews derives which panel is shown from that same state.
 */
package com.google.android.apps.reader.app;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.accounts.Account;
import com.google.android.accounts.ContentSyncer;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.accounts.AccountHelper;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.Experiment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as preference listener, click listener and AccountHelper callback, so account
 * lists, tokens and errors arrive through onGetAccountsResult, onGetAuthTokenResult and
 * onAccountError.
 */
public class AccountListActivity extends ListActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        AccountHelper.Callback {
    private static final String TAG = "AccountListActivity";
    private static final boolean DEBUG = false;

    /**
     * Each key pairs a field written in onSaveInstanceState with the matching read in
     * onRestoreInstanceState.
     */
    private static final String STATE_ACCOUNT_LIST = "reader:account_list";
    private static final String STATE_ACCOUNT = "reader:account";
    private static final String STATE_AUTH_TOKEN_TYPE = "reader:auth_token";
    private static final String STATE_ACTIVITY_RESULT_PENDING = "reader:activity_result_pending";

    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";

    /**
     * Request codes tell onActivityResult which launched activity returned; the reader and
     * contacts codes are converted to and from token types by the static helpers at the end.
     */
    private static final int REQUEST_ADD_ACCOUNT = 1;
    private static final int REQUEST_READER_TOKEN = 2;
    private static final int REQUEST_CONTACTS_TOKEN = 3;
    private static final int REQUEST_TERMS = 4;

    /**
     * Parsed from the string SDK field; updateViews uses it to hide the add-account button below
     * Eclair.
     */
    private static final int SDK = Integer.parseInt(Build.VERSION.SDK);

    /**
     * The context menu items are added without ids, so onContextItemSelected identifies them by
     * comparing titles with these constants.
     */
    private static final CharSequence MENU_INVALIDATE_READER_TOKEN =
            "Invalidate Reader Token";
    private static final CharSequence MENU_INVALIDATE_CONTACTS_TOKEN =
            "Invalidate Contacts Token";
    private static final CharSequence MENU_AUTH_READER_PERMISSION =
            "Change Reader Permission";
    private static final CharSequence MENU_AUTH_CONTACTS_PERMISSION =
            "Change Contacts Permission";

    /**
     * Checked together with the stored show-all preference; while it is true, getAccounts requests
     * all accounts and both show-accounts menu items stay hidden.
     */
    private static final boolean SHOW_ALL_ACCOUNTS = true;

    private SharedPreferences mLocalPreferences;
    private AccountAdapter mAdapter;
    private AccountHelper mAccountHelper;
    /**
     * Non-null while a sign-in is in progress for this account; isLoading and updateViews treat
     * that as busy.
     */
    private Account mAccount;
    private String mAuthTokenType;
    /**
     * At most one sync task exists; the reference is cleared by cancelSyncPreferences or by the
     * task's own onPostExecute.
     */
    private SyncPreferencesTask mSyncTask;
    /**
     * Set by the startActivityForResult override and cleared in onActivityResult; while it is
     * true, onResume does not call continueSignIn, so a launched screen is not followed by a
     * second token request.
     */
    private boolean mActivityResultPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accounts);

        mLocalPreferences = LocalPreferences.get(this);
        // Unregistered in onDestroy so the preferences do not keep calling a destroyed activity.
        mLocalPreferences.registerOnSharedPreferenceChangeListener(this);
        mAdapter = new AccountAdapter(this);
        setListAdapter(mAdapter);

        View addAccount = findViewById(R.id.button_add_account);
        addAccount.setOnClickListener(this);

        // Must be created before updateViews, which calls mAccountHelper.isLoading.
        mAccountHelper = new AccountHelper(this);

        updateViews();

        // Show the terms on first launch until they have been accepted.
        if (savedInstanceState == null && !mLocalPreferences.getBoolean(KEY_TERMS_ACCEPTED, false)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivityForResult(intent, REQUEST_TERMS);
        }
    }

    @Override
    protected void onDestroy() {
        mLocalPreferences.unregisterOnSharedPreferenceChangeListener(this);
        mAccountHelper.cancel();
        // A screen recreated for a configuration change starts its own sync from onResume.
        cancelSyncPreferences();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getAccounts hands over a copy, so the saved list does not change with the adapter
        // afterwards.
        outState.putParcelableArrayList(STATE_ACCOUNT_LIST, mAdapter.getAccounts());
        outState.putParcelable(STATE_ACCOUNT, mAccount);
        outState.putString(STATE_AUTH_TOKEN_TYPE, mAuthTokenType);
        outState.putBoolean(STATE_ACTIVITY_RESULT_PENDING, mActivityResultPending);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<Account> accounts = savedInstanceState.getParcelableArrayList(STATE_ACCOUNT_LIST);
        // Runs after onCreate, so the adapter already exists; onResume still reloads accounts when
        // no sign-in is in progress.
        mAdapter.changeAccounts(accounts);
        mAccount = savedInstanceState.getParcelable(STATE_ACCOUNT);
        mAuthTokenType = savedInstanceState.getString(STATE_AUTH_TOKEN_TYPE);
        mActivityResultPending = savedInstanceState.getBoolean(STATE_ACTIVITY_RESULT_PENDING);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume sign-in or load accounts unless a request is already running.
        if (!mAccountHelper.isLoading()) {
            // With an account mid-sign-in, continueSignIn resumes at the saved token type; with
            // none, the account list is fetched again.
            if (mAccount != null) {
                if (!mActivityResultPending) {
                    continueSignIn();
                }
            } else {
                getAccounts();
            }
        }

        updateViews();
    }

    /**
     * mAuthTokenType holds the next auth token type to request. For example, "reader" is
     * followed by "cp" or null. Null means every type is done, so the preferences sync starts.
     */
    private void continueSignIn() {
        if (mAuthTokenType != null) {
            mAccountHelper.getAuthToken(mAccount, mAuthTokenType, this);
        } else {
            startSyncPreferences();
        }
    }

    public void onClick(View v) {
        // Only the add-account button is handled; other views fall through.
        switch (v.getId()) {
            case R.id.button_add_account:
                addAccount();
                break;
        }
    }

    /**
     * The result comes back through onGetAccountsResult; the else branch only runs when
     * SHOW_ALL_ACCOUNTS is false and the stored preference is off.
     */
    private void getAccounts() {
        SharedPreferences preferences = LocalPreferences.get(this);
        if (SHOW_ALL_ACCOUNTS || LocalPreferences.getShowAllAccounts(preferences)) {
            mAccountHelper.getAllAccounts(this);
        } else {
            mAccountHelper.getReaderAccounts(this);
        }
    }

    private void addAccount() {
        // Ignored while accounts load or a sign-in runs; the REQUEST_ADD_ACCOUNT result itself is
        // ignored, and the list is refreshed by onResume when no account is selected.
        if (!isLoading()) {
            mAccountHelper.addAccount(REQUEST_ADD_ACCOUNT, this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(MENU_INVALIDATE_READER_TOKEN);
        menu.add(MENU_INVALIDATE_CONTACTS_TOKEN);
        menu.add(MENU_AUTH_READER_PERMISSION);
        menu.add(MENU_AUTH_CONTACTS_PERMISSION);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The menu position indexes the adapter directly; "reader" and "cp" are the token
            // types also used by the sign-in sequence.
            Account account = mAdapter.getItem(adapterMenuInfo.position);
            CharSequence title = item.getTitle();
            if (MENU_INVALIDATE_READER_TOKEN.equals(title)) {
                mAccountHelper.invalidateAuthToken(account, "reader", this);
            } else if (MENU_INVALIDATE_CONTACTS_TOKEN.equals(title)) {
                mAccountHelper.invalidateAuthToken(account, "cp", this);
            } else if (MENU_AUTH_READER_PERMISSION.equals(title)) {
                changePermission(account, "reader");
            } else if (MENU_AUTH_CONTACTS_PERMISSION.equals(title)) {
                changePermission(account, "cp");
            } else {
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Opens the platform credentials-permission screen for one token type. The app's own Account
     * class is not the framework type that screen expects, so android.accounts.Account is built by
     * reflection from name and type. Any failure, such as a missing class, constructor or
     * activity, is logged and otherwise ignored. It uses startActivity rather than
     * startActivityForResult, so mActivityResultPending is not changed.
     */
    private void changePermission(Account account, String authTokenType) {
        try {
            Intent intent = new Intent();
            intent.setClassName("android", "android.accounts.GrantCredentialsPermissionActivity");

            Class<?> clazz = Class.forName("android.accounts.Account");
            Constructor<?> constructor = clazz.getConstructor(String.class, String.class);
            Parcelable accountParcel =
                    (Parcelable) constructor.newInstance(account.name, account.type);

            intent.putExtra("account", accountParcel);
            intent.putExtra("authTokenLabel", authTokenType);
            intent.putExtra("authTokenType", authTokenType);
            intent.putExtra("accountTypeLabel", account.type);
            // The package name and this process's uid identify which app the permission is granted
            // to.
            intent.putExtra("application", new String[] { getPackageName() });
            intent.putExtra("uid", Process.myUid());

            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to change credentials permission", e);
        }
    }

    /**
     * Hides every panel and clears the summary first, then shows one state: authenticating while
     * mAccount is set, loading while the helper is busy, otherwise the add-account button on
     * Eclair or later plus either the empty message or the list with a count summary.
     */
    private void updateViews() {
        View loading = findViewById(R.id.loading);
        View authenticating = findViewById(R.id.authenticating);
        View noAccounts = findViewById(R.id.no_accounts);
        View promptAccounts = findViewById(R.id.prompt_accounts);
        View showAllAccountsWarning = findViewById(R.id.show_all_accounts_warning);
        View list = findViewById(android.R.id.list);
        View addAccount = findViewById(R.id.add_account_container);
        TextView summary = (TextView) findViewById(android.R.id.text2);

        loading.setVisibility(View.GONE);
        authenticating.setVisibility(View.GONE);
        noAccounts.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        addAccount.setVisibility(View.GONE);
        promptAccounts.setVisibility(View.GONE);
        showAllAccountsWarning.setVisibility(View.GONE);
        summary.setText("");

        if (mAccount != null) {
            authenticating.setVisibility(View.VISIBLE);
        } else {
            if (mAccountHelper.isLoading()) {
                loading.setVisibility(View.VISIBLE);
            } else {
                addAccount.setVisibility(SDK < Build.VERSION_CODES.ECLAIR ? View.GONE : View.VISIBLE);

                if (mAdapter.isEmpty()) {
                    noAccounts.setVisibility(View.VISIBLE);
                } else {
                    promptAccounts.setVisibility(View.VISIBLE);
                    list.setVisibility(View.VISIBLE);
                    Resources resources = getResources();
                    int resId = R.plurals.account_count;
                    int count = mAdapter.getCount();
                    // The count is passed both to select the plural form and as the format
                    // argument, so 3 accounts picks the plural form and inserts 3.
                    String text = resources.getQuantityString(resId, count, count);
                    summary.setText(text);

                    if (LocalPreferences.getShowAllAccounts(mLocalPreferences) && !SHOW_ALL_ACCOUNTS) {
                        showAllAccountsWarning.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void onGetAccountsResult(Account[] accounts) {
        // Accounts are marked syncable before they are shown; the adapter then drops some names
        // when it stores them.
        setIsSyncable(accounts);
        mAdapter.changeAccounts(Arrays.asList(accounts));
        updateViews();
    }

    /**
     * Sets the reader authority syncable for each account whose current value is not 1, and writes
     * nothing when it already is 1.
     */
    private void setIsSyncable(Account[] accounts) {
        ContentSyncer contentSyncer = ContentSyncer.get(this);
        String authority = "com.google.android.apps.reader";
        for (Account account : accounts) {
            if (contentSyncer.getIsSyncable(account, authority) != 1) {
                contentSyncer.setIsSyncable(account, authority, 1);
            }
        }
    }

    /**
     * An "intent" in the result means the user must act before the token is granted; it is
     * launched with the request code for this type, and onActivityResult then picks the next type.
     * Otherwise the next type is chosen at once: after "reader", "cp" follows only while the
     * Google Plus experiment is disabled, else null ends the sequence and starts the sync.
     */
    public void onGetAuthTokenResult(Account account, String authTokenType, Bundle result) {
        Intent intent = result.getParcelable("intent");
        if (intent != null) {
            int requestCode = getRequestCodeForAuthTokenType(authTokenType);
            startActivityForResult(intent, requestCode);
        } else {
            mAuthTokenType = getNextAuthTokenType(authTokenType);
            continueSignIn();
        }
    }

    public void onAccountError(Exception e) {
        onError();
    }

    /**
     * Clearing mAccount returns the screen to the list; mAuthTokenType is left as is and reset by
     * the next list click.
     */
    private void onError() {
        mAccount = null;
        updateViews();
        showToast(R.string.error_authentication);
    }

    private void cancelSyncPreferences() {
        if (mSyncTask != null) {
            // cancel(false) lets a running doInBackground finish; onPostExecute checks isCancelled
            // before acting on its result.
            mSyncTask.cancel(false);
            mSyncTask = null;
        }
    }

    private void startSyncPreferences() {
        // Cancelling first keeps a single sync task alive at a time.
        cancelSyncPreferences();
        mSyncTask = new SyncPreferencesTask(this);
        mSyncTask.execute();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Any outstanding helper request or sync belongs to an earlier selection and is stopped
        // before the new sign-in starts at the "reader" token.
        mAccountHelper.cancel();
        cancelSyncPreferences();

        mAccount = (Account) l.getItemAtPosition(position);
        mAuthTokenType = "reader";
        continueSignIn();
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.account_list_options, menu);
        return true;
    }

    /**
     * True while accounts load or a sign-in is in progress; it gates adding accounts, the
     * show-accounts menu items and reloads on preference changes.
     */
    private boolean isLoading() {
        return mAccountHelper.isLoading() || mAccount != null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem showAllAccounts = menu.findItem(R.id.menu_show_all_accounts);
        MenuItem showSupportedAccounts = menu.findItem(R.id.menu_show_supported_accounts);

        boolean showAllAccountsValue = LocalPreferences.getShowAllAccounts(mLocalPreferences);

        // The two items exclude each other on the stored preference and appear only when
        // SHOW_ALL_ACCOUNTS is false and nothing is loading.
        showAllAccounts.setVisible(!SHOW_ALL_ACCOUNTS && !isLoading() && !showAllAccountsValue);
        showSupportedAccounts.setVisible(!SHOW_ALL_ACCOUNTS && !isLoading() && showAllAccountsValue);

        // Returning false when nothing is visible keeps the options menu from opening empty.
        return menu.hasVisibleItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_show_all_accounts:
                // Writing the preference triggers onSharedPreferenceChanged, which reloads the
                // list.
                LocalPreferences.setShowAllAccounts(mLocalPreferences, true);
                result = true;
                break;
            case R.id.menu_show_supported_accounts:
                LocalPreferences.setShowAllAccounts(mLocalPreferences, false);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Only this key reloads accounts, and only while no load or sign-in is running, so a
        // sign-in in progress is not interrupted.
        if ("show_all_accounts".equals(key)) {
            if (!isLoading()) {
                getAccounts();
                updateViews();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every startActivityForResult call on this activity marks a result as pending, so
        // onResume waits for it.
        mActivityResultPending = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every request code, so the onResume that follows may continue sign-in.
        mActivityResultPending = false;
        switch (requestCode) {
            case REQUEST_TERMS:
                if (resultCode == RESULT_OK) {
                    SharedPreferences.Editor editor = LocalPreferences.edit(this);
                    editor.putBoolean(KEY_TERMS_ACCEPTED, true);
                    editor.commit();
                } else {
                    // Declining the terms closes the activity.
                    finish();
                }
                break;
            case REQUEST_ADD_ACCOUNT:
                break;
            case REQUEST_READER_TOKEN:
            case REQUEST_CONTACTS_TOKEN:
                mAccountHelper.cancel();
                String authTokenType = getAuthTokenTypeForRequestCode(requestCode);
                // Only the "reader" token is required: refusing it abandons the sign-in, while
                // refusing "cp" still moves on to the next type. Example: REQUEST_CONTACTS_TOKEN
                // with RESULT_CANCELED maps to "cp", which is not required, so mAuthTokenType
                // becomes null and the sync starts on the next continueSignIn.
                if (resultCode != RESULT_OK && isAuthTokenTypeRequired(authTokenType)) {
                    mAccount = null;
                    mAuthTokenType = null;
                    updateViews();
                } else {
                    mAuthTokenType = getNextAuthTokenType(authTokenType);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showToast(int resId) {
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Defines the token order: "reader" is followed by "cp" only while the Google Plus experiment
     * is disabled, and every other input, including "cp" and null, returns null to end the
     * sequence.
     */
    private static String getNextAuthTokenType(String authTokenType) {
        if ("reader".equals(authTokenType)) {
            if (Experiment.GOOGLE_PLUS.isDisabled()) {
                return "cp";
            }
        }
        return null;
    }

    private static int getRequestCodeForAuthTokenType(String authTokenType) {
        // Any type other than "reader" maps to the contacts code, and the reverse mapping below
        // turns any code other than the reader code into "cp".
        return ("reader".equals(authTokenType)) ? REQUEST_READER_TOKEN : REQUEST_CONTACTS_TOKEN;
    }

    private static String getAuthTokenTypeForRequestCode(int requestCode) {
        return (requestCode == REQUEST_READER_TOKEN) ? "reader" : "cp";
    }

    private static boolean isAuthTokenTypeRequired(String authTokenType) {
        return "reader".equals(authTokenType);
    }

    /**
     * Holds the listed accounts and shows each one's automatic-sync state for the reader
     * authority; tapping a row's icon toggles that state through ContentSyncer.
     */
    private static class AccountAdapter extends BaseAdapter implements View.OnClickListener  {
        private final ArrayList<Account> mAccounts = new ArrayList<Account>();
        private final ContentSyncer mContentSyncer;

        public AccountAdapter(Context context) {
            mContentSyncer = ContentSyncer.get(context);
        }

        private boolean getSyncAutomatically(Account account) {
            return mContentSyncer.getSyncAutomatically(account, "com.google.android.apps.reader");
        }

        private void setSyncAutomatically(Account account, boolean syncAutomatically) {
            mContentSyncer.setSyncAutomatically(account, "com.google.android.apps.reader", syncAutomatically);
            // Notifying redraws the rows, so the tapped icon and text show the new sync state.
            notifyDataSetChanged();
        }

        private void toggleSyncAutomatically(Account account) {
            setSyncAutomatically(account, !getSyncAutomatically(account));
        }

        public int getCount() {
            return mAccounts.size();
        }

        public Account getItem(int position) {
            return mAccounts.get(position);
        }

        public long getItemId(int position) {
            Account account = getItem(position);
            // Derived from the account name, so the same account keeps its id across reloads.
            return Math.abs(account.name.hashCode());
        }

        private View newView(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(
                    R.layout.account_list_item, parent, false);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = (convertView != null) ? convertView
                    : newView(parent);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            Account account = getItem(position);
            boolean syncAutomatically = getSyncAutomatically(account);
            text1.setText(account.name);
            text2.setText(syncAutomatically ? R.string.sync_enabled : R.string.sync_disabled);
            icon.setImageResource(syncAutomatically ? R.drawable.ic_sync_green : R.drawable.ic_sync_grey);
            // The icon is tagged with its row's account so the shared click listener knows which
            // account to toggle, including on recycled views.
            icon.setTag(account);
            icon.setOnClickListener(this);
            return view;
        }

        public void changeAccounts(List<Account> accounts) {
            mAccounts.clear();
            for (Account account : accounts) {
                if (!account.name.toLowerCase().endsWith("@youtube.com")) {
                    mAccounts.add(account);
                }
            }
            notifyDataSetChanged();
        }

        public ArrayList<Account> getAccounts() {
            return new ArrayList<Account>(mAccounts);
        }

        public void onClick(View v) {
            Account account = (Account) v.getTag();
            toggleSyncAutomatically(account);
        }
    }

    /**
     * Holds the activity and copies its selected account at construction, so a later change to
     * mAccount does not affect a running task.
     */
    private static class SyncPreferencesTask extends AsyncTask<Void, Void, Boolean> {
        private final AccountListActivity mActivity;
        private final Account mAccount;
        private final ContentResolver mContentResolver;

        public SyncPreferencesTask(AccountListActivity activity) {
            mActivity = activity;
            mAccount = mActivity.mAccount;
            mContentResolver = mActivity.getContentResolver();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result;
            // Fails unless the user info row loads. Otherwise an account with no stored reader
            // preferences gets a sync with the "preferences" extra whose result is used, while one
            // with stored preferences succeeds without syncing.
            if (!loadUserId()) {
                Log.e(TAG, "Failed to load user ID");
                result = Boolean.FALSE;
            } else {
                SharedPreferences preferences =
                        ReaderPreference.getSharedPreferences(mActivity, mAccount);
                Map<String, ?> preferenceMap = preferences.getAll();
                if (preferenceMap.isEmpty()) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("preferences", true);
                    result = ReaderContract.Accounts.sync(mContentResolver, mAccount, extras);
                } else {
                    result = Boolean.TRUE;
                }
            }
            return result;
        }

        /**
         * True only when the query returns a cursor with at least one row; the cursor is closed in
         * every case.
         */
        private boolean loadUserId() {
            Uri uri = ReaderContract.UserInfo.itemUri(mAccount);
            Cursor cursor = mContentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the checks so the activity no longer points to a finished task.
            mActivity.mSyncTask = null;
            // A cancelled task or a finishing activity leaves the screen untouched.
            if (!isCancelled() && !mActivity.isFinishing()) {
                if (Boolean.TRUE.equals(result)) {
                    Intent data = new Intent();
                    // On success the chosen account's name is returned under "authAccount" with
                    // RESULT_OK and the activity closes; on failure onError returns the screen to
                    // the list with an error toast.
                    data.putExtra("authAccount", mAccount.name);
                    mActivity.setResult(RESULT_OK, data);
                    mActivity.finish();
                } else {
                    mActivity.onError();
                }
            }
        }
    }
}

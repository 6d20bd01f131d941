/*
 * Shows one account's streams in a list, fed by two cursor loaders (streams and unread counts) and
 * a boolean preference-sync loader that all share this fragment's LoaderManager. onCreateView
 * builds the adapters and restores the account and sync flag from saved state. It starts loaders
 * only when an account is set, and changeAccount tears them down and restarts them for a new one.
 * Display settings live in a child ReaderPreferencesFragment; resuming, or a change to a watched
 * key, pushes them into the adapter and restarts the stream query. Loader results are routed by id
 * into HomeAdapter or UnreadCountsQuery, and the options and context menus either write those
 * settings or open dialogs for the chosen row.
 */
package com.google.android.apps.reader.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.HomeAdapter;
import com.google.android.apps.reader.widget.ReaderWindow;
import com.google.android.apps.reader.widget.UnreadCountsQuery;

public class StreamListFragment extends ListFragment
implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String STATE_ACCOUNT = "reader:account";
    private static final String STATE_PREFS_SYNCHRONIZED = "reader:preferences_synchronized";

    /**
     * Fragment tags for the dialogs; renaming a label and renaming a subscription share one tag.
     */
    private static final String DIALOG_DELETE_CONFIRM = "reader:delete_confirm";
    private static final String DIALOG_RENAME_CONFIRM = "reader:rename_confirm";
    private static final String DIALOG_UNSUBSCRIBE = "reader:unsubscribe";

    /**
     * Results for this request code are consumed in onActivityResult without any action.
     */
    private static final int REQUEST_VIEW_TAG = 1;

    /**
     * Loader ids must differ within this fragment's LoaderManager; onCreateLoader builds only the
     * first two, while LOADER_PREFERENCES goes through mPrefCallbacks.
     */
    private static final int LOADER_STREAMS = 1;
    private static final int LOADER_UNREAD_COUNTS = 2;
    private static final int LOADER_PREFERENCES = 3;

    private Account mAccount;
    /**
     * Set from the sync loader's result and cleared in changeAccount; it is saved with the
     * instance state so a recreated fragment does not sync the same account again.
     */
    private boolean mPreferencesSynchronized;

    private ListView mListView;

    private ReaderPreferencesFragment mReaderPreferences;

    /**
     * Each Loadable pairs a loader id with its callbacks; mStreams also gets a ListStateObserver
     * with this fragment as click listener, which is how the retry button reaches onClick.
     */
    private Loadable mStreams, mUnreadCounts;
    private HomeAdapter mStreamListAdapter;
    private UnreadCountsQuery mUnreadCountsAdapter;

    private PreferencesLoaderCallbacks mPrefCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
        final View view = inflater.inflate(R.layout.stream_list, root, false /*attachToRoot*/);
        final Context context = view.getContext();

        mListView = (ListView) view.findViewById(android.R.id.list);
        // The preferences fragment must already be registered with the fragment manager, or the
        // next line throws; making this fragment its listener routes preference edits to
        // onSharedPreferenceChanged.
        mReaderPreferences = findFragmentById(R.id.fragment_streams_reader_preferences);
        mReaderPreferences.setOnSharedPreferenceChangeListener(this);

        final LoaderManager loaderManager = getLoaderManager();

        mStreams = new Loadable(context, loaderManager, LOADER_STREAMS,
                ListStateObserver.forFragment(this, view, callbacks(), this));
        mStreams.refreshAfterLoading();
        mUnreadCounts = new Loadable(context, loaderManager, LOADER_UNREAD_COUNTS, callbacks());
        mUnreadCounts.refreshAfterLoading();

        // The unread-counts query is handed to HomeAdapter, so counts delivered by the second
        // loader reach the list rows.
        mUnreadCountsAdapter = new UnreadCountsQuery(context);
        mStreamListAdapter = new HomeAdapter(context, mUnreadCountsAdapter, this);

        // onCreateLoader reads this list's text filter as the stream query constraint.
        mListView.setAdapter(mStreams.filterable(mStreamListAdapter));

        final SharedPreferences prefs = LocalPreferences.get(context);
        // A missing key means expanded.
        final boolean expanded = prefs.getBoolean("home_expanded", true);

        mStreamListAdapter.setExpanded(expanded);

        registerForContextMenu(mListView);

        // State is restored before any loader starts; on first creation mAccount stays null and
        // nothing loads until changeAccount supplies an account.
        if (savedState != null) {
            mAccount = savedState.getParcelable(STATE_ACCOUNT);
            mPreferencesSynchronized = savedState.getBoolean(STATE_PREFS_SYNCHRONIZED);
        }

        mStreams.initLoaderIf(mAccount != null);
        mUnreadCounts.initLoaderIf(mAccount != null);

        mReaderPreferences.setAccount(mAccount);

        mPrefCallbacks = new PreferencesLoaderCallbacks();

        // initLoader reuses a loader already registered under this id, so a recreated fragment
        // does not start a second sync.
        initPreferencesLoaderIf(mAccount != null && !mPreferencesSynchronized);

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Each call asks the activity's ReaderWindow for callbacks built around this fragment, so the
     * two Loadables get separate objects.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callbacks() {
        return ReaderWindow.from(getActivity()).observe(this, this);
    }

    /**
     * Unchecked cast: a mismatch between the caller's expected type and the fragment found throws
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findFragmentById(int id) {
        final FragmentManager fm = getFragmentManager();
        return (T) fm.findFragmentById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_ACCOUNT, mAccount);
        outState.putBoolean(STATE_PREFS_SYNCHRONIZED, mPreferencesSynchronized);
    }

    /**
     * Old loaders are destroyed before mAccount changes so nothing from the previous account is
     * delivered; with a null account they stay stopped and the sync flag is reset so the new
     * account syncs once.
     */
    public void changeAccount(Account account) {
        mStreams.destroyLoader();
        mUnreadCounts.destroyLoader();

        mAccount = account;
        mPreferencesSynchronized = false;

        mStreams.restartLoaderIf(mAccount != null);
        mUnreadCounts.restartLoaderIf(mAccount != null);

        restartPreferencesLoaderIf(mAccount != null);

        mListView.clearTextFilter();

        // Menu item visibility depends on whether an account is set.
        ReaderWindow.invalidateOptionsMenu(getActivity());

        mReaderPreferences.setAccount(account);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so setting changes made while paused are shown.
        applyPreferences();
    }

    @Override
    public void onDestroy() {
        // Detaches the stream cursor from the adapter before the fragment goes away.
        mStreamListAdapter.swapCursor(null);
        super.onDestroy();
    }

    /**
     * Only the left-hand-list preference keys and the favicon key trigger a reapply; any other key
     * is ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (ReaderPreference.LHN_PREFS.matches(key) || ReaderPreference.SUBSCRIPTION_FAVICONS_ENABLED.matches(key)) {
            applyPreferences();
        }
    }

    /**
     * Pushes three display flags into the adapter, then restarts the stream loader because sort
     * order and show-all are query arguments read in onCreateLoader, and rebuilds the menu, whose
     * visible items mirror these flags.
     */
    private void applyPreferences() {
        mStreamListAdapter.setShowUnreadCounts(mReaderPreferences.getShowSubscriptionsUnreadCounts());
        mStreamListAdapter.setCustomFaviconsEnabled(mReaderPreferences.getSubscriptionFaviconsEnabled());
        mStreamListAdapter.setShowAllSubscriptions(mReaderPreferences.getShowAllSubscriptions());

        mStreams.restartLoaderIf(mAccount != null);

        ReaderWindow.invalidateOptionsMenu(getActivity());
    }

    /**
     * initLoader keeps an existing loader for the id, while restartPreferencesLoaderIf discards
     * it; changeAccount needs the restart because the loader captures mAccount when created.
     */
    private void initPreferencesLoaderIf(boolean condition) {
        if (condition) {
            getLoaderManager().initLoader(LOADER_PREFERENCES, Bundle.EMPTY, mPrefCallbacks);
        }
    }

    private void restartPreferencesLoaderIf(boolean condition) {
        if (condition) {
            getLoaderManager().restartLoader(LOADER_PREFERENCES, Bundle.EMPTY, mPrefCallbacks);
        }
    }

    /**
     * Refreshes both queries together so the list and its counts stay in step.
     */
    public void refresh() {
        mStreams.refresh();
        mUnreadCounts.refresh();
    }

    public void retry() {
        mStreams.retry();
        mUnreadCounts.retry();
    }

    /**
     * Only the retry button is handled; clicks on other views are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.retry:
            retry();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_VIEW_TAG:
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * The home row toggles the expanded state instead of navigating; for other rows a null intent
     * from the adapter means nothing opens.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Object item = l.getItemAtPosition(position);

        if (HomeAdapter.ITEM_HOME.equals(item)) {
            mStreamListAdapter.toggleExpanded();
        } else {
            final Intent intent = mStreamListAdapter.newViewIntent(item);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stream_list_options, menu);

        final MenuItem allItems = menu.findItem(R.id.menu_show_all);
        final MenuItem updatedItems = menu.findItem(R.id.menu_show_updated);
        final MenuItem showUnreadCounts = menu.findItem(R.id.menu_show_unread_counts);
        final MenuItem hideUnreadCounts = menu.findItem(R.id.menu_hide_unread_counts);
        final MenuItem sortAlpha = menu.findItem(R.id.menu_sort_alpha);
        final MenuItem sortManual = menu.findItem(R.id.menu_sort_manual);
        final MenuItem useFavicons = menu.findItem(R.id.menu_use_favicons);
        final MenuItem useDefaultIcons = menu.findItem(R.id.menu_use_default_icons);

        // With no account every toggle is hidden; otherwise each pair shows only the item that
        // flips the current value, e.g. showAll true shows "show updated" and hides "show all".
        final boolean enabled = mAccount != null;

        final boolean showAll = mReaderPreferences.getShowAllSubscriptions();
        allItems.setVisible(enabled && !showAll);
        updatedItems.setVisible(enabled && showAll);

        final boolean unreadCounts = mReaderPreferences.getShowSubscriptionsUnreadCounts();
        showUnreadCounts.setVisible(enabled && !unreadCounts);
        hideUnreadCounts.setVisible(enabled && unreadCounts);

        final boolean sortSubscriptionsAlpha = mReaderPreferences.getSortSubscriptionsAlpha();
        sortAlpha.setVisible(enabled && !sortSubscriptionsAlpha);
        sortManual.setVisible(enabled && sortSubscriptionsAlpha);

        final boolean customFaviconsEnabled = mReaderPreferences.getSubscriptionFaviconsEnabled();
        useFavicons.setVisible(enabled && !customFaviconsEnabled);
        useDefaultIcons.setVisible(enabled && customFaviconsEnabled);
    }

    /**
     * Each item only writes a preference; any reload follows from onSharedPreferenceChanged when
     * the written key is one it watches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add_subscription:
            addSubscription();
            return true;
        case R.id.menu_show_all:
            mReaderPreferences.setShowAllSubscriptions(true);
            return true;
        case R.id.menu_show_updated:
            mReaderPreferences.setShowAllSubscriptions(false);
            return true;
        case R.id.menu_sort_alpha:
            mReaderPreferences.setSortSubscriptionsAlpha(true);
            return true;
        case R.id.menu_show_unread_counts:
            mReaderPreferences.setShowSubscriptionsUnreadCounts(true);
            return true;
        case R.id.menu_hide_unread_counts:
            mReaderPreferences.setShowSubscriptionsUnreadCounts(false);
            return true;
        case R.id.menu_sort_manual:
            mReaderPreferences.setSortSubscriptionsAlpha(false);
            return true;
        case R.id.menu_use_favicons:
            mReaderPreferences.setSubscriptionFaviconsEnabled(true);
            return true;
        case R.id.menu_use_default_icons:
            mReaderPreferences.setSubscriptionFaviconsEnabled(false);
            return true;
        }
        // Unknown items return false so other handlers can process them.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        mStreamListAdapter.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        final ContextMenu.ContextMenuInfo menuInfo = menuItem.getMenuInfo();
        // Only menus opened on adapter-view rows are handled.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final AdapterView<?> list = (AdapterView<?>) info.targetView.getParent();
            final Object item = list.getItemAtPosition(info.position);

            final Cursor cursor = mStreamListAdapter.getCursor();
            // The identity check passes only when the item at that position is the adapter's own
            // cursor, moved to the pressed row, so the dialogs read that row.
            if (cursor != null && item == cursor) {
                switch (menuItem.getItemId()) {
                case R.id.menu_rename_tag:
                    mStreamListAdapter.createRenameLabelDialog(cursor)
                        .show(getFragmentManager(), DIALOG_RENAME_CONFIRM);
                    break;
                case R.id.menu_delete_tag:
                    mStreamListAdapter.createDeleteConfirmationDialog(cursor)
                        .show(getFragmentManager(), DIALOG_DELETE_CONFIRM);
                    break;
                case R.id.menu_unsubscribe:
                    mStreamListAdapter.createUnsubscribeConfirmationDialog(cursor)
                        .show(getFragmentManager(), DIALOG_UNSUBSCRIBE);
                    break;
                case R.id.menu_rename_subscription:
                    mStreamListAdapter.createRenameSubscriptionDialog(cursor)
                    .show(getFragmentManager(), DIALOG_RENAME_CONFIRM);
                    break;
                case R.id.menu_change_folders:
                    final Intent intent = mStreamListAdapter.newSubscriptionIntent("org.openintents.action.TAG", cursor);
                    startActivity(intent);
                    break;
                }
            }
        }

        // The superclass is called even after an item was handled here, and its result is
        // returned.
        return super.onContextItemSelected(menuItem);
    }

    /**
     * With no account there is no subscriptions URI, so nothing starts.
     */
    public void addSubscription() {
        final Account account = getAccount();
        if (account != null) {
            final Uri uri = ReaderContract.Subscriptions.contentUri(account);
            final Intent intent = new Intent(Intent.ACTION_INSERT, uri);
            startActivity(intent);
        }
    }

    public void showMainScreen() {
        MainScreen.show(getActivity(), getAccount());
    }

    /**
     * The stream query is built from preferences and the text filter as they are at creation,
     * which is why settings changes restart this loader; an unknown id throws.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Loader<Cursor> loader;

        switch (id) {
        case LOADER_STREAMS:
            final boolean alphaSort = mReaderPreferences.getSortSubscriptionsAlpha();
            final boolean allItems = mReaderPreferences.getShowAllSubscriptions();
            final CharSequence constraint = mListView.getTextFilter();
            loader = mStreamListAdapter.createLoader(mAccount, alphaSort, allItems, constraint);
            break;
        case LOADER_UNREAD_COUNTS:
            loader = mUnreadCountsAdapter.createLoader(mAccount);
            break;
        default:
            throw new IllegalArgumentException();
        }

        return loader;
    }

    /**
     * Results are routed by loader id; any other id is ignored.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case LOADER_STREAMS:
            mStreamListAdapter.swapCursor(data);
            break;
        case LOADER_UNREAD_COUNTS:
            mUnreadCountsAdapter.swapCursor(data);
            break;
        }
    }

    /**
     * Clearing the cursors stops the adapters from using data the loader is releasing.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case LOADER_STREAMS:
            mStreamListAdapter.swapCursor(null);
            break;
        case LOADER_UNREAD_COUNTS:
            mUnreadCountsAdapter.swapCursor(null);
            break;
        }
    }

    /**
     * A separate callbacks object is needed because this loader yields a Boolean, not a Cursor; as
     * an inner class it reads mAccount and sets mPreferencesSynchronized.
     */
    private final class PreferencesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            final Context context = getActivity();
            final ContentResolver resolver = context.getContentResolver();
            // The account is captured at creation, so a later account change needs restartLoader.
            return new PreferenceSyncHandler(context, resolver, mAccount);
        }

        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // A null or FALSE result leaves the flag false, so sync is tried again when the
            // fragment is next created.
            mPreferencesSynchronized = Boolean.TRUE.equals(data);
        }

        public void onLoaderReset(Loader<Boolean> loader) { }
    }
}

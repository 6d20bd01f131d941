/*
 * Shows the items of one reader stream, search result or feed as a list. changeIntent turns an
 * incoming intent into an items content URI. changeUri stores that URI, pushes it to the
 * preference and not-subscribed fragments, refreshes the options menu and restarts the single
 * cursor loader, whose callbacks swap the result into the StreamAdapter. Changes to the read-items
 * or ranking preference rewrite the current URI and go through the same changeUri path. The menus,
 * dialogs and activity results all act on the stream named by that URI, and the nested
 * ItemSelector defers scrolling to an item until the adapter holds valid data and the list has
 * laid out.
 */
package com.google.android.apps.reader.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.dialog.DeleteConfirmationDialog;
import com.google.android.apps.reader.dialog.MarkAllReadConfirmationDialog;
import com.google.android.apps.reader.dialog.RankingDialog;
import com.google.android.apps.reader.dialog.RenameLabelDialog;
import com.google.android.apps.reader.dialog.RenameSubscriptionDialog;
import com.google.android.apps.reader.dialog.UnsubscribeConfirmationDialog;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.widget.ReaderWindow;
import com.google.android.apps.reader.widget.StreamAdapter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Besides showing the list, it listens to both preference fragments, acts as the loader callbacks
 * for LOADER_ITEMS and is the click listener handed to the list-state callbacks. mUri is the one
 * piece of state from which the account, stream id, menus and empty text are all derived.
 */
public final class StreamFragment extends ListFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * MIME types that changeIntent accepts as a stream, subscription or tag. For these it builds
     * an items URI from the data URI's account and its last path segment.
     */
    public static final List<String> SUPPORTED_CONTENT_TYPES = Arrays.asList(
            ReaderContract.Streams.CONTENT_ITEM_TYPE,
            ReaderContract.Subscriptions.CONTENT_ITEM_TYPE,
            ReaderContract.Tags.CONTENT_ITEM_TYPE);

    /**
     * Log tag, also used by the nested ItemSelector.
     */
    private static final String TAG = "StreamFragment";

    /**
     * Bundle keys for mUri and mTitle, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String STATE_URI = "reader:uri";

    private static final String STATE_TITLE = "reader:title";

    /** Dialog tag for mark all as read confirmation dialog. */
    private static final String DIALOG_MARK_ALL_AS_READ_CONFIRM = "reader:dialog_mark_read_confirm";

    /**
     * Tags under which the dialogs are shown in the fragment manager; both rename dialogs share
     * DIALOG_RENAME_CONFIRM.
     */
    private static final String DIALOG_RANKING = "reader:dialog_ranking";

    private static final String DIALOG_DELETE_CONFIRM = "reader:delete_confirm";

    private static final String DIALOG_RENAME_CONFIRM = "reader:rename_confirm";

    private static final String DIALOG_UNSUBSCRIBE_CONFIRM = "reader:unsubscribe_confirm";

    /**
     * The only loader id used here; the loader callbacks assert it.
     */
    private static final int LOADER_ITEMS = 1;

    /**
     * Request codes dispatched in onActivityResult. Code 1 comes back from the item viewer started
     * for a result; codes 2 to 4 come from dialogs that have this fragment as their target.
     */
    private static final int REQUEST_VIEW_ITEM = 1;

    private static final int REQUEST_DELETE_TAG = 2;

    private static final int REQUEST_RENAME_TAG = 3;

    private static final int REQUEST_MARK_ALL_AS_READ = 4;

    private TextView mEmpty;

    /**
     * Preference fragments are looked up from the fragment manager in onCreateView.
     * onSharedPreferenceChanged compares their SharedPreferences objects by identity to tell which
     * one fired.
     */
    private StreamPreferencesFragment mStreamPreferences;

    private ReaderPreferencesFragment mReaderPreferences;

    /**
     * Subscription prompt panel; it is told about each new stream, and its data changes refresh
     * the action bar.
     */
    private NotSubscribedFragment mNotSubscribed;

    private ListView mListView;

    private StreamAdapter mAdapter;

    /**
     * Wraps the loader manager for LOADER_ITEMS; init, restart, destroy, refresh and retry all go
     * through it.
     */
    private Loadable mItems;

    private ItemSelector mItemSelector;

    private Observer mObserver;

    /**
     * Current items URI, or null when the intent could not be mapped; every loader start and menu
     * decision keys off it.
     */
    private Uri mUri;

    /**
     * Title from the intent, or the expanded search template; getStreamTitle prefers it over
     * cursor extras, and it is passed to every dialog.
     */
    private CharSequence mTitle;

    /**
     * Read from the same title extra as mTitle but not replaced for searches; it is used only for
     * the empty text of a friend's shared stream.
     */
    private CharSequence mDisplayName;

    /**
     * Set from the folder extra; it picks the folder or the tag menu and is passed to
     * RenameLabelDialog.
     */
    private boolean mFolder;

    /**
     * When true, changeUri asks Loadable to refresh before restarting the loader;
     * setRefreshBeforeLoading can turn this off.
     */
    private boolean mRefreshBeforeLoading = true;

    /**
     * Callback for a host that tracks the stream; set through setObserver, and only one is held at
     * a time.
     */
    public static interface Observer {

        /**
         * Called from handleUriChanged after each URI change or state restore.
         */
        public void onStreamChanged();

        /**
         * Called after onLoadFinished has put the new cursor into the adapter.
         */
        public void onStreamLoaded();

        /**
         * Called after onLoaderReset has cleared the adapter's cursor.
         */
        public void onStreamUnloaded();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_list, root, false);
        mEmpty = (TextView) view.findViewById(R.id.empty);

        // All three fragments must already be registered under these ids. The casts in
        // findFragmentById are unchecked, and a missing fragment fails with a NullPointerException
        // on first use.
        mNotSubscribed = findFragmentById(R.id.fragment_not_subscribed);
        mNotSubscribed.registerDataSetObserver(new SubscribedDataSetObserver());
        mReaderPreferences = findFragmentById(R.id.fragment_stream_reader_preferences);
        mStreamPreferences = findFragmentById(R.id.fragment_stream_stream_preferences);

        mReaderPreferences.setOnSharedPreferenceChangeListener(this);
        mStreamPreferences.setOnSharedPreferenceChangeListener(this);

        Context context = view.getContext();

        mListView = (ListView) view.findViewById(android.R.id.list);

        // TODO: The adapter should take Loadable as a constructor parameter.
        mAdapter = new StreamAdapter(context);
        // Recomputes the empty text each time the adapter's data changes.
        mAdapter.registerDataSetObserver(new StreamObserver());

        mListView.setAdapter(new ListDecorator(mAdapter, this));

        // The callbacks come from callbacks(view), which layers list-state handling and the
        // window's observer over this fragment's own LoaderCallbacks.
        mItems = new Loadable(context, getLoaderManager(), LOADER_ITEMS, callbacks(view));

        // Scroll events are forwarded to mItems.
        mListView.setOnScrollListener(new ListScrollObserver(mItems));
        registerForContextMenu(mListView);

        // Built after the adapter exists, because it registers itself as the adapter's observer.
        mItemSelector = new ItemSelector(mListView, mAdapter);

        setHasOptionsMenu(true);

        // On recreation, the saved URI and title are restored and pushed to the dependent
        // fragments before the loader starts. initLoaderIf then runs only when a URI exists, so a
        // fresh fragment waits for changeIntent.
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable(STATE_URI);
            mTitle = savedInstanceState.getCharSequence(STATE_TITLE);
            handleUriChanged();
        }

        // If there is a saved URI, initialize the loader.
        // TODO: Inflate adapter from savedInstanceState.
        mItems.initLoaderIf(mUri != null);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter's cursor before the view is torn down.
        mAdapter.swapCursor(null);
        super.onDestroyView();
    }

    private LoaderManager.LoaderCallbacks<Cursor> callbacks(View view) {
        // This fragment serves both as the inner LoaderCallbacks and as the click listener, so
        // onLoadFinished and the retry click are reached through the wrapper.
        LoaderManager.LoaderCallbacks<Cursor> callbacks = ListStateObserver.forFragment(this, view, this, this);
        return ReaderWindow.from(getActivity()).observe(this, callbacks);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findFragmentById(int viewId) {
        FragmentManager fm = getFragmentManager();
        return (T) fm.findFragmentById(viewId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, an existing items loader is told its content changed, so it delivers
        // fresh data; if no loader exists yet, nothing happens.
        workAroundLoaderBug();
    }

    private void workAroundLoaderBug() {
        Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ITEMS);
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    @Override
    public void onPause() {
        // Pending adapter changes are synced before the fragment pauses.
        mAdapter.syncChanges();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // mUri may be null; the Bundle then stores null, and onCreateView skips starting the
        // loader.
        savedInstanceState.putParcelable(STATE_URI, mUri);
        savedInstanceState.putCharSequence(STATE_TITLE, mTitle);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Identity comparison decides which preference fragment fired. For the reader preference,
        // only the read-items-visible key matters, and only once a stream URI is set; turning read
        // items off gives excludeRead true, and changeUri reloads the rewritten URI. For the
        // stream preference, the ranking stored for this stream id is copied into the URI.
        if (preferences == mReaderPreferences.getSharedPreferences()) {
            if (ReaderPreference.READ_ITEMS_VISIBLE.matches(key) && mUri != null
                    && ReaderContract.Items.getStreamId(mUri) != null) {
                boolean excludeRead = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(preferences);
                changeUri(ReaderContract.Items.setExcludeRead(mUri, excludeRead));
            }
        } else if (preferences == mStreamPreferences.getSharedPreferences() && mUri != null) {
            String id = ReaderContract.Items.getStreamId(mUri);
            if (id != null) {
                String ranking = StreamPreferences.getRanking(preferences, id);
                changeUri(ReaderContract.Items.setRanking(mUri, ranking));
            }
        }
    }

    /**
     * Maps an incoming intent to an items URI and loads it. The title, folder flag, not-subscribed
     * panel and scroll position are reset first. Then exactly one branch, chosen by action or data
     * scheme, ends in changeUri or in handing a single item to another activity. Intents that
     * cannot be mapped are logged and end in changeUri(null), which leaves no loader running.
     */
    public void changeIntent(Intent intent) {
        if (intent == null) {
            // A null intent is rejected before any state is touched.
            throw new NullPointerException();
        }

        mTitle = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        mDisplayName = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        mFolder = intent.getBooleanExtra("folder", false);
        mNotSubscribed.reset();

        resetList();

        Context context = getActivity();
        String action = intent.getAction();
        Uri data = intent.getData();
        String type = intent.resolveType(context);

        String scheme = data != null ? data.getScheme() : null;

        // In a search, the query extra is required. Without app data, the default account from
        // local preferences is used, and with no account at all the result is changeUri(null). An
        // optional stream_id value in the app data is passed into the search URI.
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Bundle input = intent.getBundleExtra(SearchManager.APP_DATA);
            if (query == null) {
                throw new IllegalArgumentException("query was not specified");
            }

            if (input == null) {
                Log.w(TAG, "app_data was not specified");
                input = new Bundle();

                Account defaultAccount = LocalPreferences.getAccount(context);
                if (defaultAccount != null) {
                    input.putString("authAccount", defaultAccount.name);
                }
            }

            CharSequence templateTitle = getText(R.string.title_search);
            // The query replaces the ^1 placeholder in the search title template.
            mTitle = TextUtils.expandTemplate(templateTitle, query);

            String name = input.getString("authAccount");
            String stream = input.getString("stream_id");

            if (name != null) {
                // The account name from the app data is paired with a fixed account type.
                Account account = new Account(name, "com.google");
                Uri items = ReaderContract.Items.searchUri(account, query, stream);
                changeUri(items);
            } else {
                Log.e(TAG, "Cannot search without account");
                changeUri(null);
            }
        } else if (Intent.ACTION_VIEW.equals(action)
                && ReaderContract.Items.CONTENT_ITEM_TYPE.equals(type)) {
            // For a single item, clearing the explicit component lets the intent resolve afresh.
            // This activity then finishes, leaving the item viewer on top.
            intent.setComponent(null);
            startActivity(intent);
            getActivity().finish();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // An items URI is loaded as given; stream, subscription and tag URIs are converted
            // below.
            if (ReaderContract.Items.CONTENT_TYPE.equals(type)) {
                changeUri(data);
            } else if (SUPPORTED_CONTENT_TYPES.contains(type)) {
                Account account = ReaderContract.Accounts.getAccount(data);
                if (account != null) {
                    // The last path segment of the data URI is taken as the stream id.
                    String streamId = data.getLastPathSegment();

                    // Set the correct read/xt params for stream.
                    boolean excludeRead = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(context, account)
                            && !ReaderStream.getReadItemsVisible(streamId);

                    // Resolve stream ordering according to user preferences.
                    String ranking = StreamPreferences.getRanking(context, account, streamId);

                    // Create final URI.
                    Uri items = ReaderContract.Items.streamUri(account, streamId, excludeRead,
                            ranking);

                    // Read items are excluded only when the account-level preference hides them
                    // and the stream does not force them visible. The ranking comes from the
                    // per-stream preference.
                    changeUri(items);
                } else {
                    Log.e(TAG, "Account was not specified: " + data);
                    changeUri(null);
                }
            } else {
                Log.e(TAG, "Unsupported content type: " + type);
                changeUri(null);
            }
        } else if ("http".equals(scheme)) {
            Account account = LocalPreferences.getAccount(context);
            if (account != null) {
                String stream = ReaderStream.createSubscriptionId(data);

                boolean excludeRead = false;
                String ranking = "newest";

                Uri items = ReaderContract.Items.streamUri(account, stream, excludeRead, ranking);
                changeUri(items);
            } else {
                Log.e(TAG, "Account not selected");
                changeUri(null);
            }
        } else {
            Log.e(TAG, "Unsupported intent data: " + data);
            changeUri(null);
        }
    }

    /**
     * Toggles stack-from-bottom on and then off, leaving normal top-down stacking.
     */
    public void resetList() {
        // Scroll to the top.
        mListView.setStackFromBottom(true);
        mListView.setStackFromBottom(false);
    }

    /**
     * The old loader is destroyed before mUri changes, and dependents are updated from the new URI
     * before the loader restarts. onCreateLoader reads mUri, so it must already hold the new
     * value; with a null URI, no loader is started.
     */
    private void changeUri(Uri items) {
        mItems.destroyLoader();
        mUri = items;

        handleUriChanged();
        if (mRefreshBeforeLoading) {
            mItems.refreshBeforeLoading();
        }
        mItems.restartLoaderIf(mUri != null);
    }

    /**
     * Shared by changeUri and state restore; it updates the preference fragments, subscription
     * panel, options menu and observer from mUri, in that order.
     */
    private void handleUriChanged() {
        updatePreferences();
        updateNotSubscribedFragment();
        updateActionBar();
        notifyObserver();
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    /**
     * Observers are registered directly on the adapter, alongside StreamObserver and ItemSelector.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        // TODO: Use a public API.
        Cursor cursor = mAdapter.getCursor();
        // Only rows whose item is the adapter's cursor object open an item; other rows are
        // ignored, as is a null intent from the adapter.
        if (item != null && item == cursor) {
            Intent intent = mAdapter.newViewItemInStreamIntent(cursor, mUri);
            if (intent != null) {
                if (mTitle != null) {
                    intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                }
                // The panel's declined state travels with the intent.
                intent.putExtra("com.google.reader.intent.extra.SUBSCRIBE_DECLINED", mNotSubscribed.getDeclined());
                // When an item fragment is in this layout, the viewer starts plainly. Otherwise a
                // result is requested so the returned item can be scrolled to.
                if (hasItemFragment()) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, REQUEST_VIEW_ITEM);
                }
            }
        }
    }

    private boolean hasItemFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_item);
        // Requires the fragment to be declared in the layout; a fragment that was only added at
        // runtime does not count.
        return fragment != null && fragment.isInLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQUEST_VIEW_ITEM, the id from the result URI, for example 42 from a URI ending in
        // /42, is selected through ItemSelector. A successful tag delete or rename reopens the
        // main screen for the account. A successful mark-all-read updates the adapter.
        switch (requestCode) {
            case REQUEST_VIEW_ITEM:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        Log.w(TAG, "Result data was null");
                        break;
                    }
                    Uri uri = data.getData();
                    if (uri == null) {
                        Log.e(TAG, "Result had no content URI");
                        break;
                    }
                    long id = ContentUris.parseId(uri);
                    // parseId returns -1 when the URI has no last path segment.
                    if (id == -1) {
                        Log.e(TAG, "Unexpected content URI: " + uri);
                        break;
                    }
                    mItemSelector.setSelectedItemId(id);
                }
                break;
            case REQUEST_DELETE_TAG:
            case REQUEST_RENAME_TAG:
                if (resultCode == Activity.RESULT_OK) {
                    MainScreen.show(getActivity(), getAccount());
                }
                break;
            case REQUEST_MARK_ALL_AS_READ:
                if (resultCode == Activity.RESULT_OK) {
                    mAdapter.showAllAsRead();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Feeds a synthetic key-down to the list and returns whether the list consumed it.
     */
    private boolean simulateKeyDown(int keyCode) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        return mListView.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Handles view-specific keyboard shortcuts. This method may also fire
     * simulated key strokes using {@link KeyEvent}.
     * 
     * @see ListFragment#onListItemClick(ListView, View, int, long)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Object item = mListView.getSelectedItem();
        Cursor cursor = mAdapter.getCursor();
        boolean used;
        // The adapter gets the key first, but only when a cursor row is selected. Otherwise J and
        // K move the selection like D-pad down and up, and any other key is reported as unused.
        if (item != null && item == cursor && mAdapter.onKeyDown(cursor, keyCode, event)) {
            used = true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_J:
                    used = simulateKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_K:
                    used = simulateKeyDown(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                default:
                    used = false;
                    break;
            }
        }
        return used;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // All three menus are inflated each time, and mFolder picks the folder or tag menu. With
        // no URI, every item keeps its inflated visibility.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.item_list_options, menu);
        inflater.inflate(R.menu.subscription_context, menu);
        inflater.inflate(mFolder ? R.menu.folder_context : R.menu.tag_context, menu);

        if (mUri != null) {
            SharedPreferences preferences = mReaderPreferences.getSharedPreferences();
            // Without reader preferences, or during a search, every stream action is hidden and
            // the method returns early.
            if (preferences == null || isSearch()) {
                menu.findItem(R.id.menu_new_items).setVisible(false);
                menu.findItem(R.id.menu_all_items).setVisible(false);

                menu.findItem(R.id.menu_mark_all_as_read).setVisible(false);
                menu.findItem(R.id.menu_change_ranking).setVisible(false);
                menu.findItem(R.id.menu_unsubscribe).setVisible(false);
                menu.findItem(R.id.menu_rename_subscription).setVisible(false);
                menu.findItem(R.id.menu_change_folders).setVisible(false);
                menu.findItem(R.id.menu_rename_tag).setVisible(false);
                menu.findItem(R.id.menu_delete_tag).setVisible(false);

                return;
            }

            String streamId = ReaderContract.Items.getStreamId(mUri);

            // Web feeds count as subscriptions, and only labels get the tag rename and delete
            // actions.
            boolean subscription = ReaderStream.isSubscription(streamId)
                    || ReaderStream.isWebFeed(streamId);
            boolean label = ReaderStream.isLabel(streamId);

            boolean readItemsVisible = ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(preferences);

            // When read items are shown, the menu offers new items only, and the reverse when they
            // are hidden.
            menu.findItem(R.id.menu_new_items).setVisible(readItemsVisible);
            menu.findItem(R.id.menu_all_items).setVisible(!readItemsVisible);

            // TODO: Enable whenever there are unread items.
            menu.findItem(R.id.menu_mark_all_as_read).setVisible(true);

            menu.findItem(R.id.menu_change_ranking).setVisible(true);
            // Unsubscribe is also hidden while the not-subscribed panel is visible.
            menu.findItem(R.id.menu_unsubscribe).setVisible(
                    subscription && !mNotSubscribed.isPanelVisible());

            menu.findItem(R.id.menu_rename_subscription).setVisible(subscription);
            menu.findItem(R.id.menu_change_folders).setVisible(subscription);

            menu.findItem(R.id.menu_rename_tag).setVisible(label);
            menu.findItem(R.id.menu_delete_tag).setVisible(label);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The read-item toggles only write the preference; the URI change then follows through
        // onSharedPreferenceChanged.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_new_items:
                mReaderPreferences.setReadItemsVisiblePreference(false);
                break;
            case R.id.menu_all_items:
                mReaderPreferences.setReadItemsVisiblePreference(true);
                break;
            case R.id.menu_mark_all_as_read:
                // Asks for confirmation first when the confirm preference is set; otherwise the
                // adapter marks everything read at once.
                if (mReaderPreferences.getConfirmMarkAsRead()) {
                    confirmMarkAllAsRead();
                } else {
                    mAdapter.markAllAsRead();
                }
                break;
            case R.id.menu_change_ranking:
                showRankingChooser();
                break;
            case R.id.menu_unsubscribe:
                unsubscribe();
                break;
            case R.id.menu_rename_subscription:
                renameSubscription();
                break;
            case R.id.menu_delete_tag:
                showDeleteConfirmation();
                break;
            case R.id.menu_rename_tag:
                renameTag();
                break;
            case R.id.menu_change_folders:
                changeFolders();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void renameSubscription() {
        // This and the following subscription and tag actions do nothing when the URI does not
        // name a matching stream, because the getters then return null.
        Uri uri = getSubscriptionUri();
        if (uri != null) {
            DialogFragment dialog = new RenameSubscriptionDialog(uri, mTitle);
            dialog.show(getFragmentManager(), DIALOG_RENAME_CONFIRM);
        }
    }

    private void unsubscribe() {
        Uri uri = getSubscriptionUri();
        if (uri != null) {
            DialogFragment dialog = new UnsubscribeConfirmationDialog(uri, mTitle);
            dialog.show(getFragmentManager(), DIALOG_UNSUBSCRIBE_CONFIRM);
        }
    }

    private void changeFolders() {
        Uri uri = getSubscriptionUri();
        if (uri != null) {
            // Opens the subscription URI with a tagging intent action; no result is requested.
            Intent intent = new Intent("org.openintents.action.TAG", uri);
            startActivity(intent);
        }
    }

    private void showDeleteConfirmation() {
        Uri uri = getTagUri();
        if (uri != null) {
            DialogFragment dialog = new DeleteConfirmationDialog(uri, mTitle);
            // Setting the target fragment makes the dialog's result arrive in onActivityResult
            // with REQUEST_DELETE_TAG.
            dialog.setTargetFragment(this, REQUEST_DELETE_TAG);
            dialog.show(getFragmentManager(), DIALOG_DELETE_CONFIRM);
        }
    }

    private void renameTag() {
        Uri uri = getTagUri();
        if (uri != null) {
            DialogFragment dialog = new RenameLabelDialog(uri, mTitle, mFolder);
            // Its result comes back as REQUEST_RENAME_TAG, which reopens the main screen.
            dialog.setTargetFragment(this, REQUEST_RENAME_TAG);
            dialog.show(getFragmentManager(), DIALOG_RENAME_CONFIRM);
        }
    }

    private void confirmMarkAllAsRead() {
        // TODO: Use mAdapter.getStreamItemsUri()
        Uri uri = getItemsUri();
        // getItemsUri returns mUri, so the dialog always receives a non-null URI.
        if (uri != null) {
            DialogFragment dialog = new MarkAllReadConfirmationDialog(mUri, mTitle);
            dialog.setTargetFragment(this, REQUEST_MARK_ALL_AS_READ);
            dialog.show(getFragmentManager(), DIALOG_MARK_ALL_AS_READ_CONFIRM);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Context menu entries come from the adapter. onContextItemSelected falls back to the
        // superclass only when the adapter declines the item.
        mAdapter.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return mAdapter.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    private void showRankingChooser() {
        if (mUri != null) {
            // No target fragment is set, so nothing here waits for this dialog's result.
            RankingDialog dialog = new RankingDialog(mUri, mTitle);
            dialog.show(getFragmentManager(), DIALOG_RANKING);
        }
    }

    public void setRefreshBeforeLoading(boolean refreshBeforeLoading) {
        mRefreshBeforeLoading = refreshBeforeLoading;
    }

    /**
     * Does nothing without a URI. When the URI has no exclude target, meaning all items,
     * Loadable.refresh() runs; otherwise refresh(0) is called.
     */
    public void refresh() {
        if (mUri != null) {
            boolean allItems = ReaderContract.Items.getExcludeTarget(mUri) == null;
            if (allItems) {
                mItems.refresh();
            } else {
                mItems.refresh(0);
            }
        }
    }

    private boolean isSearch() {
        Uri uri = getItemsUri();
        // A search is recognized by a query parameter in the current URI.
        return uri != null && ReaderContract.Items.getQuery(uri) != null;
    }

    private void updateNotSubscribedFragment() {
        Account account = getAccount();
        String streamId = getStreamId();
        String title = mTitle != null ? mTitle.toString() : null;
        // The panel gets the account, stream and title when both account and stream id are known;
        // otherwise it is cleared.
        if (account != null && streamId != null) {
            mNotSubscribed.changeStreamId(account, streamId, title);
        } else {
            mNotSubscribed.clear();
        }
    }

    private void updateActionBar() {
        // Rebuilds the options menu so visibility follows the new URI or panel state.
        ReaderWindow.invalidateOptionsMenu(getActivity());
    }

    private void updatePreferences() {
        if (mUri != null) {
            Account account = ReaderContract.Accounts.getAccount(mUri);
            String streamId = ReaderContract.Items.getStreamId(mUri);
            mReaderPreferences.setAccount(account);
            mStreamPreferences.setStream(account, streamId);
        } else {
            mReaderPreferences.clear();
            mStreamPreferences.clear();
        }
    }

    private void notifyObserver() {
        if (mObserver != null) {
            mObserver.onStreamChanged();
        }
    }

    /**
     * Returns the intent or search title first, then the title in the cursor's extras, then the
     * app name.
     */
    public CharSequence getStreamTitle() {
        Cursor cursor = mAdapter.getCursor();
        if (mTitle != null) {
            return mTitle;
        } else if (cursor != null) {
            CharSequence title = cursor.getExtras().getCharSequence(Intent.EXTRA_TITLE);
            return title != null ? title : getText(R.string.app_name);
        } else {
            return getText(R.string.app_name);
        }
    }

    public Uri getItemsUri() {
        return mUri;
    }

    public Account getAccount() {
        // Null whenever no URI is set; getStreamId behaves the same way.
        return mUri != null ? ReaderContract.Accounts.getAccount(mUri) : null;
    }

    public String getStreamId() {
        Uri uri = getItemsUri();
        return uri != null ? ReaderContract.Items.getStreamId(uri) : null;
    }

    private Uri getSubscriptionUri() {
        Account account = getAccount();
        String streamId = getStreamId();
        // Non-null only for a subscription or web-feed stream with a known account.
        return account != null && streamId != null
                && (ReaderStream.isSubscription(streamId) || ReaderStream.isWebFeed(streamId)) ? ReaderContract.Subscriptions
                .itemUri(account, streamId) : null;
    }

    private Uri getTagUri() {
        Account account = getAccount();
        String streamId = getStreamId();
        // Non-null only for a label stream with a known account.
        return account != null && streamId != null && ReaderStream.isLabel(streamId) ? //
                ReaderContract.Tags.itemUri(account, streamId) : null;
    }

    public void highlight(long id) {
        // Highlighting relies on single choice mode.
        boolean singleChoice = mListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE;
        if (!singleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // The current checked position is passed to the adapter along with the id. A found row
        // that is already checked ends the method without touching ItemSelector.
        int position = mListView.getCheckedItemPosition();
        Cursor cursor = mAdapter.findItem(id, position);
        if (cursor != null) {
            position = cursor.getPosition();
            // Avoid updating the selection twice.
            if (position != mListView.getCheckedItemPosition()) {
                mListView.setItemChecked(position, true);
            } else {
                return;
            }
        } else {
            // Reset the selection.
            mListView.clearChoices();
        }

        mItemSelector.setSelectedItemId(id);
    }

    public void showMainScreen() {
        MainScreen.show(getActivity(), getAccount());
    }

    private CharSequence getEmptyTextForFollowing(boolean onlyNew) {
        Context context = getActivity();
        // Following streams get different text for unread-only and all items.
        return onlyNew ? context.getText(R.string.empty_broadcast_friends_unread) : context
                .getText(R.string.empty_broadcast_friends);
    }

    private CharSequence getEmptyTextForSharedByMe(boolean onlyNew) {
        Context context = getActivity();
        return onlyNew ? context.getText(R.string.empty_stream) : context
                .getText(R.string.empty_shared);
    }

    private CharSequence getEmptyTextForSharedByFriend(boolean onlyNew) {
        Context context = getActivity();
        // The friend's name comes from mDisplayName; without it, the generic stream text is used.
        return mDisplayName != null ? onlyNew ? context.getString(
                R.string.empty_broadcast_unread, mDisplayName) : context.getString(
                R.string.empty_broadcast, mDisplayName)
                : context.getText(R.string.empty_stream);
    }

    private CharSequence getEmptyTextForShared(String streamId, boolean onlyNew) {

        Context context = getActivity();
        String userId = mAdapter.getUserId();
        // Without a known user id, the stream cannot be compared with the user's own broadcast id,
        // so generic text is returned.
        if (userId == null) {
            return context.getText(R.string.empty_stream);
        } else {
            String myId = ReaderStream.createBroadcastId(userId);
            return streamId.equals(myId) ? getEmptyTextForSharedByMe(onlyNew)
                    : getEmptyTextForSharedByFriend(onlyNew);
        }
    }

    private CharSequence getEmptyTextForStream(String streamId, boolean onlyNew) {
        Context context = getActivity();
        // The first matching check wins. My stuff, notes and starred get their own text only when
        // all items are shown; with only new items they fall through to later checks, usually
        // ending at the generic text.
        if (ReaderStream.isMyStuff(streamId) && !onlyNew) {
            return context.getText(R.string.empty_stuff);
        } else if (ReaderStream.isBroadcast(streamId)) {
            return getEmptyTextForShared(streamId, onlyNew);
        } else if (ReaderStream.isNotes(streamId) && !onlyNew) {
            return context.getText(R.string.empty_notes);
        } else if (ReaderStream.isStarred(streamId) && !onlyNew) {
            return context.getText(R.string.empty_starred);
        } else if (ReaderStream.isFollowing(streamId)) {
            return getEmptyTextForFollowing(onlyNew);
        } else {
            return context.getText(R.string.empty_stream);
        }
    }

    private CharSequence getEmptyText() {
        Uri uri = getItemsUri();
        Context context = getActivity();
        String streamId = ReaderContract.Items.getStreamId(uri);
        String query = ReaderContract.Items.getQuery(uri);
        // onlyNew is true when the URI excludes the read state. The exclude target is first
        // normalized with unsetUserId and then compared with the read-state stream id. A URI with
        // no stream id but a query gets the query in its text.
        if (streamId != null) {
            String excludeTarget = ReaderContract.Items.getExcludeTarget(uri);
            if (excludeTarget != null) {
                excludeTarget = ReaderStream.unsetUserId(excludeTarget);
            }
            boolean onlyNew = "user/-/state/com.google/read".equals(excludeTarget);
            return getEmptyTextForStream(streamId, onlyNew);
        } else if (query != null) {
            return context.getString(R.string.empty_search, query);
        } else {
            return context.getText(R.string.empty_stream);
        }
    }

    private void updateEmptyText() {
        CharSequence text = getEmptyText();
        mEmpty.setText(text);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only one loader exists; the asserts run only when assertions are enabled.
        assert LOADER_ITEMS == id;
        // The loader is built from mUri at creation time.
        return mAdapter.createLoader(mUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        assert LOADER_ITEMS == loader.getId();
        mAdapter.swapCursor(data);
        // The host hears of the load only after the cursor is in the adapter.
        if (mObserver != null) {
            mObserver.onStreamLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        assert LOADER_ITEMS == loader.getId();
        mAdapter.swapCursor(null);
        if (mObserver != null) {
            mObserver.onStreamUnloaded();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry view is handled, by asking Loadable to retry.
        switch (v.getId()) {
            case R.id.retry:
                mItems.retry();
                break;
        }
    }

    /**
     * Keeps the empty-list text in step with the current URI whenever the adapter reports new
     * data.
     */
    private final class StreamObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            updateEmptyText();
        }

    }

    private final class SubscribedDataSetObserver extends DataSetObserver {

        /**
         * Re-evaluates menu visibility, for example the unsubscribe item that depends on the
         * panel's visibility.
         */
        @Override
        public void onChanged() {
            updateActionBar();
        }

    }

    public boolean isLoaded() {
        // Loaded means the adapter holds a cursor; onLoaderReset and onDestroyView clear it.
        return mAdapter.getCursor() != null;
    }

    /**
     * Selects an item in a stream. Keeps the state after the data set changes.
     */
    private static class ItemSelector extends DataSetObserver implements Runnable {

        /**
         * mDataValid is false until the first onChanged and again after onInvalidated. mSyncItemId
         * holds an id requested while data was invalid, and mSyncPosition holds the position
         * waiting for the posted run.
         */
        private final ListView mListView;

        private final StreamAdapter mAdapter;

        private boolean mDataValid;

        private Long mSyncItemId;

        private Integer mSyncPosition;

        public ItemSelector(ListView listView, StreamAdapter adapter) {
            // A null list view fails at once; the adapter is dereferenced right away when this
            // registers itself as its observer.
            if (listView == null) {
                throw new NullPointerException("ListView is null");
            }
            mListView = listView;
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(this);
        }

        public void setSelectedItemId(long id) {
            // With valid data the item is looked up immediately; otherwise only the most recently
            // requested id is kept and applied on the next onChanged.
            if (mDataValid) {
                selectItem(id);
            } else {
                mSyncItemId = id;
            }
        }

        @Override
        public void onChanged() {
            // The pending id is applied once and then dropped, whether or not the item was found.
            mDataValid = true;
            if (mSyncItemId != null) {
                long id = mSyncItemId.longValue();
                selectItem(id);
                mSyncItemId = null;
            }
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
        }

        /**
         * @param id the item identifier.
         * @return the position of the item, or -1 if the item was not found.
         */
        private int findItem(long id) {
            // Linear scan over the adapter that relies on getItem returning the cursor itself for
            // data rows, comparing getItemId(cursor) with the id. If id 7 sits in the third row,
            // it returns 2. Header views would shift list positions, so they are refused.
            Cursor cursor = mAdapter.getCursor();
            int count = mAdapter.getCount();

            if (mListView.getHeaderViewsCount() > 0) {
                throw new IllegalStateException("Header views are not supported");
            }

            // TODO: getItemAtPosition(position) does the header view and
            // footer view work around.
            for (int i = 0; i < count; i++) {
                Object item = mAdapter.getItem(i);
                if (item != null && item == cursor && id == mAdapter.getItemId(cursor)) {
                    return i;
                }
            }
            return -1;
        }

        private void selectItem(long id) {
            int position = findItem(id);
            // An id that is not found leaves the list unchanged.
            if (position >= 0) {
                showPositionAfterLayout(position);
            }
        }

        private void showPositionAfterLayout(int position) {
            // Posting defers the scroll until the list has handled pending layout. A later call
            // before the run replaces the stored position, and the run clears it.
            mSyncPosition = position;
            mListView.post(this);
        }

        @Override
        public void run() {
            if (mSyncPosition != null) {
                int position = mSyncPosition.intValue();
                showPosition(position);
                mSyncPosition = null;
            }
        }

        private void showPosition(int position) {
            // In touch mode the list scrolls only when the row is not strictly between the first
            // and last visible positions, so rows at either edge are scrolled as well. Outside
            // touch mode, setSelection moves the selection.
            if (mListView.isInTouchMode()) {
                boolean visible = position > mListView.getFirstVisiblePosition()
                        && position < mListView.getLastVisiblePosition();
                if (!visible) {
                    smoothScrollToPosition(position);
                }
            } else {
                mListView.setSelection(position);
            }
        }

        private void smoothScrollToPosition(int position) {
            // On Froyo and later the method is called through reflection; on earlier levels
            // setSelection jumps instead. Any failure of the reflective call is logged, and no
            // scroll happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                try {
                    Method smoothScrollToPosition =
                            AbsListView.class.getMethod("smoothScrollToPosition", int.class);
                    smoothScrollToPosition.invoke(mListView, position);
                } catch (Throwable tr) {
                    Log.e(TAG, "Call to smoothScrollToPosition(int) failed", tr);
                }
            } else {
                mListView.setSelection(position);
            }
        }

    }

}

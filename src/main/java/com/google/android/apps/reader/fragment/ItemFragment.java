/*
 * Shows a stream of items one per page in a ViewPager, loading them through a Loadable that runs
 * this fragment's loader callbacks wrapped in an ItemStateObserver, which toggles the loading and
 * error views. Each loaded cursor goes through swapCursor, which tries to keep the pager on the
 * item whose id is held in mItemId. ItemDataSetObserver then marks that item read, refreshes the
 * pager, action bar, progress, star box and swipe hint, falls back to a single-item query if the
 * item is missing from the stream, and asks for more items near the end. Page changes, keys, the
 * star toggle and menu actions all act on the cursor row found for mItemId. mUri must be set by
 * changeUri or by restored state before the loader starts.
 */
package com.google.android.apps.reader.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.widget.ItemAdapter;
import com.google.android.apps.reader.widget.ReaderViewPager;
import com.google.android.apps.reader.widget.ReaderWindow;

/**
 * Displays items.
 */
public class ItemFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ItemActivity";

    /**
     * Loader id; the loader callbacks assert that they only ever see this id.
     */
    private static final int LOADER_ITEMS = 1;

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; each pair must match.
     */
    private static final String STATE_URI = "reader:uri";
    private static final String STATE_ITEM = "reader:item";
    private static final String STATE_MARKED_READ = "reader:marked_read";

    /**
     * When fewer than LOAD_MORE_DISTANCE rows remain from the current position, LOAD_MORE_AMOUNT
     * more are requested; e.g. 30 rows at position 21 gives 30 - 21 = 9 < 10, so 20 more are asked
     * for.
     */
    private static final int LOAD_MORE_AMOUNT = 20;
    private static final int LOAD_MORE_DISTANCE = 10; // items left

    // Attributes

    private SharedPreferences mLocalPreferences;

    /**
     * Id of the shown item, taken from the item URI in changeUri or from the selected page; every
     * findItem lookup uses it, and 0 makes changeQueryIfItemNotFound do nothing.
     */
    private long mItemId;
    /**
     * Query the loader runs: the stream URI, or the item URI itself when changeUri got no stream.
     */
    private Uri mUri;

    /**
     * swapCursor can replace this with a new instance, so other code must always read the field
     * rather than keep a reference.
     */
    private ItemAdapter mItemAdapter;
    /**
     * A single observer that swapCursor moves from the old adapter to each new one.
     */
    private ItemDataSetObserver mItemObserver;

    private Loadable mItems;
    private ReaderViewPager mItemView;
    private View mHintSwipe;

    /**
     * Set through setStreamLoading; while true, markRead only records that marking is still
     * pending.
     */
    private boolean mStreamLoading;
    /**
     * True once the current item has been handled by markRead; it is saved with the instance state
     * so a restored fragment does not mark the item again.
     */
    boolean mMarkedRead;

    private CheckBox mStarToggle;

    /**
     * Optional single listener, told after every page selection.
     */
    private Observer mObserver;

    /**
     * Outside observers that ItemDataSetObserver forwards adapter changes and invalidations to.
     */
    private final DataSetObservable mDataSetObservers = new DataSetObservable();

    // Inlines

    private boolean isVolumeKeyNavigationEnabled() {
        return mLocalPreferences
                .getBoolean("volume_key_navigation", false);
    }

    private boolean moveToNextItemOrPage() {
        return moveToNext();
    }

    /**
     * Ignores max-age and item-count parameters, so URIs that differ only in those count as the
     * same stream.
     */
    private boolean isDifferentUri(Uri uri) {
        return !ReaderContract.equalsIgnoreMaxAgeAndItemCount(mUri, uri);
    }

    // Creation and Destruction

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View item = inflater.inflate(R.layout.item_fragment, root, false);

        final Context context = getActivity();

        mLocalPreferences = LocalPreferences.get(context);

        // The observer is registered before any cursor arrives, so the first data change already
        // runs the refresh.
        mItemObserver = new ItemDataSetObserver();

        mItemAdapter = new ItemAdapter(context, getFragmentManager());
        mItemAdapter.registerObserver(mItemObserver);

        // Loader callbacks pass through ItemStateObserver first, so the loading and error views in
        // the inflated layout follow each load.
        mItems = new Loadable(context, getLoaderManager(), LOADER_ITEMS,
                new ItemStateObserver(this, item, this));

        mItemView = (ReaderViewPager) item.findViewById(R.id.item_container);
        mItemView.setOnPageChangeListener(this);

        mHintSwipe = item.findViewById(R.id.hint_swipe);
        mHintSwipe.findViewById(R.id.hint_swipe_dismiss).setOnClickListener(this);

        setHasOptionsMenu(true);

        // Only a restored fragment starts the loader here, and only when a URI was saved;
        // otherwise loading waits for changeUri.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
            mItems.initLoaderIf(null != mUri);
        }

        return item;
    }

    // LoaderCallbacks<Cursor> implementation

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        assert LOADER_ITEMS == id;
        // The adapter builds the loader from mUri, so mUri must be set before the loader is
        // started.
        return mItemAdapter.createLoader(mUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        assert LOADER_ITEMS == loader.getId();
        swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        assert LOADER_ITEMS == loader.getId();
        // A null cursor makes the adapter drop its data when the loader resets.
        swapCursor(null);
    }

    /**
     * Scans rows from 0 by moving the cursor, so it leaves the cursor at the match or past the
     * end; gives -1 for a null cursor or when no row has mItemId.
     */
    private int findCurrentItem(Cursor newData) {
        if (newData != null) {
            for (int i = 0; newData.moveToPosition(i); i++) {
                if (mItemId == mItemAdapter.getItemId(newData)) {
                    return i;
                }
            }
        }
        return -1; // not found
    }

    private void swapCursor(Cursor newData) {
        final int newPosition = findCurrentItem(newData);
        // First data: attach the adapter to the pager with no position handling.
        if (mItemView.getAdapter() == null) {
            // If view is not set up yet, set up with current data
            mItemAdapter.swapCursor(newData);
            mItemView.setAdapter(mItemAdapter);
        } else if (newPosition != -1 && newPosition == mItemView.getCurrentItem()) {
            // If the current position is the same, skip the observer
            mItemAdapter.swapCursor(newData);
        } else {
            // If position has changed, set up a new adapter, then register the
            // observer again and notify it directly.
            mItemAdapter.unregisterObserver(mItemObserver);
            // A fresh adapter makes the pager rebuild its pages at newPosition instead of keeping
            // pages laid out for the old rows.
            mItemAdapter = new ItemAdapter(getActivity(), getFragmentManager());
            mItemAdapter.swapCursor(newData);
            mItemView.setAdapter(mItemAdapter, newPosition);
            // The observer is registered only after the swap, so the swap does not fire it; it is
            // called directly below so mark-read and view refresh still run, but not when the data
            // was cleared.
            mItemAdapter.registerObserver(mItemObserver);
            if (newData != null) {
                mItemObserver.onChanged();
            }
        }
    }

    /**
     * Detaches the old box first so its changes no longer write star state; null just removes the
     * toggle.
     */
    public void setStarToggle(CheckBox checkBox) {
        if (null != mStarToggle) {
            mStarToggle.setOnCheckedChangeListener(null);
        }

        mStarToggle = checkBox;

        if (null != mStarToggle) {
            mStarToggle.setOnCheckedChangeListener(this);
        }
    }

    /**
     * The item id is read from the last segment of uri. With the same stream as before, only the
     * pager moves, or the single-item fallback runs if the item is absent; otherwise the data is
     * cleared and the loader restarts on the new query.
     */
    public void changeUri(Uri uri, Uri query) {
        if (uri == null) {
            throw new NullPointerException();
        }

        mItemId = ContentUris.parseId(uri);

        // The item's position is looked up in the adapter; POSITION_NONE from findItemPosition means
        // the item is not there.
        if (query != null && query.equals(mUri)) {
            // If stream is the same, just move to item and do not reset
            // loader
            final int position = mItemAdapter.findItemPosition(mItemId);
            if (position != ItemAdapter.POSITION_NONE) {
                mItemView.setCurrentItem(position);
            } else {
                changeQueryIfItemNotFound();
            }
        } else {
            // Reset all stream stuff
            swapCursor(null);
            // With no stream query, the item URI itself becomes the loader query.
            mUri = query != null ? query : uri;
            mItems.restartLoader();
        }
    }

    // State

    @Override
    public void onResume() {
        super.onResume();

        // Listening only between resume and pause; updateViews then catches up on anything that
        // changed while paused.
        mLocalPreferences.registerOnSharedPreferenceChangeListener(this);
        updateViews();
        onVolumeKeyNavigationPreferenceChanged();
    }

    @Override
    public void onPause() {
        mLocalPreferences.unregisterOnSharedPreferenceChangeListener(this);
        // Has the adapter sync its changes each time the fragment pauses.
        mItemAdapter.syncChanges();
        super.onPause();
    }

    // OnSharedPreferenceChangeListener implementation

    private void onVolumeKeyNavigationPreferenceChanged() {
        // Picks the volume stream the activity controls from the volume_key_navigation preference.
        if (isVolumeKeyNavigationEnabled()) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to the local preferences instance are handled.
        if (sharedPreferences == mLocalPreferences) {
            if ("volume_key_navigation".equals(key)) {
                onVolumeKeyNavigationPreferenceChanged();
            } else if ("show_swipe_hint".equals(key)) {
                updateSwipeHint();
            }
        }
    }

    private void updateSwipeHint() {
        final Context context = getActivity();
        final SharedPreferences localPreferences = LocalPreferences.get(context);
        // The hint shows when its preference is on, which is the default, and there are at least
        // two items to swipe between.
        boolean show = localPreferences.getBoolean("show_swipe_hint", true);
        show &= mItemAdapter.getCount() > 1;
        slideInOutBottom(mHintSwipe, show);
    }

    private static void slideInOutBottom(View view, boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        // Animates only on a real visibility change, so repeated updateViews calls do not replay
        // the slide.
        if (visibility != view.getVisibility()) {
            final Context context = view.getContext();
            Animation animation = AnimationUtils.loadAnimation(context, (show ? R.anim.slide_in_bottom
                            : R.anim.slide_out_bottom));
            view.startAnimation(animation);
            view.setVisibility(visibility);
        }
    }

    // Instance state

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable(STATE_URI, mUri);
        state.putLong(STATE_ITEM, mItemId);
        state.putBoolean(STATE_MARKED_READ, mMarkedRead);
    }

    private void onRestoreInstanceState(Bundle state) {
        mUri = state.getParcelable(STATE_URI);
        mItemId = state.getLong(STATE_ITEM);
        mMarkedRead = state.getBoolean(STATE_MARKED_READ);
    }

    // Action bar

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mItemAdapter.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is prepared for the current row, which is null when mItemId is not in the data.
        final Cursor current = mItemAdapter.findItem(mItemId);
        mItemAdapter.onPrepareOptionsMenu(menu, current);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        final Cursor current = mItemAdapter.findItem(mItemId);
        // Menu actions need the current row; when it is absent or the adapter declines the item,
        // the selection goes to super.
        if (current != null) {
            if (mItemAdapter.onOptionsItemSelected(item, current)) {
                processed = true;
                // Post processing
                switch (item.getItemId()) {
                    // After a delete the item is gone, so the activity is closed.
                    case R.id.menu_delete:
                        getActivity().finish();
                        break;
                }
            }
        }
        return processed ? true : super.onOptionsItemSelected(item);
    }

    // OnPageChangeListener implementation

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The new page's row supplies mItemId, and every step below relies on it.
        final Cursor current = mItemAdapter.getCursor(position);
        mItemId = mItemAdapter.getItemId(current);

        markRead();
        updateViews();
        // Falls back to the single-item query if the selected item is not in the loaded stream.
        changeQueryIfItemNotFound();
        loadMoreIfNearEnd();

        if (mObserver != null) {
            mObserver.onItemChanged();
        }
    }

    /**
     * Uses the row count of the cursor found for mItemId and only asks when the Loadable reports
     * it is ready, so one request is in flight at a time.
     */
    private void loadMoreIfNearEnd() {
        final Cursor current = mItemAdapter.findItem(mItemId);
        if (current != null) {
            final int currentPosition = current.getPosition();
            final int totalItems = current.getCount();
            if (totalItems - currentPosition < LOAD_MORE_DISTANCE
                    && mItems.isReadyToLoadMore()) {
                mItems.loadMore(LOAD_MORE_AMOUNT);
            }
        }
    }

    // OnClickListener implementation

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry button in the error view, wired to this fragment by ItemStateObserver.
            case R.id.retry:
                mItems.retry();
                break;

            case R.id.hint_swipe_dismiss:
                final Context context = getActivity();
                final SharedPreferences localPreferences = LocalPreferences.get(context);
                final SharedPreferences.Editor editor = localPreferences.edit();
                // Writing false fires onSharedPreferenceChanged while resumed, which hides the
                // hint through updateSwipeHint.
                editor.putBoolean("show_swipe_hint", false);
                editor.commit();
                break;
        }
    }

    public void send() {
        final Cursor current = mItemAdapter.findItem(mItemId);
        if (null != current) {
            mItemAdapter.sendItem(current);
        }
    }

    // OnCheckedChangeListener implementation

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the attached toggle counts; setStarChecked detaches the listener so changes made by
        // code never come back here.
        if (buttonView == mStarToggle) {
            final Cursor current = mItemAdapter.findItem(mItemId);
            if (current != null) {
                mItemAdapter.setStarred(current, isChecked);
            }
        }
    }

    // Methods

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys navigate only when the preference is on; otherwise they go to the switch
        // below and on to the adapter.
        if (isVolumeKeyNavigationEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    moveToPrevious();
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    moveToNext();
                    return true;
            }
        }

        // J, K and space are always consumed, even at the first or last item where no move
        // happens.
        switch (keyCode) {
            case KeyEvent.KEYCODE_J:
                moveToNext();
                return true;

            case KeyEvent.KEYCODE_K:
                moveToPrevious();
                return true;

            case KeyEvent.KEYCODE_SPACE:
                moveToNextItemOrPage();
                return true;

            default:
                // Any other key goes to the adapter for the current row; without one it is not
                // handled.
                final Cursor current = mItemAdapter.findItem(mItemId);
                return current != null ? mItemAdapter.onKeyDown(current, keyCode, event) : false;
        }
    }

    public boolean moveToPrevious() {
        final int position = mItemView.getCurrentItem();
        // Stops at the first page; returns whether the pager moved.
        if (position > 0) {
            mItemView.setCurrentItem(position - 1);
            return true;
        }
        return false;
    }

    public boolean moveToNext() {
        final int position = mItemView.getCurrentItem();
        // Stops at the last page, e.g. with 5 items at position 4 nothing moves and false is
        // returned.
        if (position < mItemAdapter.getCount() - 1) {
            mItemView.setCurrentItem(position + 1);
            return true;
        }
        return false;
    }

    void updateViews() {
        updateViewPager();
        updateActionBar();
        updateProgress();
        updateStarCheckBox();
        updateSwipeHint();
    }

    void markRead() {
        final Cursor current = mItemAdapter.findItem(mItemId);

        // The item is marked read only when loading has finished and its row exists; in the other
        // cases mMarkedRead stays false so markReadIfNotMarkedRead retries after the next data
        // change or once loading ends.
        if (mStreamLoading) {
            // If still loading, skip marking as read for now, but make sure it gets marked later
            mMarkedRead = false;
        } else if (null != current) {
            if (mItemAdapter.isUnread(current)) {
                // The adapter's silent flag is set only around this write and cleared afterwards.
                mItemAdapter.setSilent(true);
                mItemAdapter.markRead(current);
                mItemAdapter.setSilent(false);
            }
            mMarkedRead = true;
        } else {
            mMarkedRead = false;
        }
    }

    void markReadIfNotMarkedRead() {
        if (!mMarkedRead) {
            markRead();
        }
    }

    public void setStreamLoading(boolean loading) {
        if (loading != mStreamLoading) {
            mStreamLoading = loading;
            // When loading finishes, a pending mark-read runs right away.
            if (!mStreamLoading) {
                markReadIfNotMarkedRead();
            }
        }
    }

    public void updateProgress() {
        // Scales the adapter's percent to the window progress range; e.g. 50 gives 50 * 10000 /
        // 100 = 5000.
        final int progress = mItemAdapter.getProgress() * Window.PROGRESS_END / 100;
        ReaderWindow.setProgress(getActivity(), progress);
    }

    private void updateStarCheckBox() {
        final Cursor current = mItemAdapter.findItem(mItemId);
        setStarChecked(current != null && mItemAdapter.isStarred(current));
    }

    private void updateViewPager() {
        final int newPosition = mItemAdapter.findItemPosition(mItemId);
        // Moves the pager only when the item is present and not already shown, so no page change
        // is fired needlessly.
        if (newPosition != ItemAdapter.POSITION_NONE
                && newPosition != mItemView.getCurrentItem()) {
            mItemView.setCurrentItem(newPosition);
        }
    }

    private void updateActionBar() {
        ReaderWindow.invalidateOptionsMenu(getActivity());
    }

    void setStarChecked(boolean starred) {
        // Changes the box only when it differs, detaching the listener so this update is not
        // written back as a star change.
        if (mStarToggle != null && starred != mStarToggle.isChecked()) {
            mStarToggle.setOnCheckedChangeListener(null);
            mStarToggle.setChecked(starred);
            mStarToggle.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Acts only when the adapter has an account and a URI matching the current stream, so results
     * from an older query cannot trigger it, and the item is missing from them; it then reloads
     * just that item with no stream.
     */
    final void changeQueryIfItemNotFound() {
        if (mItemId != 0) {
            final Account account = mItemAdapter.getAccount();
            final Uri uri = mItemAdapter.getUri();
            if (account != null && uri != null // Check data availability
                    && !isDifferentUri(uri) // Do not change if data is old
                    && mItemAdapter.findItem(mItemId) == null) // Check item existence
            {
                // Not found, retry without a stream
                changeUri(ReaderContract.Items.itemUri(account, mItemId), null);
            }
        }
    }

    public Account getAccount() {
        // Null until mUri is set.
        return mUri != null ? ReaderContract.Accounts.getAccount(mUri) : null;
    }

    public String getStreamId() {
        return mUri != null ? ReaderContract.Items.getStreamId(mUri) : null;
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservers.registerObserver(observer);
    }

    public long getItemId() {
        return mItemId;
    }

    /**
     * Null when the current item is not in the loaded data.
     */
    public Uri getItemUri() {
        final Cursor current = mItemAdapter.findItem(mItemId);
        return null != current ? mItemAdapter.itemUri(current) : null;
    }

    /**
     * Returns mUri only when the resolver types it as a collection of items; a single-item query
     * gives null.
     */
    public Uri getItemsUri() {
        Uri uri = null;
        if (mUri != null) {
            final String type = getActivity().getContentResolver().getType(mUri);
            if (ReaderContract.Items.CONTENT_TYPE.equals(type)) {
                uri = mUri;
            } else {
                assert ReaderContract.Items.CONTENT_ITEM_TYPE.equals(type);
            }
        }
        return uri;
    }

    public void showMainScreen() {
        MainScreen.show(getActivity(), getAccount());
    }

    // Classes

    private class ItemDataSetObserver extends DataSetObserver {

        /**
         * Runs on every data change of the current adapter; the order matters because the fallback
         * query may replace the data.
         */
        @Override
        public void onChanged() {
            markReadIfNotMarkedRead();
            updateViews();
            changeQueryIfItemNotFound(); // Should be the last since it
                                         // reloads items
            loadMoreIfNearEnd();

            mDataSetObservers.notifyChanged(); // Forward changes to listeners
        }

        /**
         * Only forwards invalidation; no local views are updated.
         */
        @Override
        public void onInvalidated() {
            mDataSetObservers.notifyInvalidated(); // Forward changes to listeners
        }
    }

    /**
     * Listener told after every page selection.
     */
    public interface Observer {

        void onItemChanged();
    }
}

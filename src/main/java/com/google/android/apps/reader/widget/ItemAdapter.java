/*
 * Pages over item rows with one ItemViewFragment per cursor row. Cursor handling and every item
 * action are delegated to ItemsHelper, whose list view methods are never meant to run. swapCursor
 * and notifyDataSetChanged update the helper and then the pager, and getItemPosition relocates
 * each fragment's item by id in the current cursor, so pages follow their items across cursor
 * changes. The adapter also tracks the primary fragment, both to report reading progress and to
 * scroll the page that was left back to the top.
 */
package com.google.android.apps.reader.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.accounts.Account;

/**
 * Pager adapter that shows one item per page.
 */
public final class ItemAdapter extends FragmentStatePagerAdapter {

    private final ItemsHelper mHelper;

    /**
     * The fragment last passed to setPrimaryItem, or null before the first call.
     */
    private ItemViewFragment mCurrentPrimaryItem;

    /**
     * Row where the previous findItem succeeded, passed as a starting hint to the next search; it
     * starts at 0.
     */
    private int mLastPosition;

    /**
     * Used only for its cursor, loader and item actions. The pager builds fragments instead of
     * list rows, so the view methods throw.
     */
    private class ItemsHelper extends BaseItemsAdapter {

        public ItemsHelper(final Context context) {
            super(context);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            throw new UnsupportedOperationException();
        }
    }

    public ItemAdapter(final Context context, final FragmentManager fm) {
        super(fm);
        mHelper = new ItemsHelper(context);
    }

    @Override
    public Fragment getItem(final int position) {
        final Cursor cursor = getCursor(position);
        // Copies the row so the fragment holds its own data rather than the shared cursor, which
        // later moves.
        final ContentValues values = cursorRowToContentValues(cursor);
        return new ItemViewFragment(values);
    }

    @Override
    public int getItemPosition(final Object object) {
        // The cast holds because getItem creates only ItemViewFragment pages.
        final ItemViewFragment view = (ItemViewFragment) object;
        final long id = view.getItemId();
        return findItemPosition(id);
    }

    @Override
    public int getCount() {
        return mHelper.getCount();
    }

    public void registerObserver(final DataSetObserver observer) {
        mHelper.registerDataSetObserver(observer);
    }

    public void unregisterObserver(final DataSetObserver observer) {
        mHelper.unregisterDataSetObserver(observer);
    }

    public void swapCursor(final Cursor cursor) {
        mHelper.swapCursor(cursor);
        // Notifies only the pager. Calling this class's notifyDataSetChanged would also notify the
        // helper's observers.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        mHelper.notifyDataSetChanged();
        // Helper observers registered through registerObserver run before the pager recomputes
        // page positions.
        super.notifyDataSetChanged();
    }

    private Bundle getCursorExtras() {
        Cursor cursor = mHelper.getCursor();
        return (cursor != null) ? cursor.getExtras() : Bundle.EMPTY;
    }

    public Account getAccount() {
        Bundle extras = getCursorExtras();
        String name = extras.getString("com.google.reader.cursor.extra.ACCOUNT_NAME");
        String type = extras.getString("com.google.reader.cursor.extra.ACCOUNT_TYPE");
        return (name != null && type != null) ? new Account(name, type) : null;
    }

    public Uri getUri() {
        return getCursorExtras().getParcelable("com.google.reader.cursor.extra.URI");
    }

    public Cursor getCursor(final int position) {
        return (Cursor) mHelper.getItem(position);
    }

    public Loader<Cursor> createLoader(final Uri uri) {
        return mHelper.createLoader(uri);
    }

    public void syncChanges() {
        mHelper.syncChanges();
    }

    public long getItemId(final Cursor cursor) {
        return mHelper.getItemId(cursor);
    }

    public long getItemId(final int position) {
        final Cursor cursor = mHelper.getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            return getItemId(cursor);
        } else {
            // Long.MIN_VALUE marks a missing cursor, a closed cursor or an out-of-range position.
            // This method moves the shared cursor.
            return Long.MIN_VALUE;
        }
    }

    public void onCreateOptionsMenu(final Menu menu) {
        mHelper.onCreateOptionsMenu(menu);
    }

    public void onPrepareOptionsMenu(final Menu menu, final Cursor cursor) {
        mHelper.onPrepareOptionsMenu(menu, cursor);
    }

    public boolean onOptionsItemSelected(final MenuItem item, final Cursor cursor) {
        return mHelper.onOptionsItemSelected(item, cursor);
    }

    public void sendItem(final Cursor cursor) {
        mHelper.sendItem(cursor);
    }

    public void setStarred(final Cursor cursor, final boolean starred) {
        mHelper.setStarred(cursor, starred);
    }

    public boolean onKeyDown(final Cursor cursor, final int keyCode, final KeyEvent event) {
        return mHelper.onKeyDown(cursor, keyCode, event);
    }

    public boolean isUnread(final Cursor cursor) {
        return mHelper.isUnread(cursor);
    }

    public void setSilent(final boolean silent) {
        mHelper.setSilent(silent);
    }

    public void markRead(final Cursor cursor) {
        mHelper.markRead(cursor);
    }

    public Uri itemUri(final Cursor cursor) {
        return mHelper.itemUri(cursor);
    }

    public boolean isStarred(final Cursor cursor) {
        return mHelper.isStarred(cursor);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                // The page being left is reset to the top, so returning to it later starts at its
                // beginning.
                mCurrentPrimaryItem.scrollToTop();
            }
            mCurrentPrimaryItem = (ItemViewFragment) object;
        }
    }

    public int getProgress() {
        return mCurrentPrimaryItem != null ? mCurrentPrimaryItem.getProgress() : 0;
    }

    /**
     * Returns the helper's cursor positioned at the found row, and remembers that row as the next
     * search hint.
     */
    public Cursor findItem(final long id) {
        Cursor cursor = mHelper.findItem(id, mLastPosition);
        if (cursor != null) {
            mLastPosition = cursor.getPosition();
        }
        return cursor;
    }

    public int findItemPosition(final long id) {
        Cursor cursor = findItem(id);
        // POSITION_NONE tells the pager the item is gone, so its page is removed.
        return cursor != null ? cursor.getPosition() : POSITION_NONE;
    }

    private static ContentValues cursorRowToContentValues(final Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }
}

package com.google.android.apps.reader.appwidget;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.widget.RemoteViewsService;

/**
 * Implements a standard cursor adapter to be used by
 * <code>RemoteViewsFactory</code>s.
 */
abstract class RemoteCursorAdapter implements RemoteViewsService.RemoteViewsFactory {

	private Cursor mCursor;
	private int mRowIDColumn;

	@Override
	public void onCreate() {
		// Do nothing.
	}

	@Override
	public void onDestroy() {
		// Only the current cursor is open; changeCursor closed the ones before it.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	/**
	 * Changes the cursor, closing the old one.
	 */
	public void changeCursor(Cursor cursor) {
		// The _id column is looked up once per cursor and throws if absent; with no cursor it is
		// -1.
		mRowIDColumn = cursor != null ? cursor.getColumnIndexOrThrow(BaseColumns._ID) : -1;
		if (mCursor != null && mCursor != cursor) {
			mCursor.close();
		}
		mCursor = cursor;
	}

	/**
	 * Returns the cursor.
	 */
	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * Returns the cursor positioned at the specified position. The cursor
	 * returned should not be closed or have new positions set.
	 */
	public Cursor getItem(int position) {
		// Moves the shared cursor. Returns null with no cursor or an out-of-range position.
		return mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
	}

	/**
	 * Gets the row ID for the item at <code>position</code>.
	 */
	@Override
	public long getItemId(int position) {
		Cursor cursor = getItem(position);
		// Returns 0 when there is no row at that position.
		return cursor != null ? cursor.getLong(mRowIDColumn) : 0;
	}

	@Override
	public boolean hasStableIds() {
		// Stable because ids come from the rows' _id column.
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}

/*
 * Exposes a SharedPreferences snapshot through the Cursor interface. It also tells remote
 * listeners which keys changed. The constructor copies every preference into an inner MatrixCursor
 * and registers for change callbacks. Each callback records the key and signals content observers.
 * requery then re-snapshots and sends each recorded key to every ResultReceiver that was
 * registered through respond. close unregisters the callback.
 */
package com.google.android.apps.reader.content;

import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.apps.reader.provider.ReaderContract;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PreferencesCursor extends AbstractCursor implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Builds one row per preference. The "key" column gets the key and "value" gets the value,
	 * with a Boolean stored as 1 or 0. Any other projected column gets null.
	 */
	private static Cursor copyToCursor(String[] projection, SharedPreferences preferences) {
		MatrixCursor matrixCursor = new MatrixCursor(projection);
		for (Map.Entry<String, ?> preference : preferences.getAll().entrySet()) {
			MatrixCursor.RowBuilder row = matrixCursor.newRow();
			for (String columnName : projection) {
				if ("key".equals(columnName)) {
					Object element = preference.getKey();
					row.add(element);
				} else if ("value".equals(columnName)) {
					Object element = preference.getValue();
					if (element instanceof Boolean) {
						boolean value = Boolean.TRUE.equals(element);
						element = (value ? 1 : 0);
					}
					row.add(element);
				} else {
					row.add(null);
				}
			}
		}
		return matrixCursor;
	}

	private static <T> Set<T> createSet() {
		return new HashSet<T>();
	}

	private final String[] mProjection;
	private final SharedPreferences mPreferences;
	/**
	 * Keys changed since the last requery. Both places that touch this set synchronize on the set
	 * itself.
	 */
	private final Set<String> mChanges;
	private final Set<ResultReceiver> mOnSharedPreferenceChangeListeners;
	private Cursor mCursor;

	public PreferencesCursor(String[] projection, SharedPreferences preferences) {
		mChanges = createSet();
		mOnSharedPreferenceChangeListeners = createSet();

		if (projection == null) {
			throw new NullPointerException("Project is null");
		}
		if (preferences == null) {
			throw new NullPointerException("Preferences are null");
		}

		mProjection = projection;
		mPreferences = preferences;
		mCursor = copyToCursor(mProjection, mPreferences);

		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public String[] getColumnNames() {
		return mProjection;
	}

	/**
	 * Moves the snapshot to this cursor's position. Each getter goes through here, so a bad
	 * position throws CursorIndexOutOfBoundsException instead of returning stale data.
	 */
	private Cursor getPositionedCursor() {
		if (!mCursor.moveToPosition(mPos)) {
			throw new CursorIndexOutOfBoundsException(mPos, getCount());
		}
		return mCursor;
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	/** {@inheritDoc} */
	@Override
	public double getDouble(int columnIndex) {
		return getPositionedCursor().getDouble(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public float getFloat(int columnIndex) {
		return getPositionedCursor().getFloat(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getInt(int columnIndex) {
		return getPositionedCursor().getInt(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public long getLong(int columnIndex) {
		return getPositionedCursor().getLong(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public short getShort(int columnIndex) {
		return getPositionedCursor().getShort(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public String getString(int columnIndex) {
		return getPositionedCursor().getString(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isNull(int columnIndex) {
		return getPositionedCursor().isNull(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public boolean requery() {
		// The snapshot is rebuilt first. Receivers are sent each pending key, and the set is
		// cleared while the lock is held, so a key added during the sends is not lost.
		mCursor = copyToCursor(mProjection, mPreferences);

		synchronized (mChanges) {
			notifyOnSharedPreferenceChangeListeners(mChanges);
			mChanges.clear();
		}

		return super.requery();
	}

	private void notifyOnSharedPreferenceChangeListeners(Set<String> changes) {
		for (String key : changes) {
			for (ResultReceiver receiver : mOnSharedPreferenceChangeListeners) {
				Bundle resultData = new Bundle();
				resultData.putString("key", key);
				// Each receiver gets result code 0 and a Bundle holding the changed key under
				// "key".
				receiver.send(0, resultData);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Bundle respond(Bundle extras) {
		// The class loader is set so that the parcelled ResultReceiver can be unmarshalled from
		// the extras.
		extras.setClassLoader(ReaderContract.class.getClassLoader());
		@SuppressWarnings("deprecation")
		ResultReceiver receiver = extras.getParcelable("registerOnSharedPreferenceChangeListener");
		if (receiver != null) {
			mOnSharedPreferenceChangeListeners.add(receiver);
		}
		return super.respond(extras);
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);

		super.close();
	}

	/** {@inheritDoc} */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		synchronized (mChanges) {
			mChanges.add(key);
		}
		// onChange(false) only tells observers the data is stale. The snapshot is not refreshed
		// until requery.
		onChange(false);
	}
}

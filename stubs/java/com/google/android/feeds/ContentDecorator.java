// Replaces com.google.android.feeds.ContentDecorator, an outside library class that can't be had
// here: a list adapter that adds a loading or an error row after the rows of a feed cursor.
package com.google.android.feeds;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Shows the rows of a cursor adapter at their own positions, then, when there are rows, one more:
 * an error row when the cursor's extras hold {@link FeedExtras#EXTRA_ERROR}, else a loading row
 * while they say {@link FeedExtras#EXTRA_MORE}.
 */
public abstract class ContentDecorator extends BaseAdapter {

    private static final int ROW_NONE = 0;
    private static final int ROW_LOADING = 1;
    private static final int ROW_ERROR = 2;

    private final ListAdapter mAdapter;

    public ContentDecorator(ListAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected abstract View newLoadingView(LayoutInflater inflater, ViewGroup parent);

    protected abstract View newErrorView(LayoutInflater inflater, ViewGroup parent);

    private Bundle getExtras() {
        Cursor cursor = null;
        if (mAdapter instanceof android.support.v4.widget.CursorAdapter) {
            cursor = ((android.support.v4.widget.CursorAdapter) mAdapter).getCursor();
        } else if (mAdapter instanceof android.widget.CursorAdapter) {
            cursor = ((android.widget.CursorAdapter) mAdapter).getCursor();
        }
        return cursor != null ? cursor.getExtras() : Bundle.EMPTY;
    }

    /** The kind of row after the adapter's rows. */
    private int getExtraRow() {
        if (mAdapter.isEmpty()) {
            return ROW_NONE;
        }
        final Bundle extras = getExtras();
        if (extras.containsKey(FeedExtras.EXTRA_ERROR)) {
            return ROW_ERROR;
        } else if (extras.getBoolean(FeedExtras.EXTRA_MORE)) {
            return ROW_LOADING;
        } else {
            return ROW_NONE;
        }
    }

    private boolean isExtraRow(int position) {
        return position >= mAdapter.getCount();
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + (getExtraRow() != ROW_NONE ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isExtraRow(position) ? null : mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isExtraRow(position) ? -1 : mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount() + 2;
    }

    /** The two extra rows take the two view types after the adapter's. */
    @Override
    public int getItemViewType(int position) {
        if (isExtraRow(position)) {
            return mAdapter.getViewTypeCount() + getExtraRow() - 1;
        }
        return mAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isExtraRow(position)) {
            return mAdapter.getView(position, convertView, parent);
        }
        if (convertView != null) {
            return convertView;
        }
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return getExtraRow() == ROW_ERROR ? newErrorView(inflater, parent)
                : newLoadingView(inflater, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled() && getExtraRow() == ROW_NONE;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isExtraRow(position) && mAdapter.isEnabled(position);
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}

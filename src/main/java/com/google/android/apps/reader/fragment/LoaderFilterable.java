/*
 * Wraps a ListAdapter, forwards every ListAdapter call to it, and adds a Filter whose only effect
 * is to restart a given loader. performFiltering does no work and returns empty results.
 * publishResults, which Filter runs after it on the UI thread, calls restartLoader with the stored
 * id and callbacks.
 */
package com.google.android.apps.reader.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * Makes a {@link ListAdapter} filterable by restarting its loader: the loader reads the list's
 * text filter when it is created, so the filtering is done by the query, not in memory.
 */
public class LoaderFilterable<D> implements ListAdapter, Filterable {

    private final ListAdapter mAdapter;

    private final Filter mFilter;

    public LoaderFilterable(ListAdapter adapter, final LoaderManager manager, final int loaderId,
            final LoaderManager.LoaderCallbacks<D> callbacks) {
        mAdapter = adapter;
        mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Returns empty results because nothing is filtered in memory, and the constraint
                // is not used here.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Bundle.EMPTY is passed as the args, so onCreateLoader cannot get the constraint
                // from its args and must read the filter text elsewhere.
                manager.restartLoader(loaderId, Bundle.EMPTY, callbacks);
            }
        };
    }

    public Filter getFilter() {
        return mFilter;
    }

    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    public int getCount() {
        return mAdapter.getCount();
    }

    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Views come straight from the wrapped adapter. The wrapper adds no rows and shifts no
        // positions, so positions seen by callers match the inner adapter's.
        return mAdapter.getView(position, convertView, parent);
    }

    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}

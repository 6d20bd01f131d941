/*
 * Supplies the loading and error views that ContentDecorator shows in place of list content, with
 * the error view's retry button passing clicks to the listener given at construction.
 */
package com.google.android.apps.reader.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.google.android.apps.reader.R;
import com.google.android.feeds.ContentDecorator;

/**
 * Wraps list adapters with loading and error screens.
 */
public final class ListDecorator extends ContentDecorator {

    private final View.OnClickListener mOnClickListener;

    public ListDecorator(ListAdapter adapter, View.OnClickListener onClickListener) {
        super(adapter);
        mOnClickListener = onClickListener;
    }

    // ContentDecorator overrides

    @Override
    protected View newLoadingView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.loading, parent, false);
    }

    @Override
    protected View newErrorView(LayoutInflater inflater, ViewGroup parent) {
        // Each new error view gets its own retry button wired to the same listener.
        final View error = inflater.inflate(R.layout.error, parent, false);
        final View retry = error.findViewById(R.id.retry);
        retry.setOnClickListener(mOnClickListener);
        return error;
    }
}

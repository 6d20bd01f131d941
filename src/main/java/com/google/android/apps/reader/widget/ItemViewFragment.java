package com.google.android.apps.reader.widget;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One page of the item pager: the item's web page, made by {@link ItemViewFactory} and bound by
 * ItemViewBinder. The item's row (ItemQuery.PROJECTION) travels in the arguments, so the pager
 * can make the page again from its class.
 */
public class ItemViewFragment extends Fragment implements ItemQuery {

    private static final String ARG_VALUES = "reader:values";

    private WebView mContent;

    public ItemViewFragment() {
    }

    public ItemViewFragment(ContentValues values) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_VALUES, values);
        setArguments(arguments);
    }

    private ContentValues getValues() {
        return getArguments().getParcelable(ARG_VALUES);
    }

    public long getItemId() {
        return getValues().getAsLong(PROJECTION[COLUMN_ITEM_ID]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContent = ItemViewFactory.createView(inflater, container);
        ContentValues values = getValues();
        MatrixCursor cursor = new MatrixCursor(PROJECTION, 1);
        Object[] row = new Object[PROJECTION.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = values.get(PROJECTION[i]);
        }
        cursor.addRow(row);
        cursor.moveToFirst();
        ItemViewBinder.bindView(mContent, getActivity(), cursor);
        cursor.close();
        return mContent;
    }

    @Override
    public void onDestroyView() {
        ItemViewBinder.unbindView(mContent);
        mContent = null;
        super.onDestroyView();
    }

    public void scrollToTop() {
        if (mContent != null) {
            mContent.scrollTo(0, 0);
        }
    }

    /**
     * @return the load progress of the page, from 0 to 100.
     */
    public int getProgress() {
        return mContent != null ? mContent.getProgress() : 0;
    }
}

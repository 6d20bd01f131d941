/*
 * Shows stream items using the stream_item layout and hands binding to a StreamViewBinder. Star
 * toggles from item buttons are written back through setStarred.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.apps.reader.R;

public class StreamAdapter extends BaseItemsAdapter implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "StreamAdapter";

    private final StreamViewBinder mViewBinder;

    public StreamAdapter(Context context) {
        super(context);
        mViewBinder = new StreamViewBinder(context, this, this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.stream_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mViewBinder.bindView(view, context, cursor);
    }

    public String getUserId() {
        final Cursor cursor = getCursor();
        // Reads the user id from the cursor's extras bundle, and returns null when no cursor is
        // set.
        return (cursor != null) ? cursor.getExtras().getString("com.google.reader.cursor.extra.USER_ID") : null;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean starred) {
        // Expects the button's tag to hold the row position as an Integer, and only logs any other
        // tag. A position the cursor cannot reach is ignored. On success, the shared cursor is
        // left on that row.
        final Object tag = compoundButton.getTag();
        if (tag instanceof Integer) {
            final int position = (Integer) tag;
            final Cursor cursor = getCursor();
            if ((cursor != null) && cursor.moveToPosition(position)) {
                setStarred(cursor, starred);
            }
        } else {
            Log.w(TAG, "Unexpected tag: " + tag);
        }
    }
}

package com.google.android.apps.reader.widget;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseArray;
import android.widget.BaseAdapter;

/**
 * A cursor with local changes laid over its rows, so an item shows as read, starred or locked
 * before the provider's new cursor arrives. Columns not changed read through to the wrapped
 * cursor; a changed boolean reads as 1 or 0.
 */
final class ModifiedCursor extends CursorWrapper {

    /** The changed values of each row, by row position. */
    private final SparseArray<ContentValues> mChanges = new SparseArray<ContentValues>();

    public ModifiedCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Changes the given columns of the current row and tells the adapter.
     */
    public void put(ContentValues values, BaseAdapter adapter) {
        putRow(getPosition(), values);
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes the given columns of the rows from start (inclusive) to end (exclusive) and tells
     * the adapter.
     */
    public void fill(ContentValues values, int start, int end, BaseAdapter adapter) {
        for (int position = start; position < end; position++) {
            putRow(position, values);
        }
        adapter.notifyDataSetChanged();
    }

    private void putRow(int position, ContentValues values) {
        ContentValues row = mChanges.get(position);
        if (row == null) {
            row = new ContentValues();
            mChanges.put(position, row);
        }
        row.putAll(values);
    }

    /**
     * Returns the changed value of a column of the current row, or null if it is not changed.
     * Booleans come back as 1 or 0.
     */
    private Object getChange(int columnIndex) {
        ContentValues row = mChanges.get(getPosition());
        if (row == null) {
            return null;
        }
        Object value = row.get(getColumnName(columnIndex));
        if (value instanceof Boolean) {
            value = ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return value;
    }

    private boolean isChanged(int columnIndex) {
        ContentValues row = mChanges.get(getPosition());
        return row != null && row.containsKey(getColumnName(columnIndex));
    }

    @Override
    public String getString(int columnIndex) {
        if (isChanged(columnIndex)) {
            Object value = getChange(columnIndex);
            return value != null ? value.toString() : null;
        }
        return super.getString(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        if (isChanged(columnIndex)) {
            Object value = getChange(columnIndex);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }
        return super.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        if (isChanged(columnIndex)) {
            Object value = getChange(columnIndex);
            return value instanceof Number ? ((Number) value).longValue() : 0L;
        }
        return super.getLong(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        if (isChanged(columnIndex)) {
            return getChange(columnIndex) == null;
        }
        return super.isNull(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        if (isChanged(columnIndex)) {
            Object value = getChange(columnIndex);
            return value == null ? Cursor.FIELD_TYPE_NULL
                    : value instanceof Number ? Cursor.FIELD_TYPE_INTEGER
                    : Cursor.FIELD_TYPE_STRING;
        }
        return super.getType(columnIndex);
    }
}

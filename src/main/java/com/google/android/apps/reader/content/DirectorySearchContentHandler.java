/*
 * Parses one JSON page of directory search results and appends a row per result to a MatrixCursor
 * that the caller owns, filling only the cursor columns it recognises. getContent reads the
 * results array and calls addRow for each entry in order. It then reports the page size to the
 * feed loader. The account is fixed at construction and copied into every row, so rows from
 * several pages share it.
 */
package com.google.android.apps.reader.content;

import android.database.MatrixCursor;

import com.google.android.accounts.Account;
import com.google.android.feeds.FeedLoader;
import com.google.android.feeds.JsonContentHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one page of directory search results to a cursor. A page is
 * <code>{"results":[{"id":"feed/...","title":"..."}, ...]}</code>; each result becomes a row with
 * its stream ID and title, and columns that nothing fills are null.
 */
class DirectorySearchContentHandler extends JsonContentHandler {
    private final MatrixCursor mCursor;
    private final Account mAccount;

    public DirectorySearchContentHandler(MatrixCursor cursor, Account account) {
        // Both arguments are checked here, so a null fails at construction rather than on the
        // first row.
        if (cursor == null) {
            throw new NullPointerException();
        }
        if (account == null) {
            throw new NullPointerException();
        }
        mCursor = cursor;
        mAccount = account;
    }

    private void addRow(JSONObject result) throws JSONException {
        String id = result.getString("id");
        // Rows follow whatever projection the cursor was created with, so adding a column to that
        // projection only needs a branch below.
        String[] columnNames = mCursor.getColumnNames();
        Object[] row = new Object[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            String column = columnNames[i];
            if ("_id".equals(column)) {
                // The _id comes from the id string's hashCode, so the same result gets the same
                // _id on every page.
                row[i] = Long.valueOf(Math.abs(id.hashCode()));
            } else if ("id".equals(column)) {
                row[i] = id;
            } else if ("title".equals(column)) {
                row[i] = result.optString("title", null);
            } else if ("account_name".equals(column)) {
                row[i] = mAccount.name;
            } else if ("account_type".equals(column)) {
                row[i] = mAccount.type;
            }
        }
        mCursor.addRow(row);
    }

    @Override
    protected Object getContent(String json) throws JSONException {
        // A body without a results array throws JSONException before any row is added. A result
        // without an id throws partway through, and the rows already added stay in the cursor.
        JSONArray results = new JSONObject(json).getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            addRow(results.getJSONObject(i));
        }
        // The page size tells the indexed loader when the last page has been reached.
        return FeedLoader.documentInfo(results.length());
    }
}

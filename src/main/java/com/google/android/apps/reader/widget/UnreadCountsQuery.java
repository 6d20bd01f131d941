/*
 * Loads one account's unread counts and copies them into a map, so list rows can look up a count
 * by stream id. createLoader builds the loader for the account, and each cursor it delivers should
 * go to swapCursor. swapCursor rebuilds the map and notifies the observers. The two getters
 * normalise the stream id the same way the stored keys were normalised.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;

import java.util.HashMap;
import java.util.Map;

/**
 * The unread counts of one account by stream, for rows that are not backed by the streams cursor
 * (the fixed home rows). Stream ids are compared without their user id, because the fixed rows
 * use the "-" placeholder while the loaded rows carry the real user id.
 */
public class UnreadCountsQuery {

    /**
     * Order matters: swapCursor reads the stream id, the count and the maximum as columns 0, 1 and
     * 2.
     */
    private static final String[] PROJECTION = {
            "stream_id", "unread_count", "max_unread_count"
    };

    private final Context mContext;

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /** Unread count and maximum unread count by stream id with the user id unset. */
    private final Map<String, int[]> mUnreadCounts = new HashMap<String, int[]>();

    public UnreadCountsQuery(Context context) {
        mContext = context;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public Loader<Cursor> createLoader(Account account) {
        return new CursorLoader(mContext, ReaderContract.UnreadCounts.contentUri(account),
                PROJECTION, null, null, null);
    }

    /**
     * Reads the counts of the new cursor (null clears them) and notifies the observers. The
     * cursor stays owned by its loader.
     */
    public void swapCursor(Cursor cursor) {
        // Cleared before reading, so rows missing from the new cursor disappear and a null cursor
        // leaves no counts at all.
        mUnreadCounts.clear();
        // moveToFirst is false for an empty cursor, which keeps the do-while from reading a row
        // that does not exist.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String streamId = ReaderStream.unsetUserId(cursor.getString(0));
                // Index 0 holds the count and index 1 the maximum. Two rows whose ids differ only
                // in their user id share one key, so the later row wins.
                mUnreadCounts.put(streamId, new int[] {
                        cursor.getInt(1), cursor.getInt(2)
                });
            } while (cursor.moveToNext());
        }
        // Fired even for a null cursor; observers then read 0 for every stream.
        mDataSetObservable.notifyChanged();
    }

    /** Returns 0 for a stream without a count. */
    public int getUnreadCount(String streamId) {
        // The key is normalised like the stored keys, so whichever user id form the caller passes
        // finds the same entry.
        int[] counts = mUnreadCounts.get(ReaderStream.unsetUserId(streamId));
        return counts != null ? counts[0] : 0;
    }

    /** Returns 0 for a stream without a count. */
    public int getMaxUnreadCount(String streamId) {
        int[] counts = mUnreadCounts.get(ReaderStream.unsetUserId(streamId));
        return counts != null ? counts[1] : 0;
    }
}

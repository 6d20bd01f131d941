/*
 * Feeds the Android 3.0+ stack widget with one view per stream item. onDataSetChanged queries the
 * requery form of the stream URI while the calling uid holds a temporary read grant. It hands the
 * resulting cursor to RemoteCursorAdapter, which closes the previous one. getViewAt reads the row
 * at a position and bolds unread items. On the list-item layout it also sets a read or unread
 * background, and it attaches a fill-in intent that carries the item id.
 */
package com.google.android.apps.reader.appwidget;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;

/**
 * Implements a cursor adapter for stream items that is used by
 * <code>RemoteViewsFactory</code>s.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class RemoteStreamAdapter extends RemoteCursorAdapter {

    private static final String TAG = "RemoteStreamAdapter";

    /**
     * _id must be in the projection because changeCursor looks it up with getColumnIndexOrThrow;
     * the COLUMN_ indices below follow this order.
     */
    private static final String[] PROJECTION = { "_id", "title_plaintext",
            "source_title_plaintext", "updated", "id",
            "read" };

    private static final int COLUMN_TITLE = 1;
    private static final int COLUMN_SOURCE = 2;
    private static final int COLUMN_DATE = 3;
    private static final int COLUMN_ITEM_ID = 4;
    private static final int COLUMN_READ = 5;

    private final Context mContext;
    private final Uri mData;
    private final int mLayout;

    public RemoteStreamAdapter(Context context, int layout, Uri data) {
        mContext = context;
        mLayout = layout;
        mData = data;
    }

    @Override
    public void onDataSetChanged() {
        Uri uri = ReaderContract.requery(mData);

        // Grant the calling process read access to the URI only while querying.
        UriPermission permission = new UriPermission(mContext, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Binder.getCallingUid is the uid of the process that made the current binder call into
        // this factory.
        permission.grantToUid(Binder.getCallingUid());

        try {
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
            // changeCursor closes the previous cursor, and a null result leaves a count of 0. If
            // the query throws SecurityException, the old cursor stays in place, and the grant is
            // still revoked in finally.
            changeCursor(cursor);
        } catch (SecurityException e) {
            Log.w(TAG, "Grant URI permission failed", e);
        } finally {
            permission.revoke();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        String packageName = mContext.getPackageName();
        RemoteViews views = new RemoteViews(packageName, mLayout);
        Cursor cursor = getItem(position);

        CharSequence title = cursor.getString(COLUMN_TITLE);
        CharSequence source = cursor.getString(COLUMN_SOURCE);
        long updated = cursor.getLong(COLUMN_DATE);
        long itemId = cursor.getLong(COLUMN_ITEM_ID);
        // A read value of 0 means unread; any other value counts as read.
        boolean unread = cursor.getInt(COLUMN_READ) == 0;

		switch (views.getLayoutId()) {
		// Only the widget_list_item layout gets a background here; any other layout keeps its own.
		case R.layout.widget_list_item:
			int background = getListItemBackground(unread);
			views.setInt(R.id.item, "setBackgroundResource", background);
			break;

		default:
			break;
		}

        CharSequence date = ReaderAppWidget.formatDateTime(mContext, updated);

        views.setTextViewText(R.id.item_title, unread ? bold(title) : title);
        views.setTextViewText(R.id.item_source, unread ? bold(source) : source);
        views.setTextViewText(R.id.item_date, date);

        // Only the item id is filled in. The platform merges it into the pending intent template
        // set on the stack, which carries the action, the URI and the label.
        Intent intent = new Intent();
        intent.putExtra("item_id", itemId);
        views.setOnClickFillInIntent(R.id.item, intent);

        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        String packageName = mContext.getPackageName();
        // Shown while an item view is still being built, using the platform's simple list item
        // layout.
        return new RemoteViews(packageName, android.R.layout.simple_list_item_1);
    }

    private static int getListItemBackground(boolean unread) {
        // API levels 11 to 13 use the conversation selectors; any other level, such as 14 and
        // above, uses the plain read or unread backgrounds.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return unread ? R.drawable.widget_unread_conversation_selector
                    : R.drawable.widget_read_conversation_selector;
        } else {
            return unread ? R.drawable.background_unread : R.drawable.background_read;
        }
    }

    private static CharSequence bold(CharSequence text) {
        Spannable spannable = new SpannableString(text);
        // One bold span covers the whole text; an empty string gets a zero-length span.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);
        return spannable;
    }
}

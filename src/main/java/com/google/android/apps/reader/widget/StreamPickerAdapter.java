package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.AppWidgetPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.res.ReaderResources;

public class StreamPickerAdapter extends CursorAdapter {
    private static final String[] PROJECTION = new String[] {
            "_id",
            "id",
            "label",
            "subscription_count",
            "account_name",
            "account_type"
    };

    private static final int COLUMN_STREAM_ID = 1;
    private static final int COLUMN_LABEL = 2;
    private static final int COLUMN_SUBSCRIPTION_COUNT = 3;
    private static final int COLUMN_ACCOUNT_NAME = 4;
    private static final int COLUMN_ACCOUNT_TYPE = 5;

    public StreamPickerAdapter(Context context) {
        super(context, null, 0);
    }

    public Loader<Cursor> createLoader(Uri uri, CharSequence constraint, String sortOrder) {
        String selection = null;
        if (!TextUtils.isEmpty(constraint)) {
            String escaped = DatabaseUtils.sqlEscapeString(String.valueOf(constraint));
            String template = "(^1 LIKE (^2 || '%') OR ^1 LIKE ('% ' || ^2 || '%'))";
            CharSequence[] arguments = { "label", escaped };
            selection = String.valueOf(TextUtils.expandTemplate(template, arguments));
        }
        String[] selectionArgs = null;
        return new CursorLoader(mContext, uri, PROJECTION, selection, selectionArgs, sortOrder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.stream_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindIcon(view, cursor);
        bindText(view, cursor);
    }

    public Intent newIntent(String action, Cursor cursor) {
        Account account = getAccount(cursor);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        CharSequence label = cursor.getString(COLUMN_LABEL);

        Intent intent = new Intent(action, ReaderContract.Streams.itemUri(account, streamId));
        if (label != null) {
            intent.putExtra(Intent.EXTRA_TITLE, label);
        }
        return intent;
    }

    private CharSequence getText(int resId) {
        return mContext.getText(resId);
    }

    private CharSequence getLabel(Cursor cursor) {
        CharSequence label;
        if (isLocalized(cursor)) {
            // Use localized label.
            label = cursor.getString(COLUMN_LABEL);
        } else {
            // Use localized label for system stream.
            String streamId = cursor.getString(COLUMN_STREAM_ID);
            label = streamId;
            if (ReaderStream.isReadingList(streamId)) {
                label = getText(R.string.nav_reading_list);
            } else if (ReaderStream.isStarred(streamId)) {
                label = getText(R.string.nav_starred);
            } else if (ReaderStream.isMyStuff(streamId)) {
                label = getText(R.string.nav_self);
            } else if (ReaderStream.isBroadcast(streamId)) {
                label = getText(R.string.nav_broadcast);
            } else if (ReaderStream.isNotes(streamId)) {
                label = getText(R.string.nav_created);
            } else if (ReaderStream.isFollowing(streamId)) {
                label = getText(R.string.nav_broadcast_friends);
            }
        }
        return label;
    }

    private void bindIcon(View view, Cursor cursor) {
        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        int subscriptionCount = cursor.getInt(COLUMN_SUBSCRIPTION_COUNT);
        iconView.setVisibility(View.VISIBLE);
        if (ReaderStream.isLabel(streamId)) {
            if (subscriptionCount == 0) {
                iconView.setImageResource(R.drawable.tag);
            } else {
                iconView.setImageResource(R.drawable.folder);
            }
        } else if (isSubscriptionOrWebFeed(streamId)) {
            iconView.setImageResource(R.drawable.subscription);
        } else if (ReaderStream.isStarred(streamId)) {
            iconView.setImageResource(R.drawable.starred);
        } else {
            iconView.setImageResource(R.drawable.subscription);
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindText(View view, Cursor cursor) {
        TextView textView1 = (TextView) view.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) view.findViewById(android.R.id.text2);
        textView1.setText(getLabel(cursor));
        textView2.setText("");
    }

    public boolean configureAppWidget(int widgetId, Cursor cursor) {
        String accountName = cursor.getString(COLUMN_ACCOUNT_NAME);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        String label = getShortcutLabel(cursor);
        return AppWidgetPreferences.configure(mContext, widgetId, accountName, streamId, label);
    }

    public String getShortcutLabel(Cursor cursor) {
        String label;
        if (isLocalized(cursor)) {
            label = cursor.getString(COLUMN_LABEL);
        } else {
            String streamId = cursor.getString(COLUMN_STREAM_ID);
            label = ReaderResources.getShortcutLabel(mContext, streamId);
        }
        return label;
    }

    public int getShortcutIcon(Cursor cursor) {
        int icon = R.drawable.ic_launcher_shortcut_folder;
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        int subscriptionCount = cursor.getInt(COLUMN_SUBSCRIPTION_COUNT);
        if (ReaderStream.isLabel(streamId)) {
            icon = (subscriptionCount == 0)
                    ? R.drawable.ic_launcher_shortcut_tag : R.drawable.ic_launcher_shortcut_folder;
        } else if (ReaderStream.isStarred(streamId)) {
            icon = R.drawable.ic_launcher_shortcut_starred;
        } else if (ReaderStream.isSubscription(streamId)) {
            icon = R.drawable.ic_launcher_shortcut_subscription;
        }
        return icon;
    }

    public Intent.ShortcutIconResource getShortcutIconResource(Cursor cursor) {
        int icon = getShortcutIcon(cursor);
        return Intent.ShortcutIconResource.fromContext(mContext, icon);
    }

    private static boolean isSubscriptionOrWebFeed(String streamId) {
        return ReaderStream.isSubscription(streamId) || ReaderStream.isWebFeed(streamId);
    }

    private static Account getAccount(Cursor cursor) {
        String name = cursor.getString(COLUMN_ACCOUNT_NAME);
        String type = cursor.getString(COLUMN_ACCOUNT_TYPE);
        return new Account(name, type);
    }

    private static boolean isLocalized(Cursor cursor) {
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        String label = cursor.getString(COLUMN_LABEL);
        return !TextUtils.isEmpty(label) && !label.equals(streamId);
    }
}

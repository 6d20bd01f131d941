package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.dialog.DeleteConfirmationDialog;
import com.google.android.apps.reader.dialog.RenameLabelDialog;
import com.google.android.apps.reader.dialog.RenameSubscriptionDialog;
import com.google.android.apps.reader.dialog.UnsubscribeConfirmationDialog;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.imageloader.ImageLoader;

public class StreamListAdapter extends CursorAdapter {
    private static final String TAG = "StreamListAdapter";

    protected static final String[] PROJECTION = new String[] {
            "_id",
            "id",
            "label",
            "subscription_count",
            "html_url",
            "sort_key_alpha",
            "sort_key_manual",
            "account_name",
            "account_type",
            "unread_count",
            "max_unread_count",
    };

    protected static final int COLUMN_STREAM_ID = 1;
    protected static final int COLUMN_LABEL = 2;
    protected static final int COLUMN_SUBSCRIPTION_COUNT = 3;
    protected static final int COLUMN_HTML_URL = 4;
    protected static final int COLUMN_SORT_KEY_ALPHA = 5;
    protected static final int COLUMN_SORT_KEY_MANUAL = 6;
    protected static final int COLUMN_ACCOUNT_NAME = 7;
    protected static final int COLUMN_ACCOUNT_TYPE = 8;
    protected static final int COLUMN_UNREAD_COUNT = 9;
    protected static final int COLUMN_MAX_UNREAD_COUNT = 10;

    protected static final String SELECTION =
            "id LIKE 'feed/%'"
                    + " OR "
                    + "id LIKE 'webfeed/%'"
                    + " OR "
                    + "id LIKE '%/label/%'";

    protected static final String[] SELECTION_ARGS = null;

    protected static boolean isSubscriptionOrWebFeed(String streamId) {
        return ReaderStream.isSubscription(streamId) || ReaderStream.isWebFeed(streamId);
    }

    private static int getIcon(String streamId, int subscriptionCount) {
        if (ReaderStream.isLabel(streamId)) {
            return (subscriptionCount == 0)
                    ? R.drawable.tag : R.drawable.folder;
        }
        if (isSubscriptionOrWebFeed(streamId)) {
            return R.drawable.subscription;
        }
        if (ReaderStream.isStarred(streamId)) {
            return R.drawable.starred;
        }
        return 0;
    }

    private final ImageLoader mImageLoader;
    private boolean mShowUnreadCounts;
    private boolean mCustomFaviconsEnabled;

    public StreamListAdapter(Context context) {
        super(context, null, 0);
        mImageLoader = ImageLoader.get(context);
    }

    public void setShowUnreadCounts(boolean showUnreadCounts) {
        mShowUnreadCounts = showUnreadCounts;
        if (!isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void setCustomFaviconsEnabled(boolean enabled) {
        mCustomFaviconsEnabled = enabled;
        if (!isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public Loader<Cursor> createLoader(Uri uri) {
        String[] projection = PROJECTION;
        String selection = SELECTION;
        String[] selectionArgs = SELECTION_ARGS;
        String sortOrder = "sort_key_alpha";
        return new CursorLoader(mContext, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.stream_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        String htmlUrl = cursor.getString(COLUMN_HTML_URL);
        String label = cursor.getString(COLUMN_LABEL);
        int subscriptionCount = cursor.getInt(COLUMN_SUBSCRIPTION_COUNT);
        int unreadCount = cursor.getInt(COLUMN_UNREAD_COUNT);
        int maxUnreadCount = cursor.getInt(COLUMN_MAX_UNREAD_COUNT);

        bindImageView(view, streamId, htmlUrl, subscriptionCount);
        bindTextViews(view, streamId, label, unreadCount, maxUnreadCount);
    }

    protected void bindImageView(View view, String streamId, String htmlUrl,
            int subscriptionCount) {
        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
        if (mCustomFaviconsEnabled && htmlUrl != null) {
            Uri uri = ReaderContract.Subscriptions.faviconUri(htmlUrl);
            String uriString = uri.toString();

            // Try to load the custom favicon.
            switch (mImageLoader.bind(this, iconView, uriString)) {
                case OK:
                    return;
            }
        } else {
            mImageLoader.unbind(iconView);
        }

        // Try to load the normal icon for the stream.
        int icon = getIcon(streamId, subscriptionCount);
        if (icon != 0) {
            iconView.setImageResource(icon);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    protected void bindTextViews(View view, String streamId, String label,
            int unreadCount, int maxUnreadCount) {
        TextView textView1 = (TextView) view.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) view.findViewById(android.R.id.text2);

        Context context = view.getContext();
        textView1.setTextAppearance(context, android.R.style.TextAppearance_Large);
        textView2.setTextAppearance(context, android.R.style.TextAppearance_Large);

        int style = (unreadCount != 0) ? Typeface.BOLD : Typeface.NORMAL;
        textView1.setTypeface(textView1.getTypeface(), style);
        textView2.setTypeface(textView2.getTypeface(), style);

        textView1.setText(label);
        if (mShowUnreadCounts && unreadCount != 0 && ReaderStream.hasReadState(streamId)) {
            if (unreadCount >= maxUnreadCount) {
                textView2.setText(context.getString(R.string.unread_count_overflow, maxUnreadCount));
            } else {
                textView2.setText(String.valueOf(unreadCount));
            }
        } else {
            textView2.setText("");
        }
    }

    protected final String getUserId() {
        Cursor cursor = getCursor();
        return (cursor != null) ? cursor.getExtras().getString("com.google.reader.cursor.extra.USER_ID") : null;
    }

    protected final Uri createItemsUri(Account account, String streamId) {
        if (account == null) {
            throw new IllegalStateException("Account is not set");
        }
        if (streamId == null) {
            throw new NullPointerException();
        }
        if (streamId.startsWith("user/-/")) {
            String userId = getUserId();
            if (userId == null) {
                Log.w(TAG, String.format("Cannot open %s without user ID", streamId));
                return null;
            }
            streamId = ReaderStream.setUserId(streamId, userId);
        }
        boolean excludeRead = !getReadItemsVisible(account) && !ReaderStream.getReadItemsVisible(streamId);
        String ranking = StreamPreferences.getRanking(mContext, account, streamId);
        return ReaderContract.Items.streamUri(account, streamId, excludeRead, ranking);
    }

    private boolean getReadItemsVisible(Account account) {
        return ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(mContext, account);
    }

    public Intent newStreamIntent(String action, Object object) {
        Intent intent = null;
        Cursor cursor = getCursor();
        if (object != null && object == cursor) {
            Account account = getAccount(cursor);
            String streamId = cursor.getString(COLUMN_STREAM_ID);
            String label = cursor.getString(COLUMN_LABEL);

            intent = new Intent(action);
            intent.setData(ReaderContract.Streams.itemUri(account, streamId));
            intent.putExtra(Intent.EXTRA_TITLE, label);
        }
        return intent;
    }

    public Intent newSubscriptionIntent(String action, Object object) {
        Intent intent = null;
        Cursor cursor = getCursor();
        if (object != null && object == cursor) {
            Account account = getAccount(cursor);
            String streamId = cursor.getString(COLUMN_STREAM_ID);
            String label = cursor.getString(COLUMN_LABEL);

            intent = new Intent(action);
            intent.setData(ReaderContract.Subscriptions.itemUri(account, streamId));
            intent.putExtra(Intent.EXTRA_TITLE, label);
        }
        return intent;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            AdapterView<?> parent = (AdapterView<?>) info.targetView.getParent();
            Object object = parent.getItemAtPosition(info.position);

            Cursor cursor = getCursor();
            if (cursor != null && object == cursor) {
                MenuInflater inflater = new MenuInflater(mContext);
                String streamId = cursor.getString(COLUMN_STREAM_ID);
                if (ReaderStream.isLabel(streamId)) {
                    if (isFolder(cursor)) {
                        inflater.inflate(R.menu.folder_context, menu);
                    } else {
                        inflater.inflate(R.menu.tag_context, menu);
                    }
                } else if (isSubscriptionOrWebFeed(streamId)) {
                    inflater.inflate(R.menu.subscription_context, menu);
                }
            }
        }
    }

    public DialogFragment createRenameLabelDialog(Cursor cursor) {
        Account account = getAccount(cursor);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        String label = cursor.getString(COLUMN_LABEL);
        Uri uri = ReaderContract.Tags.itemUri(account, streamId);
        boolean isFolder = isFolder(cursor);
        return new RenameLabelDialog(uri, label, isFolder);
    }

    public DialogFragment createRenameSubscriptionDialog(Cursor cursor) {
        Account account = getAccount(cursor);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        String title = cursor.getString(COLUMN_LABEL);
        Uri uri = ReaderContract.Subscriptions.itemUri(account, streamId);
        return new RenameSubscriptionDialog(uri, title);
    }

    public DialogFragment createDeleteConfirmationDialog(Cursor cursor) {
        Account account = getAccount(cursor);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        String label = cursor.getString(COLUMN_LABEL);
        Uri uri = ReaderContract.Tags.itemUri(account, streamId);
        return new DeleteConfirmationDialog(uri, label);
    }

    public DialogFragment createUnsubscribeConfirmationDialog(Cursor cursor) {
        Account account = getAccount(cursor);
        String streamId = cursor.getString(COLUMN_STREAM_ID);
        Uri uri = ReaderContract.Subscriptions.itemUri(account, streamId);
        String title = cursor.getString(COLUMN_LABEL);
        return new UnsubscribeConfirmationDialog(uri, title);
    }

    protected Account getAccount(Cursor cursor) {
        String name = cursor.getString(COLUMN_ACCOUNT_NAME);
        String type = cursor.getString(COLUMN_ACCOUNT_TYPE);
        return new Account(name, type);
    }

    protected boolean isFolder(Cursor cursor) {
        int subscriptionCount = cursor.getInt(COLUMN_SUBSCRIPTION_COUNT);
        return (subscriptionCount != 0);
    }
}

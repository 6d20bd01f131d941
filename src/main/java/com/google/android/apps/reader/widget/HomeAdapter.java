/*
 * Builds the home stream list: a fixed block of rows described by parallel resource arrays (keys,
 * labels, layouts), in an expanded or collapsed variant, followed by the stream rows of the cursor
 * loaded through createLoader. When the cursor's URI extra carries the filtered parameter, the
 * fixed block disappears and every position maps straight to the superclass. Fixed rows using the
 * stream item layout show counts from UnreadCountsQuery, whose changes trigger a refresh through
 * the inner observer. Header rows show a label, and row 0 also shows an expand indicator. getItem
 * yields a key string or the positioned cursor, and newViewIntent turns either into a view intent.
 * setExpanded persists the expanded choice in local preferences.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;

/**
 * Home list adapter.
 */
public class HomeAdapter extends StreamListAdapter {

    public static final Object ITEM_HOME = "home";
    public static final Object ITEM_EXPLORE = "explore";
    public static final Object ITEM_SUBSCRIPTIONS = "subscriptions";

    /**
     * Query parameter whose mere presence on the cursor's URI switches the adapter into flat
     * filtered mode; createLoader appends it with the same literal name.
     */
    public static final String PARAM_FILTERED = "filtered";

    private final UnreadCountsQuery mUnreadCounts;

    private final View.OnClickListener mOnClickListener;

    /**
     * The keys, labels and layouts of one variant are read in parallel by position, so index i of
     * each describes the same fixed row.
     */
    private final String[] mKeysExpanded;
    private final String[] mLabelsExpanded;
    private final int[] mLayoutsExpanded;

    private final String[] mKeysCollapsed;
    private final String[] mLabelsCollapsed;
    private final int[] mLayoutsCollapsed;

    /**
     * Selects the expanded or collapsed arrays everywhere; it starts false until setExpanded is
     * called.
     */
    private boolean mExpanded;
    /**
     * Only chooses which empty-list message is shown; the unread filter of the query itself comes
     * from the createLoader argument.
     */
    private boolean mShowAllSubscriptions;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    /**
     * Must cover every value getItemViewType returns, since the list recycles views per type.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    /**
     * Drawable states for the row 0 indicator; the expanded set adds state_expanded so a
     * state-list drawable can switch images.
     */
    private static final int[] GROUP_COLLAPSED_STATE_SET = {};
    private static final int[] GROUP_EXPANDED_STATE_SET = {
            android.R.attr.state_expanded
    };

    /**
     * Resolves an array of resource references; entries that are not references become 0, which
     * neither isStream nor isHeader matches. The finally block recycles the TypedArray even if
     * reading throws.
     */
    private static int[] getResourceIdArray(final Resources resources, final int id) {
        TypedArray a = resources.obtainTypedArray(id);
        try {
            final int size = a.length();
            int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = a.getResourceId(i, 0);
            }
            return ids;
        } finally {
            a.recycle();
        }
    }

    public HomeAdapter(final Context context, final UnreadCountsQuery unreadCounts,
            final View.OnClickListener onClickListener) {
        super(context);
        mUnreadCounts = unreadCounts;
        mOnClickListener = onClickListener;
        // Registering here means unread count changes re-render the fixed stream rows for the
        // adapter's whole life.
        mUnreadCounts.registerDataSetObserver(new UnreadCountsDataSetObserver());
        final Resources resources = context.getResources();
        mKeysExpanded = resources.getStringArray(R.array.tag_header_keys_expanded);
        mKeysCollapsed = resources.getStringArray(R.array.tag_header_keys_collapsed);
        mLabelsExpanded = resources.getStringArray(R.array.tag_header_labels_expanded);
        mLabelsCollapsed = resources.getStringArray(R.array.tag_header_labels_collapsed);
        mLayoutsExpanded = getResourceIdArray(resources, R.array.tag_header_layouts_expanded);
        mLayoutsCollapsed = getResourceIdArray(resources, R.array.tag_header_layouts_collapsed);
    }

    /**
     * Loads root streams restricted to feeds, web feeds and labels, ordered by either the
     * alphabetical or the manual sort key.
     */
    public Loader<Cursor> createLoader(final Account account, final boolean sortAlphabetically,
            final boolean showAllSubscriptions, final CharSequence filter) {
        Uri uri = ReaderContract.Streams.contentUri(account, ReaderContract.Streams.Filter.ROOT);
        String[] projection = PROJECTION;
        String selection = "id LIKE 'feed/%' OR id LIKE 'webfeed/%' OR id LIKE '%/label/%'";
        String[] selectionArgs = SELECTION_ARGS;
        String sortOrder = sortAlphabetically ? "sort_key_alpha" : "sort_key_manual";

        // Apply "show all feeds" filter.
        if (!showAllSubscriptions) {
            // The parentheses keep the three OR clauses together; without them the AND would bind
            // only to the last LIKE.
            selection = "(" + selection + ") AND unread_count != 0";
        }

        // Apply filter query.
        if (!TextUtils.isEmpty(filter)) {
            // Marks the URI so that, once the provider echoes it in the cursor extras, isFiltered
            // turns on and the fixed rows are hidden.
            uri = uri.buildUpon().appendQueryParameter("filtered", "true").build();
            // sqlEscapeString yields a quoted SQL literal, so the user text cannot break out of
            // the LIKE expression.
            final String param = DatabaseUtils.sqlEscapeString(String.valueOf(filter));
            // Matches labels that start with the filter or contain a word starting with it. For
            // example, filter tech expands to (label LIKE ('tech' || '%') OR label LIKE ('% ' ||
            // 'tech' || '%')), which matches "Tech news" and "Web tech".
            selection = String.valueOf(TextUtils.expandTemplate(
                    "(^1) AND (^2 LIKE (^3 || '%') OR ^2 LIKE ('% ' || ^3 || '%'))",
                    selection, "label", param));
        }

        return new CursorLoader(mContext, uri, projection, selection, selectionArgs, sortOrder);
    }

    private Bundle getCursorExtras() {
        Cursor cursor = getCursor();
        // Bundle.EMPTY lets the getters below return null or false before a cursor is loaded,
        // instead of failing.
        return (cursor != null) ? cursor.getExtras() : Bundle.EMPTY;
    }

    private Uri getUri() {
        return getCursorExtras().getParcelable("com.google.reader.cursor.extra.URI");
    }

    private Account getAccount() {
        Bundle extras = getCursorExtras();
        String name = extras.getString("com.google.reader.cursor.extra.ACCOUNT_NAME");
        String type = extras.getString("com.google.reader.cursor.extra.ACCOUNT_TYPE");
        // An account is built only when both the name and the type extras are present.
        return (name != null && type != null) ? new Account(name, type) : null;
    }

    private boolean hasAccount() {
        return getAccount() != null;
    }

    private boolean hasError() {
        // Only the presence of the error key matters, not its value.
        return getCursorExtras().containsKey("com.google.feeds.cursor.extra.ERROR");
    }

    private boolean isFiltered() {
        Uri uri = getUri();
        return uri != null && (uri.getQueryParameter(PARAM_FILTERED) != null);
    }

    @Override
    public int getCount() {
        // Unfiltered, the count is the fixed rows plus the cursor rows, plus one extra row when
        // the cursor is empty so an empty or error message can show. With 4 keys this gives 14 for
        // 10 cursor rows and 5 for none. Before data is valid the count is 0.
        if (isFiltered()) {
            return super.getCount();
        } else if (mDataValid) {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            int count = keys.length + super.getCount();
            if (count == keys.length) {
                count++;
            }
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        if (isFiltered()) {
            return VIEW_TYPE_ITEM;
        } else {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            if (position < keys.length) {
                // The row kind comes from its layout resource, so a fixed row with any other
                // layout fails here.
                if (isStream(position)) {
                    return VIEW_TYPE_ITEM;
                } else if (isHeader(position)) {
                    return VIEW_TYPE_HEADER;
                } else {
                    throw new AssertionError();
                }
            } else {
                Cursor cursor = getCursor();
                // A cursor row that cannot be reached can only be the extra row that getCount
                // adds, which is the empty or error row.
                if (cursor.moveToPosition(position - keys.length)) {
                    return VIEW_TYPE_ITEM;
                } else {
                    return VIEW_TYPE_EMPTY;
                }
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because headers other than row 0 and the empty row are disabled.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        if (isFiltered()) {
            return true;
        } else {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            if (position < keys.length) {
                if (isHeader(position)) {
                    // Of the header rows, only row 0, which carries the expand indicator, is
                    // clickable.
                    return position == 0;
                } else if (isStream(position)) {
                    return true;
                } else {
                    throw new IllegalStateException("Unexpected item type");
                }
            } else {
                // Past the fixed block, rows are enabled only when the superclass reports data,
                // which disables the lone empty or error row.
                return !super.isEmpty();
            }
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (isFiltered()) {
            return super.getView(position, convertView, parent);
        } else {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            if (position < keys.length) {
                final int layout = getLayout(position);
                final String label = getLabel(position);
                if ((view = convertView) == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // A fresh view is inflated from the row's own layout resource whenever no
                    // recycled view is offered.
                    view = inflater.inflate(layout, null);
                }
                if (isStream(position)) {
                    String streamId = getKey(position);
                    int subscriptionCount = -1;
                    // For fixed stream rows, the key doubles as the stream id for the unread count
                    // lookups.
                    int unreadCount = mUnreadCounts.getUnreadCount(streamId);
                    int maxUnreadCount = mUnreadCounts.getMaxUnreadCount(streamId);
                    bindImageView(view, streamId, null, subscriptionCount);
                    bindTextViews(view, streamId, label, unreadCount, maxUnreadCount);
                } else if (isHeader(position)) {
                    TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                    ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
                    text1.setText(label);
                    // Only row 0 shows the indicator. Other headers use INVISIBLE, so the icon
                    // keeps its space and labels stay aligned.
                    if (position == 0) {
                        int[] stateSet = mExpanded ? GROUP_EXPANDED_STATE_SET
                                : GROUP_COLLAPSED_STATE_SET;
                        icon.setImageState(stateSet, true);
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Cursor rows are offset by the fixed block; the superclass is given the cursor
                // index, not the list position.
                final int subPosition = position - keys.length;
                Cursor cursor = getCursor();
                if (cursor.moveToPosition(subPosition)) {
                    return super.getView(subPosition, convertView, parent);
                }
                if (hasError()) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // The error view is inflated anew each time and is never reused from
                    // convertView.
                    return newErrorView(inflater, parent);
                }
                TextView textView;
                // The error view shares this row's view type, so only a text view is reused.
                if (!((view = convertView) instanceof TextView)) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    int layout = R.layout.stream_list_empty;
                    textView = (TextView) inflater.inflate(layout, parent, false);
                } else {
                    textView = (TextView) view;
                }
                // The message matches the subscription mode, and linkify binds it with the current
                // account.
                int emptyResId = mShowAllSubscriptions ? R.string.stream_list_empty
                        : R.string.stream_list_empty_unread;
                ReaderLinks.linkify(textView, emptyResId, getAccount());
                view = textView;
            }
        }
        return view;
    }

    /**
     * Does not reload the query; it only refreshes the message, and it notifies only when the
     * superclass reports data.
     */
    public void setShowAllSubscriptions(final boolean showAllSubscriptions) {
        mShowAllSubscriptions = showAllSubscriptions;
        if (!isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private View newErrorView(final LayoutInflater inflater, final ViewGroup parent) {
        int layout = R.layout.error;
        View view = inflater.inflate(layout, parent, false);
        View retryView = view.findViewById(R.id.retry);
        // The retry button reports clicks to the listener passed to the constructor.
        retryView.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public Object getItem(final int position) {
        if (isFiltered()) {
            return super.getItem(position);
        } else {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            if (position < keys.length) {
                return getKey(position);
            } else {
                final int subPosition = position - keys.length;
                Cursor cursor = getCursor();
                // Returns the shared cursor moved to the row, so the value is valid only until the
                // cursor moves again. The extra empty row yields null.
                return cursor.moveToPosition(subPosition) ? cursor : null;
            }
        }
    }

    @Override
    public long getItemId(final int position) {
        if (isFiltered()) {
            return super.getItemId(position);
        } else {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            if (position < keys.length) {
                // Fixed rows derive a stable id from the key's hash, while cursor rows use the
                // superclass id of the offset index.
                return Math.abs(keys[position].hashCode());
            } else {
                return super.getItemId(position - keys.length);
            }
        }
    }

    /**
     * Returns null when filtered or out of range; getLabel and getLayout follow the same rule,
     * with getLayout returning 0.
     */
    private String getKey(final int position) {
        if (!isFiltered()) {
            final String[] keys = mExpanded ? mKeysExpanded : mKeysCollapsed;
            if (position >= 0 && position < keys.length) {
                return keys[position];
            }
        }
        return null;
    }

    public String getLabel(final int position) {
        if (!isFiltered()) {
            final String[] labels = mExpanded ? mLabelsExpanded : mLabelsCollapsed;
            if (position >= 0 && position < labels.length) {
                return labels[position];
            }
        }
        return null;
    }

    private int getLayout(final int position) {
        if (!isFiltered()) {
            final int[] layouts = mExpanded ? mLayoutsExpanded : mLayoutsCollapsed;
            if (position >= 0 && position < layouts.length) {
                return layouts[position];
            }
        }
        return 0;
    }

    public boolean isStream(final int position) {
        final int layout = getLayout(position);
        return layout == R.layout.stream_list_item;
    }

    public boolean isHeader(final int position) {
        final int layout = getLayout(position);
        return layout == R.layout.stream_list_header;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * commit writes the preference synchronously before the list refreshes. The refresh matters
     * because the fixed block's length changes, which shifts every cursor position.
     */
    public void setExpanded(final boolean expanded) {
        mExpanded = expanded;
        SharedPreferences.Editor prefs = LocalPreferences.edit(mContext);
        prefs.putBoolean("home_expanded", mExpanded);
        prefs.commit();
        if (mDataValid) {
            notifyDataSetChanged();
        }
    }

    public void toggleExpanded() {
        setExpanded(!isExpanded());
    }

    private String getLanguage() {
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        String language = config.locale.getLanguage();
        // Falls back to en when the locale has no language.
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }

    /**
     * Signed-in users get a spliced recommendations stream; without a user id the popular top
     * stream is used.
     */
    private String createExploreStreamId() {
        final String language = getLanguage();
        final String userId = getUserId();
        return userId != null
                ? ReaderStream.createSplicedRecommendationsStreamId(userId, language)
                : ReaderStream.createPopularStreamId("top", language);
    }

    /**
     * Scans every position with equals and returns the label of the first match. Cursor rows have
     * no label, so they give null. Each getItem call past the fixed block also moves the shared
     * cursor.
     */
    private String findLabel(final Object item) {
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            if (item.equals(getItem(i))) {
                return getLabel(i);
            }
        }
        return null;
    }

    /**
     * A String item is treated as a fixed row key. Any other item must be the adapter's own
     * cursor, already positioned by getItem, and anything else yields null.
     */
    public Intent newViewIntent(Object item) {
        final Cursor cursor = getCursor();
        if (item instanceof String && hasAccount()) {
            Account account = getAccount();
            String streamId = (String) item;
            String label = findLabel(item);
            // The following stream opens the friends list, with the broadcast-friends items URI
            // attached as the stream extra.
            if (ReaderStream.isFollowing(streamId)) {
                Uri friendsUri = ReaderContract.Friends.followingUri(account);
                Uri streamUri = createItemsUri(account, "user/-/state/com.google/broadcast-friends");
                if (streamUri == null) {
                    return null;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, friendsUri);
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                if (label != null) {
                    intent.putExtra(Intent.EXTRA_TITLE, label);
                }
                return intent;
            } else if (ReaderStream.isRecommendation(streamId)) {
                Uri recommendationsUri = ReaderContract.Recommendations.contentUri(account);
                Uri streamUri = createItemsUri(account, createExploreStreamId());
                Intent intent = new Intent(Intent.ACTION_VIEW, recommendationsUri);
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                return intent;
            } else {
                Uri dataUri = createItemsUri(account, streamId);
                if (dataUri == null) {
                    return null;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, dataUri);
                if (label != null) {
                    intent.putExtra(Intent.EXTRA_TITLE, label);
                }
                return intent;
            }
        } else if (item == null || item != cursor) {
            return null;
        } else {
            Account account = getAccount(cursor);
            String streamId = cursor.getString(COLUMN_STREAM_ID);
            String title = cursor.getString(COLUMN_LABEL);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Feeds and web feeds open their items. Labels open either a folder's tag URI, flagged
            // with the folder extra, or the label's items. Any other id throws, since the loader's
            // selection admits only these kinds.
            if (isSubscriptionOrWebFeed(streamId)) {
                Uri dataUri = createItemsUri(account, streamId);
                if (dataUri == null) {
                    return null;
                }
                intent.setData(dataUri);
            } else if (ReaderStream.isLabel(streamId)) {
                if (isFolder(cursor)) {
                    Uri dataUri = ReaderContract.Tags.itemUri(account, streamId);
                    intent.setData(dataUri);
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                    intent.putExtra("folder", true);
                } else {
                    Uri dataUri = createItemsUri(account, streamId);
                    if (dataUri == null) {
                        return null;
                    }
                    intent.setData(dataUri);
                }
            } else {
                throw new RuntimeException("Unexpected stream ID: " + streamId);
            }
            if (title != null) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            return intent;
        }
    }

    private class UnreadCountsDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Skips notifications that arrive before cursor data is valid, when there are no rows
            // to refresh.
            if (mDataValid) {
                notifyDataSetChanged();
            }
        }
    }
}

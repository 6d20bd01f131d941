/*
 * Fills an item view's WebView from a cursor row built with ItemQuery's projection. bindView
 * writes the item's content URI and HTML fragments for title, subtitle, liked-by, shared-by and
 * annotation into the map held as the WebView's tag, and loads the item page only when that URI
 * differs from the previous bind. unbindView clears the map, so the next bind always reloads. Row
 * text inserted as plain text is HTML-escaped, while the title and annotation columns are inserted
 * as stored. The liked-by, shared-by and annotation parts are empty whenever the Experiment flag
 * is on.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.Experiment;

import java.util.Map;

final class ItemViewBinder implements ItemQuery {

    private static final String TAG = "ItemViewBinder";

    private static final String ICON_LIKED = "/android_res/drawable/emo_im_happy";
    private static final String ICON_SHARED = "/android_res/drawable/ic_contact_picture";

    private ItemViewBinder() {
    }

    /**
     * & is replaced first so entities made by the later replacements are not escaped again: "a<b"
     * becomes "a&lt;b", not "a&amp;lt;b". Null comes back as null, and single quotes are left
     * unchanged.
     */
    private static final String escape(String s) {
        if (s != null) {
            s = s.replace("&", "&amp;");
            s = s.replace("<", "&lt;");
            s = s.replace(">", "&gt;");
            s = s.replace("\"", "&quot;");
        }
        return s;
    }

    /**
     * Counts below 100 use the plural resource formatted with the count, so 42 gives the plural
     * form for 42; every count of 100 or more uses like_count_max formatted with 100.
     */
    private static String getLikeCountText(Context context, int likeCount) {
        Resources resources = context.getResources();
        String likeCountText;
        if (likeCount < 100) {
            Object[] formatArgs = new Object[] { likeCount };
            likeCountText = resources.getQuantityString(R.plurals.like_count, likeCount,
                    formatArgs);
        } else {
            likeCountText = resources.getString(R.string.like_count_max, 100);
        }
        return likeCountText;
    }

    /**
     * The author appears only with a source; without a source the date-only template is chosen
     * whatever hasAuthor is.
     */
    private static int getSubtitleTemplate(boolean hasSource, boolean hasAuthor) {
        return hasSource
                ? (hasAuthor
                        ? R.string.subtitle_item_source_author_date
                        : R.string.subtitle_item_source_date)
                : R.string.subtitle_item_date;
    }

    private static String createAnchor(String text, String href) {
        if (TextUtils.isEmpty(text)) {
            text = null;
        } else {
            if (!TextUtils.isEmpty(href)) {
                text = "<a href=\"" + escape(href) + "\">" + text + "</a>";
            }
        }
        return text;
    }

    private static Account getAccount(Cursor cursor) {
        String accountName = cursor.getString(COLUMN_ACCOUNT_NAME);
        String accountType = cursor.getString(COLUMN_ACCOUNT_TYPE);
        return new Account(accountName, accountType);
    }

    private static Uri htmlUri(Cursor cursor) {
        Account account = getAccount(cursor);
        long itemId = cursor.getLong(COLUMN_ITEM_ID);
        return ReaderContract.Items.htmlUri(account, itemId);
    }

    private static String createTitleHtml(Context context, Cursor cursor) {
        String title = cursor.getString(COLUMN_TITLE);
        String href = cursor.getString(COLUMN_ALTERNATE_HREF);
        if (TextUtils.isEmpty(title)) {
            // The fallback string is escaped here because createAnchor inserts anchor text
            // unescaped.
            title = escape(context.getString(R.string.no_title));
        }
        return createAnchor(title, href);
    }

    private static String createSubtitleHtml(Context context, Cursor cursor) {
        String title = cursor.getString(COLUMN_SOURCE_TITLE);
        String sourceStreamId = cursor.getString(COLUMN_SOURCE_STREAM_ID);
        String href;
        if (sourceStreamId != null) {
            Account account = getAccount(cursor);
            // The stream link loads read items only when the read-items-visible preference is off
            // for this account, and it carries the stream's saved ranking.
            boolean loadRead = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(context, account);
            String ranking = StreamPreferences.getRanking(context, account, sourceStreamId);
            Uri streamUri = ReaderContract.Items.streamUri(account, sourceStreamId, loadRead,
                    ranking);
            href = streamUri.toString();
        } else {
            href = null;
        }
        String author = escape(cursor.getString(COLUMN_AUTHOR));
        String source = createAnchor(title, href);
        Long updated = cursor.getLong(COLUMN_UPDATED);
        String date = escape(DateFormat.getDateFormat(context).format(updated));
        String time = escape(DateFormat.getTimeFormat(context).format(updated));
        boolean hasSource = !TextUtils.isEmpty(source);
        boolean hasAuthor = !TextUtils.isEmpty(author);
        CharSequence template = context.getText(getSubtitleTemplate(hasSource, hasAuthor));
        // The templates take source, author, date and time as ^1 to ^4; unused arguments are
        // simply not referenced.
        CharSequence subtitle = TextUtils.expandTemplate(template, source, author, date, time);
        return subtitle.toString();
    }

    private static String createLikedByHtml(Context context, Cursor cursor) {
        String html;
        if (Experiment.GOOGLE_PLUS.isEnabled()) {
            html = "";
        } else {
            int count = cursor.getInt(COLUMN_LIKE_COUNT);
            if (count != 0) {
                String likeCount = escape(getLikeCountText(context, count));
                html = "<img src=\"" + ICON_LIKED + "\" /> " + likeCount;
            } else {
                html = "";
            }
        }
        return html;
    }

    private static String createSharedByHtml(Context context, Cursor cursor) {
        String html;
        if (Experiment.GOOGLE_PLUS.isEnabled()) {
            html = "";
        } else {
            String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
            String photoUri = cursor.getString(COLUMN_PHOTO_URI);
            if (!TextUtils.isEmpty(displayName)) {
                StringBuilder builder = new StringBuilder();
                builder.append("<img src=\"");
                if (!TextUtils.isEmpty(photoUri)) {
                    // The photo URI gets "?image/png" appended, the same suffix style bindView
                    // uses with "?text/html" for the page.
                    builder.append(escape(photoUri + "?" + "image/png"));
                } else {
                    builder.append(ICON_SHARED);
                }
                builder.append("\" /> ");
                // A non-zero is_me picks the "shared by you" string instead of the escaped display
                // name.
                if (cursor.getInt(COLUMN_IS_ME) != 0) {
                    builder.append(context.getString(R.string.shared_by_you));
                } else {
                    builder.append(context.getString(R.string.shared_by, escape(displayName)));
                }
                html = builder.toString();
            } else {
                html = "";
            }
        }
        return html;
    }

    private static String createAnnotationHtml(Context context, Cursor cursor) {
        String html;
        if (Experiment.GOOGLE_PLUS.isEnabled()) {
            html = "";
        } else {
            String annotation = cursor.getString(COLUMN_ANNOTATION);
            // The annotation column is inserted unescaped; null becomes an empty string.
            html = annotation != null ? annotation : "";
        }
        return html;
    }

    public static void bindView(View view, Context context, Cursor cursor) {
        WebView content = (WebView) view.findViewById(R.id.content);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) content.getTag();
        Uri htmlUri = htmlUri(cursor);
        // Map.put returns the previous value, so the item counts as changed when the old URI was
        // null (first bind, or after unbindView) or different.
        boolean htmlUriChanged = !htmlUri.equals(data.put("htmlUri", htmlUri));
        // These three parts are refreshed on every bind, even when the page is not reloaded.
        data.put("likedByHtml", createLikedByHtml(context, cursor));
        data.put("sharedByHtml", createSharedByHtml(context, cursor));
        data.put("annotationHtml", createAnnotationHtml(context, cursor));
        // The page is only rebuilt and reloaded when the item changed.
        if (htmlUriChanged) {
            data.put("titleHtml", createTitleHtml(context, cursor));
            data.put("subtitleHtml", createSubtitleHtml(context, cursor));
            String url = htmlUri + "?" + "text/html";
            content.loadUrl(url);
        }
    }

    public static void unbindView(View view) {
        WebView content = (WebView) view.findViewById(R.id.content);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) content.getTag();
        // Clearing the map also removes "htmlUri", so the next bindView sees a change and reloads
        // even for the same item.
        data.clear();
        content.clearView();
    }
}

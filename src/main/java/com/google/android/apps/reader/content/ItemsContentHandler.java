/*
 * Turns an items/contents JSON response into SQLite rows and one cached HTML page per item.
 * getContent(URLConnection) sets up per-request state: the fetch timestamp, the user ID from the
 * extras bundle, the user's state and source stream IDs, and three InsertHelpers. It then hands
 * the connection to the superclass, which calls back into getContent(String). That method runs
 * handleFeed inside one database transaction, and for each item writes the items row and the HTML
 * file, then rebuilds the item's categories and links. Every row writer shares the single mValues
 * object, so each one clears it before filling it.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderItem;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.feeds.FeedLoader;
import com.google.android.feeds.JsonContentHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that handles <code>items/contents</code> API.
 */
class ItemsContentHandler extends JsonContentHandler {

    protected static final String TAG = "ItemsContentHandler";

    protected static final String STREAM_TITLE = "title";
    protected static final String STREAM_DESCRIPTION = "description";
    protected static final String STREAM_ID = "id";
    protected static final String STREAM_CONTINUATION = "continuation";
    protected static final String STREAM_UPDATED = "updated";
    protected static final String STREAM_ITEMS = "items";

    protected static final String ITEM_ID = "id";
    protected static final String ITEM_UPDATED = "updated";
    protected static final String ITEM_PUBLISHED = "published";
    protected static final String ITEM_TITLE = "title";
    protected static final String ITEM_ALTERNATE = "alternate";
    protected static final String ITEM_ENCLOSURE = "enclosure";    
    protected static final String ITEM_CATEGORIES = "categories";
    protected static final String ITEM_AUTHOR = "author";
    protected static final String ITEM_CRAWL_TIME = "crawlTimeMsec";
    protected static final String ITEM_CONTENT = "content";
    protected static final String ITEM_SUMMARY = "summary";
    protected static final String ITEM_ANNOTATIONS = "annotations";
    protected static final String ITEM_RELATED = "related";
    protected static final String ITEM_LIKES = "likingUsers";
    protected static final String ITEM_LOCKED = "isReadStateLocked";

    protected static final String LINK_HREF = "href";
    protected static final String LINK_TYPE = "type";
    protected static final String LINK_LENGTH = "length";

    protected static final String ITEM_ORIGIN = "origin";

    protected static final String ORIGIN_TITLE = "title";
    protected static final String ORIGIN_HTML_URL = "htmlUrl";
    protected static final String ORIGIN_STREAM_ID = "streamId";

    protected static final String ITEM_ANNOTATIONS_CONTENT = "content";
    protected static final String ITEM_ANNOTATIONS_USER_ID = "userId";
    protected static final String ITEM_ANNOTATIONS_PROFILE_ID = "profileId";
    protected static final String ITEM_ANNOTATIONS_AUTHOR = "author";

    /**
     * Link relations whose JSON arrays insertLinks copies into item_links, in this order.
     */
    protected static final String RELATIONS[] = {
        ITEM_ALTERNATE, ITEM_RELATED, ITEM_ENCLOSURE
    };

    protected static final String TEXT_CONTENT = "content";

    /**
     * Used as the script src of every generated page. ITEM_CSS_URL below is used as its stylesheet
     * href.
     */
    protected static final String JAVASCRIPT_URL = "/android_res/raw/item_js";

    protected static final String ITEM_CSS_URL = "/android_res/raw/item_css";

    private final Context mContext;
    private final Account mAccount;
    private final SQLiteDatabase mDatabase;
    private final ReaderFileCache mFileCache;

    /**
     * One ContentValues reused by replaceItem, replaceItemContent, insertCategory and insertLink.
     * Each clears it first, so leftover keys from the previous row are never written.
     */
    private final ContentValues mValues;

    /**
     * These helpers are non-null only while getContent(URLConnection) runs. Calling a row writer
     * at any other time dereferences null.
     */
    private InsertHelper mTableItems;
    private InsertHelper mTableItemCategories;
    private InsertHelper mTableItemLinks;

    /**
     * Full per-user stream IDs, built in getContent(URLConnection) from mUserId. replaceItem
     * compares every category against them, so they must be set before any item is parsed.
     */
    private String mRead;
    private String mStarred;
    private String mLiked;
    private String mPost;
    private String mLink;
    private String mShared;
    
    private final Bundle mExtras;
    /**
     * Both are set at the start of each getContent(URLConnection) call. replaceItem refuses to run
     * if either is still null.
     */
    private Long mTimestamp;
    private String mUserId;

    /**
     * Creates a new handler.
     *
     * @param fileCache HTML file cache
     */
    public ItemsContentHandler(Context context, Account account, SQLiteDatabase database,
            ReaderFileCache fileCache, Bundle extras) {
        // All five collaborators are required, so later code dereferences them without checks.
        if (context == null) throw new NullPointerException("Context is null");
        if (account == null) throw new NullPointerException("Account is null");
        if (database == null) throw new NullPointerException("Database is null");
        if (fileCache == null) throw new NullPointerException("File cache is null");
        if (extras == null) throw new NullPointerException("Extras bundle is null");
        
        mContext = context;
        mAccount = account;
        mDatabase = database;
        mFileCache = fileCache;
        mExtras = extras;

        mValues = new ContentValues();
    }

    /**
     * Builds one items row from an item JSON object. Because it uses replace, a row with the same
     * key is overwritten rather than duplicated. Missing id, crawlTimeMsec, published, updated,
     * origin or categories throws JSONException, which aborts the whole feed transaction.
     */
    private void replaceItem(long itemId, JSONObject item) throws JSONException {
        if (mTimestamp == null) {
            throw new IllegalStateException("Timestamp was not set");
        }
        if (mUserId == null) {
            throw new IllegalStateException("User ID was not set");
        }

        final ContentValues values = mValues;

        // The primary key _id is the absolute value of itemId, while the id column keeps the
        // signed value. For example, itemId -42 gives _id 42 and id -42.
        final long id = Math.abs(itemId);
        final String externalId = item.getString(ITEM_ID);
        final String title = item.optString(ITEM_TITLE, "");
        final String crawlTime = item.getString(ITEM_CRAWL_TIME);
        // The feed gives seconds and the columns hold milliseconds. For example, 1300000000
        // becomes 1300000000000.
        final long published = item.getLong(ITEM_PUBLISHED) * 1000L;
        final long updated = item.getLong(ITEM_UPDATED) * 1000L;
        final boolean locked = item.optBoolean(ITEM_LOCKED, false);

        final JSONObject origin = item.getJSONObject(ITEM_ORIGIN);
        final String sourceTitle = origin.optString(ORIGIN_TITLE, "");
        final String sourceAlternateHref = origin.optString(ORIGIN_HTML_URL, null);
        final String sourceStreamId = origin.optString(ORIGIN_STREAM_ID, null);

        final String alternateHref = getAlternateHref(item);
        final String author = item.optString(ITEM_AUTHOR);
        final JSONArray likingUsers = item.optJSONArray(ITEM_LIKES);
        final int likeCount = likingUsers != null ? likingUsers.length() : 0;
        String broadcaster = null;
        String annotationContent = null;

        boolean starred = false;
        boolean liked = false;
        boolean shared = false;
        boolean link = false;
        boolean post = false;
        boolean read = false;
        
        // Each category is tested against the user streams in this order, and only the first
        // matching branch applies. Any broadcast category sets broadcaster, and if several appear
        // the last one wins. shared is set only when a category both passes isBroadcast and equals
        // mShared.
        final JSONArray categories = item.getJSONArray(ITEM_CATEGORIES);
        for (int i = 0, n = categories.length(); i < n; i++) {
            String category = categories.getString(i);
            if (mStarred.equals(category)) {
                starred = true;
            } else if (mLiked.equals(category)) {
                liked = true;
            } else if (mLink.equals(category)) {
                link = true;
            } else if (mPost.equals(category)) {
                post = true;
            } else if (mRead.equals(category)) {
                read = true;
            } else if (ReaderStream.isBroadcast(category)) {
                broadcaster = category;
                if (mShared.equals (category))
                    shared = true;
            }
           
        }

        // Annotations are read only when a broadcaster was found, and then the annotations array
        // is required. The loop stops at the first annotation whose user's broadcast ID equals
        // broadcaster and whose content is non-empty. If none qualifies, annotation stays null.
        if (broadcaster != null) {
	        final JSONArray annotations = item.getJSONArray(ITEM_ANNOTATIONS);
	        for (int i = 0; i < annotations.length(); i++) {
	        	final JSONObject annotation = annotations.getJSONObject(i);
	        	final String userId = annotation.getString(ITEM_ANNOTATIONS_USER_ID);
        		if (userId != null 
        			&& broadcaster.equals (ReaderStream.createBroadcastId(userId))) {
		        	final String content = annotation.getString(ITEM_ANNOTATIONS_CONTENT);
		        	if (!TextUtils.isEmpty(content)) {
		        		annotationContent = content;
		        		break;
		        	}
	        	}
	        }
        }

        // Clearing is needed because mValues may still hold the keys of a category or link row.
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("timestamp", mTimestamp);
        values.put("_id", id);
        values.put("id", itemId);
        values.put("external_id", externalId);
        values.put("crawl_time", crawlTime);
        values.put("title", title);
        // Plain-text copies of the titles are stored next to the raw titles.
        values.put("title_plaintext", PlainText.valueOf(title));
        values.put("author", author);
        values.put("alternate_href", alternateHref);
        values.put("source_title", sourceTitle);
        values.put("source_title_plaintext", PlainText.valueOf(sourceTitle));
        values.put("source_alternate_href", sourceAlternateHref);
        values.put("source_stream_id", sourceStreamId);
        values.put("published", published);
        values.put("updated", updated);
        values.put("starred", starred);
        values.put("read", read);
        values.put("liked", liked);
        values.put("shared", shared);
        values.put("source_link", link);
        values.put("source_post", post);
        values.put("locked", locked);
        values.put("like_count", likeCount);
        values.put("broadcaster", broadcaster);
        values.put("annotation", annotationContent);
        
        // Goes through the InsertHelper opened in getContent(URLConnection), inside the
        // transaction begun in getContent(String).
        mTableItems.replace(values);
    }

    /**
     * Returns the href of the first alternate link. It returns null when the array is missing or
     * empty. A link object without an href yields an empty string rather than null.
     */
    private static String getAlternateHref(JSONObject item) throws JSONException {
        JSONArray hrefs = item.optJSONArray(ITEM_ALTERNATE);
        if (hrefs != null && hrefs.length() != 0) {
            JSONObject href = hrefs.getJSONObject(0);
            return href.optString(LINK_HREF);
        } else {
            return null;
        }
    }

    /**
     * Maps a MIME type to the CSS class of an enclosure list item. For example, "audio/mpeg" gives
     * audio, "image/png" gives image, "video/mp4" and Flash give video, and null or anything else
     * gives other.
     */
    private static String getEnclosureClass(String type) {
        if (type != null && type.startsWith("audio/")) {
            return "audio";
        }
        if (type != null && type.startsWith("image/")) {
            return "image";
        }
        if ((type != null && type.startsWith("video/"))
                || "application/x-shockwave-flash".equals(type)) {
            return "video";
        }
        return "other";
    }

    /**
     * Writes the item's standalone HTML page to the file cache path for this account and item. It
     * uses content.content when present, otherwise summary.content, otherwise an empty body. The
     * liked, shared and annotation divs are written empty. The file is written outside the
     * database, so a later rollback does not remove it.
     */
    private void replaceItemContent(long itemId, JSONObject item) throws JSONException {
        final ContentValues values = mValues;

        final JSONObject summary = item.optJSONObject(ITEM_SUMMARY);
        final JSONObject content = item.optJSONObject(ITEM_CONTENT);
        final String title = item.optString(ITEM_TITLE, "");

        final JSONObject origin = item.getJSONObject(ITEM_ORIGIN);
        final String sourceTitle = origin.optString(ORIGIN_TITLE, "");
        final String sourceAlternateHref = origin.optString(ORIGIN_HTML_URL, null);

        values.clear();
        values.put("account_name", mAccount.name);
        values.put("item_id", itemId);

        String contentHtml = null;

        if (contentHtml == null && content != null) {
            contentHtml = content.getString(TEXT_CONTENT);
        }
        if (contentHtml == null && summary != null) {
            contentHtml = summary.getString(TEXT_CONTENT);
        }

        if (contentHtml == null) {
            contentHtml = "";
        }

        // The cache decides the path. Missing parent directories are created here.
        final File file = mFileCache.getItemHtmlFile(mAccount, itemId);

        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // A failed mkdirs is only logged. The FileOutputStream below then throws, and the
            // catch block handles it.
            if (!parent.mkdirs()) {
                Log.e(TAG, "Unable to make parent directory: " + parent);
            }
        }

        // On any write error the error is logged and the partial file is deleted, so no truncated
        // page is left behind.
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                Writer streamWriter = new OutputStreamWriter(out, "UTF-8");
                Writer writer = new BufferedWriter(streamWriter, 8192);

                writer.write("<html>");

                writer.write("<head>");
                // The declared charset must match the UTF-8 encoding of the writer above.
                writer.write("<meta http-equiv='content-type' content='text/html;charset=");
                writer.write("UTF-8");
                writer.write("' />");
                
                writer.write("<meta name=\"viewport\" content=\"user-scalable=no\" />");
                writer.write("<meta name=\"viewport\" content=\"width=device-width\" />");
                writer.write("<meta name=\"viewport\" content=\"initial-scale=1.0\" />");
                writer.write("<meta name=\"viewport\" content=\"maximum-scale=1.0\" />");
                writer.write("<meta name=\"viewport\" content=\"target-densitydpi=medium-dpi\" />");

                writer.write("<link rel='stylesheet' type='text/css' href='");
                writer.write(ITEM_CSS_URL);
                writer.write("' />");
                writer.write("</head>");

                writer.write("<body>");
                writer.write("<div id='item'>");

                // Title
                writer.write("<div id='title'>");
                // Hrefs are escaped because they sit inside double-quoted attributes.
                String href = getAlternateHref(item);
                if (href != null) {
                    writer.write("<a href=\"");
                    writer.write(escape(href));
                    writer.write("\">");
                    writer.write(title);
                    writer.write("</a>");
                } else {
                    writer.write(title);
                }
                writer.write("</div>");

                // Origin
                writer.write("<div id='subtitle'>");
                if (sourceAlternateHref != null) {
                    writer.write("<a href=\"");
                    writer.write(escape(sourceAlternateHref));
                    writer.write("\">");
                    writer.write(sourceTitle);
                    writer.write("</a>");
                } else {
                    writer.write(sourceTitle);
                }
                writer.write("</div>");
                
                writer.write("<div id='liked'></div>");
                writer.write("<div id='shared'></div>");
                writer.write("<div id='annotation'></div>");

                // Content
                writer.write("<div id='content'>");
                // These comment markers wrap the feed's raw HTML so it can be told apart from the
                // wrapper markup.
                writer.write("<!--[HTML]-->");
                writer.write(contentHtml);
                writer.write("<!--[/HTML]-->");
                writer.write("</div>");

                // Enclosures
                JSONArray enclosures = item.optJSONArray(ITEM_ENCLOSURE);
                if (enclosures != null) {
                    writer.write("<div id='enclosures'>");
                    writer.write("<ul>");

                    for (int i = 0, n = enclosures.length(); i < n; i++) {
                        JSONObject enclosure = enclosures.getJSONObject(i);
                        String enHref = enclosure.optString(LINK_HREF, null);
                        String enType = enclosure.optString(LINK_TYPE, null);

                        if (enHref != null) {
                            Uri uri = Uri.parse(enHref);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (enType != null) {
                                // When the type is known, it goes into the intent so a matching
                                // viewer can be chosen.
                                intent.setDataAndType(uri, enType);
                            } else {
                                intent.setData(uri);
                            }

                            String linkText = uri.getLastPathSegment();
                            if (linkText == null) {
                                linkText = enHref;
                            }

                            String intentHref = intent.toUri(Intent.URI_INTENT_SCHEME);
                            writer.write("<li class=\"");
                            writer.write(getEnclosureClass(enType));
                            writer.write("\">");
                            writer.write("<a href=\"");
                            writer.write(escape(intentHref));
                            writer.write("\"");

                            if (enType != null) {
                                writer.write(" type=\"");
                                writer.write(escape(enType));
                                writer.write("\"");
                            }

                            writer.write(">");
                            writer.write(escape(linkText));
                            writer.write("</a>");
                            writer.write("</li>");
                        }
                    }

                    writer.write("</ul>");
                    writer.write("</div>");
                }

                writer.write("</div>");

                writer.write("<script type=\"text/javascript\" src=\"");
                writer.write(JAVASCRIPT_URL);
                writer.write("\"></script>");

                writer.write("</body>");
                writer.write("</html>");
                // The flush is required because the buffered writer is never closed. Closing only
                // the raw stream would drop up to 8192 buffered characters.
                writer.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write HTML to file", e);
            file.delete();
        }
    }

    /**
     * & must be replaced first, or the entities added by the later steps would be escaped again.
     * For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b". Single quotes are left unchanged, so
     * the output is only used inside double-quoted attributes or text.
     */
    private static String escape(String s) {
        s = s.replaceAll("&", "&amp;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        s = s.replaceAll("\"", "&quot;");
        return s;
    }

    /**
     * Called just before insertCategories, so the stored category set replaces the old one instead
     * of adding to it.
     */
    private void deleteCategories(long itemId) {
        String where = "account_name = ? AND item_id = ?";
        String[] whereArgs = { mAccount.name, String.valueOf(itemId) };
        mDatabase.delete("item_categories", where, whereArgs);
    }

    private void insertCategory(long itemId, String streamId) {
        final ContentValues values = mValues;
        values.clear();
        values.put("account_name", mAccount.name);
        values.put("item_id", itemId);
        values.put("stream_id", streamId);
        mTableItemCategories.insert(values);
    }

    /**
     * Inserts every category plus the origin stream ID. A stream that appears in both places is
     * inserted twice.
     */
    private void insertCategories(long itemId, JSONObject item) throws JSONException {
        JSONArray categories = item.optJSONArray(ITEM_CATEGORIES);
        if (categories != null) {
            for (int i = 0, n = categories.length(); i < n; i++) {
                String streamId = categories.getString(i);
                insertCategory(itemId, streamId);
            }
        }

        JSONObject origin = item.optJSONObject(ITEM_ORIGIN);
        if (origin != null) {
            String streamId = origin.optString(ORIGIN_STREAM_ID, null);
            if (streamId != null) {
                insertCategory(itemId, streamId);
            }
        }
    }

    private void deleteLinks(long itemId) {
        String where = "account_name = ? AND item_id = ?";
        String[] whereArgs = { mAccount.name, String.valueOf(itemId) };
        mDatabase.delete("item_links", where, whereArgs);
    }

    /**
     * Computes the row key from the relation, the item and the href. It is abs(rel.hashCode() +
     * itemId + href.hashCode()). optString without a default returns an empty string, so href is
     * never null here.
     */
    private void insertLink(long itemId, String rel, JSONObject link) {
        final ContentValues values = mValues;

        final String href = link.optString(LINK_HREF);
        final String type = link.optString(LINK_TYPE);
        final String length = link.optString(LINK_LENGTH);

        final long id = Math.abs(rel.hashCode() + itemId + (href != null ? href.hashCode() : 0));

        values.clear();
        values.put("account_name", mAccount.name);
        values.put("item_id", itemId);
        values.put("_id", id);
        values.put("rel", rel);
        values.put("href", href);
        values.put("type", type);
        values.put("length", length);

        mTableItemLinks.insert(values);
    }

    /**
     * Links for all three relations go into the same table, told apart by the rel column.
     */
    private void insertLinks(long itemId, JSONObject item) throws JSONException {
        for (String rel : RELATIONS) {
            JSONArray links = item.optJSONArray(rel);
            if (links != null) {
                for (int i = 0, n = links.length(); i < n; i++) {
                    JSONObject link = links.getJSONObject(i);
                    insertLink(itemId, rel, link);
                }
            }
        }
    }

    private InsertHelper createInsertHelper(String table) {
        return new InsertHelper(mDatabase, table);
    }

    private void notifyChange() {
        ReaderContract.Accounts.notifyChange(mContext, mAccount);
    }

    /**
     * The order of steps matters. The user ID must be read before the stream IDs are built, and
     * the helpers must exist before the superclass parses the response. The finally block closes
     * and clears the helpers even when parsing fails. notifyChange runs only after a successful
     * parse.
     */
    @Override
    public Object getContent(URLConnection connection) throws IOException {
        mTimestamp = System.currentTimeMillis();
        mUserId = mExtras.getString(ReaderContract.UserInfo.EXTRA_USER_ID);
        if (mUserId == null) {
            throw new IllegalStateException("User ID is not set");
        }

        mRead = setUserId("user/-/state/com.google/read");
        mStarred = setUserId("user/-/state/com.google/starred");
        mLiked = setUserId("user/-/state/com.google/like");
        mShared = setUserId("user/-/state/com.google/broadcast");
        mLink = setUserId("user/-/source/com.google/link");
        mPost = setUserId("user/-/source/com.google/post");

        try {
            mTableItems = createInsertHelper("items");
            mTableItemCategories = createInsertHelper("item_categories");
            mTableItemLinks = createInsertHelper("item_links");
            Object content = super.getContent(connection);
            notifyChange();
            return content;
        } finally {
            mTableItems.close();
            mTableItemCategories.close();
            mTableItemLinks.close();

            mTableItems = null;
            mTableItemCategories = null;
            mTableItemLinks = null;
        }
    }

    /**
     * Builds the per-user form of a stream ID template using mUserId.
     */
    private String setUserId(String streamId) {
        return ReaderStream.setUserId(streamId, mUserId);
    }

    /**
     * All rows for the whole response are written in one transaction. If any item or the
     * unread-count update throws, endTransaction runs without success and every row from this
     * response is rolled back.
     */
    @Override
    protected Object getContent(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        mDatabase.beginTransaction();
        try {
            Object result = handleFeed(json);
            invalidateUnreadCounts();
            mDatabase.setTransactionSuccessful();
            return result;
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * The items array is required. Every item is handled before the result reports how many items
     * the document held.
     */
    protected Object handleFeed(JSONObject document) throws JSONException {
        final JSONArray items = document.getJSONArray(STREAM_ITEMS);
        final int numItems = items.length();

        for (int i = 0; i < numItems; i++) {
            JSONObject item = items.getJSONObject(i);
            handleItem(item);
        }

        return FeedLoader.documentInfo(numItems);
    }

    /**
     * Order of steps: the items row first, then the HTML file, then categories and links, each
     * deleted before being reinserted so that reloading an item leaves no stale rows.
     */
    protected void handleItem(JSONObject item) throws JSONException {
        final String externalId = item.getString(ITEM_ID);
        final long itemId = ReaderItem.getItemId(externalId);

        replaceItem(itemId, item);
        replaceItemContent(itemId, item);
        deleteCategories(itemId);
        insertCategories(itemId, item);
        deleteLinks(itemId);
        insertLinks(itemId, item);
    }

    /**
     * Resets the unread-count timestamp to 0 unless it falls within the last minute. For example,
     * with now=100000 and oneMinuteAgo=40000, a stored 50000 is kept, while 30000 or a future
     * 200000 is reset.
     */
    private void invalidateUnreadCounts() {
        // Invalidate the unread counts.
        ContentValues values = new ContentValues();
        values.put("timestamp", 0L);

        long now = System.currentTimeMillis();
        long oneMinuteAgo = now - DateUtils.MINUTE_IN_MILLIS;
        String selection = "url = ? AND account_name = ? AND (timestamp < ? OR timestamp > ?)";

        String[] selectionArgs = {
                String.valueOf(ReaderUri.unreadCount()), mAccount.name,
                String.valueOf(oneMinuteAgo), String.valueOf(now)
        };

        mDatabase.update("timestamps", values, selection, selectionArgs);
    }
}

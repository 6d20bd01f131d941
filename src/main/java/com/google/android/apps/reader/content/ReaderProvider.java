/*
 * Serves an Android content provider that matches URIs to integer codes and answers them from a
 * local SQLite database, which is refreshed from a remote feed service. Most reads go through
 * feedQuery. It runs a chain of loaders, each a ContentHandler wrapped for authentication and
 * sometimes for upload-first synchronization and caching, to pull data into the database.
 * databaseQuery then builds SQL with SQLiteQueryBuilder from the projection maps and join strings
 * that onCreate prepares once. When a load fails, query falls back to partial or stored rows and
 * wraps them in an error cursor. Writes go through ReaderActions and then notifyChange, and
 * openFile serves cached files, downloading friend photos and favicons on a miss.
 */
package com.google.android.apps.reader.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.FileOutputContentHandler;
import com.google.android.apps.reader.net.HttpContentHandler;
import com.google.android.apps.reader.net.ReaderContentHandler;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.util.Config;
import com.google.android.apps.reader.util.Experiment;
import com.google.android.feeds.FeedLoader;
import com.google.android.feeds.FeedProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.HttpRetryException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also a ContentLoader: loadContent runs the same network load as a query but throws the rows
 * away, which lets callers prefetch data into the database.
 */
public class ReaderProvider extends ContentProvider implements ContentLoader {

    /**
     * Database file name, fixed by a constructor and read by createSQLiteOpenHelper during
     * onCreate.
     */
    private final String mDatabaseName;
    /**
     * Schema version, passed both to the open helper and to ReaderFileCache, so changing it
     * affects the database and the file cache together.
     */
    private final int mDatabaseVersion;

    /**
     * Lets a subclass choose its own database file and version; onCreate reads both through the
     * overridable create methods.
     */
    protected ReaderProvider(String databaseName, int databaseVersion) {
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
    }

    /**
     * Public no-argument constructor, which the platform needs to instantiate a provider, using
     * the default name and version below.
     */
    public ReaderProvider() {
        this(DEFAULT_DATABASE_NAME, DEFAULT_DATABASE_VERSION);
    }

    private static final String TAG = "ReaderProvider";

    private static final String DEFAULT_DATABASE_NAME = "reader.db";
    private static final int DEFAULT_DATABASE_VERSION = 73;
    /**
     * Assigned in onCreate; getReadableDatabase and getWritableDatabase throw
     * IllegalStateException while it is still null.
     */
    private SQLiteOpenHelper mDatabase;

    /**
     * Maps paths under the provider authority to the integer codes declared below; built by
     * createUriMatcher and read only through match().
     */
    private UriMatcher mUriMatcher;

    /**
     * Root of the cached item HTML, friend photos and favicons, reached only through getFileCache,
     * which throws before onCreate has set it.
     */
    private ReaderFileCache mFileCache;

    /**
     * Column-name to SQL-expression maps for SQLiteQueryBuilder.setProjectionMap, built once in
     * onCreate. Queries that add or replace columns copy a map first, so the shared maps stay
     * unchanged between queries.
     */
    private Map<String, String> mSubscriptionsProjectionMap;
    private Map<String, String> mTagsProjectionMap;
    private Map<String, String> mStreamsProjectionMap;
    private Map<String, String> mUnreadCountsProjectionMap;
    private Map<String, String> mItemsProjectionMap;
    private Map<String, String> mOverviewProjectionMap;
    private Map<String, String> mFriendsProjectionMap;

    /**
     * FROM clauses with their joins, built once in onCreate; queries that need an extra join copy
     * one into a StringBuilder and append to the copy.
     */
    private String mSubscriptionsTables;
    private String mFriendsTables;
    private String mTagsTables;
    private String mOverviewTables;
    private String mItemsTables;
    private String mLinksTables;

    /**
     * Runtime configuration; its logd flag decides whether log lines include URIs, account names
     * and content values.
     */
    private Config mConfig;

    /**
     * SDK level parsed from the string field Build.VERSION.SDK; onCreate compares it with the
     * Gingerbread code.
     */
    private static final int API_VERSION = Integer.parseInt(Build.VERSION.SDK);

    /**
     * Must match a whole update selection of the form crawl_time < -N, capturing the signed
     * number. Example: "crawl_time < -3600" captures "-3600", which update parses to the long
     * -3600 and passes to markAllAsRead as an offset. Spaces around < are allowed; any other text
     * makes matches() fail.
     */
    private static final Pattern PATTERN_CRAWL_TIME_OFFSET =
            Pattern.compile("crawl_time\\s*<\\s*(-\\d+)");

    /**
     * Builds every shared structure that the query, write and file methods read later; returning
     * true reports a successful start to the platform.
     */
    @Override
    public boolean onCreate() {
        // HTTP keep-alive is disabled on releases older than Gingerbread.
        if (API_VERSION < Build.VERSION_CODES.GINGERBREAD) {
            // A JVM-wide system property, so it affects every URLConnection in the process, not
            // only this provider's.
            System.setProperty("http.keepAlive", "false");
        }
        // Built before anything else so that methods calling match() have a matcher; the authority
        // given here is the only one these codes respond to.
        mUriMatcher = createUriMatcher("com.google.android.apps.reader");
        mDatabase = createSQLiteOpenHelper();
        // Uses mDatabaseVersion, so the file cache follows the same version as the database.
        mFileCache = createFileCache();
        // The projection maps and table strings below depend only on constants, so their order
        // among themselves does not matter.
        mSubscriptionsProjectionMap = createSubscriptionsProjectionMap();
        mTagsProjectionMap = createTagsProjectionMap();
        mStreamsProjectionMap = createStreamsProjectionMap();
        mUnreadCountsProjectionMap = createUnreadCountsProjectionMap();
        mItemsProjectionMap = createItemsProjectionMap();
        mOverviewProjectionMap = createOverviewProjectionMap();
        mSubscriptionsTables = createSubscriptionsTables();
        mFriendsTables = createFriendsTables();
        mFriendsProjectionMap = createFriendsProjectionMap();
        mTagsTables = createTagsTables();
        mOverviewTables = createOverviewTables();
        mItemsTables = createItemsTables();
        mLinksTables = createItemLinksTables();
        mConfig = Config.get(getContext());
        return true;
    }

    /**
     * Projection for subscriptions LEFT JOINed with unread_counts. Because this is a HashMap, a
     * later put for the same key replaces the earlier one, so id, sortid and html_url take their
     * aliased forms from the stream-columns section. The stream columns let subscription rows
     * share one column set with tags and friends in the UNION built by buildUnionQuery.
     */
    protected Map<String, String> createSubscriptionsProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        // Subscription columns.

        map.put("_id", "subscriptions._id AS _id");

        map.put("account_name", "subscriptions.account_name AS account_name");

        // account_type is not stored; every row gets the same string literal.
        map.put("account_type", "'com.google' AS account_type");

        map.put("id", "id");

        map.put("title", "title");

        map.put("sortid", "sortid");

        map.put("firstitemmsec", "firstitemmsec");

        map.put("html_url", "html_url");

        // Comes from the LEFT JOIN with unread_counts, so it is NULL for a subscription that has
        // no unread_counts row yet.
        map.put("unread_count", "unread_count");

        map.put("max_unread_count", "max_unread_count");

        map.put("newest_item_timestamp", "newest_item_timestamp");

        // Stream columns.

        map.put("id", "id AS id");

        // For Subscriptions, the label is simply the title.
        map.put("label", "title AS label");

        map.put("sortid", "sortid AS sortid");

        map.put("html_url", "html_url AS html_url");

        // Subscriptions do not have associated Subscriptions.
        map.put("subscription_count", "NULL AS subscription_count");
        return map;
    }

    /**
     * Projection for the overview table joined to subscriptions and unread_counts by sid (see
     * createOverviewTables); unlike the other maps, account_type is read from the overview table
     * instead of being a literal.
     */
    protected Map<String, String> createOverviewProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("_id", "overview._id AS _id");

        map.put("account_name", "overview.account_name AS account_name");

        map.put("account_type", "overview.account_type AS account_type");

        map.put("sid", "sid");

        map.put("title", "title");

        map.put("unread_count", "unread_count");

        map.put("max_unread_count", "max_unread_count");

        map.put("newest_item_timestamp", "newest_item_timestamp");

        map.put("summary", "summary");

        map.put("image_url", "image_url");

        map.put("position", "position");

        return map;
    }

    /**
     * Projection for user tags LEFT JOINed with unread_counts. As in the subscriptions map, later
     * puts replace earlier ones, so id, label and sortid take their aliased forms.
     * buildDatabaseQuery copies this map and replaces subscription_count whenever it joins
     * subscription_categories.
     */
    protected Map<String, String> createTagsProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        // Tag columns.

        map.put("_id", "tags._id AS _id");

        map.put("account_name", "tags.account_name AS account_name");

        map.put("account_type", "'com.google' AS account_type");

        map.put("id", "id");

        map.put("label", "label");

        map.put("sortid", "sortid");

        map.put("unread_count", "unread_count");

        map.put("max_unread_count", "max_unread_count");

        map.put("newest_item_timestamp", "newest_item_timestamp");

        // Stream columns.

        map.put("id", "id AS id");

        map.put("label", "label AS label");

        map.put("sortid", "sortid AS sortid");

        // Tags do not have HTML URLs.
        map.put("html_url", "NULL AS html_url");

        // Number of subscriptions associated with this tag.
        map.put("subscription_count", "subscription_count AS subscription_count");
        return map;
    }

    /**
     * Projection for the one-row virtual stream table from createVirtualStreamTables joined to
     * unread_counts. It maps the same stream columns (id, label, sortid, html_url,
     * subscription_count) as the subscription, tag and friend maps, filling with NULL the ones a
     * bare stream lacks.
     */
    protected Map<String, String> createStreamsProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("_id", "streams._id AS _id");
        map.put("account_name", "streams.account_name AS account_name");
        map.put("account_type", "'com.google' AS account_type");
        map.put("id", "id");
        map.put("label", "label");
        map.put("sortid", "NULL AS sortid");
        map.put("html_url", "NULL AS html_url");
        map.put("subscription_count", "NULL AS subscription_count");
        map.put("unread_count", "unread_count");
        map.put("max_unread_count", "max_unread_count");
        map.put("newest_item_timestamp", "newest_item_timestamp");
        return map;
    }

    /**
     * Used for queries on unread_counts alone, so _id needs no table prefix; account_name is still
     * qualified.
     */
    protected Map<String, String> createUnreadCountsProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("account_name", "unread_counts.account_name AS account_name");
        map.put("account_type", "'com.google' AS account_type");
        map.put("stream_id", "stream_id");
        map.put("unread_count", "unread_count");
        map.put("max_unread_count", "max_unread_count");
        map.put("newest_item_timestamp", "newest_item_timestamp");
        map.put("last_read_item_timestamp", "last_read_item_timestamp");
        return map;
    }

    /**
     * Projection for friends LEFT JOINed with unread_counts on the friend's stream. Its
     * stream-column section maps id to the stream and label to display_name, so friend rows line
     * up with tags and subscriptions in the streams UNION.
     */
    protected Map<String, String> createFriendsProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        // All columns.

        map.put("_id", "friends._id AS _id");

        map.put("account_name", "friends.account_name AS account_name");

        map.put("account_type", "'com.google' AS account_type");

        map.put("contact_id", "contact_id");

        map.put("display_name", "display_name");

        map.put("photo_uri", "photo_uri");

        map.put("stream", "stream");

        map.put("email_address", "email_address");

        map.put("is_me", "is_me");

        map.put("is_hidden", "is_hidden");

        map.put("is_new", "is_new");

        map.put("uses_reader", "uses_reader");

        map.put("is_blocked", "is_blocked");

        map.put("has_profile", "has_profile");

        map.put("is_ignored", "is_ignored");

        map.put("is_new_follower", "is_new_follower");

        map.put("is_anonymous", "is_anonymous");

        map.put("has_shared_items", "has_shared_items");

        map.put("unread_count", "unread_count");

        map.put("max_unread_count", "max_unread_count");

        map.put("newest_item_timestamp", "newest_item_timestamp");

        map.put("photo_url", "photo_url");

        // Stream columns.

        map.put("id", "stream AS id");

        map.put("label", "display_name AS label");

        map.put("sortid", "NULL AS sortid");

        map.put("html_url", "NULL AS html_url");

        map.put("subscription_count", "NULL AS subscription_count");

        return map;
    }

    /**
     * Starts from the friends map because mItemsTables LEFT JOINs friends on the item's
     * broadcaster, so friend columns such as display_name and photo_url can be selected with an
     * item. The puts below then replace shared keys such as _id, account_name, id and the unread
     * counts with item columns; the friend label and photo columns stay as they are.
     */
    protected Map<String, String> createItemsProjectionMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.putAll(createFriendsProjectionMap());

        map.put("_id", "items._id AS _id");

        map.put("account_name", "items.account_name AS account_name");

        map.put("account_type", "'com.google' AS account_type");

        map.put("id", "id");

        map.put("external_id", "external_id");

        map.put("crawl_time", "crawl_time");

        map.put("title", "title");

        map.put("title_plaintext", "title_plaintext");

        map.put("author", "author");

        map.put("alternate_href", "alternate_href");

        map.put("source_title", "source_title");

        map.put("source_title_plaintext", "source_title_plaintext");

        map.put("source_alternate_href", "source_alternate_href");

        map.put("source_stream_id", "source_stream_id");

        map.put("published", "published");

        map.put("updated", "updated");

        map.put("locked", "locked");

        map.put("read", "read");

        map.put("starred", "starred");

        map.put("shared", "shared");

        map.put("source_link", "source_link");

        map.put("source_post", "source_post");

        map.put("liked", "liked");

        map.put("like_count", "like_count");

        map.put("broadcaster", "broadcaster");

        // The ITEM_ID query replaces this with the constant 0 in its own copy of the map.
        map.put("position", "position");

        map.put("annotation", "annotation");

        return map;
    }

    /**
     * Projection for search suggestion rows, built for each query because the account and its item
     * URI layout vary. suggest_intent_data is computed in SQL, so every row carries its own item
     * URI without a per-row step in Java.
     */
    protected Map<String, String> createSuggestProjectionMap(Account account) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("_id", "items._id AS _id");

        // Use the "plaintext" title columns for the suggestion text.

        map.put("suggest_text_1", "title_plaintext AS suggest_text_1");

        map.put("suggest_text_2", "source_title_plaintext AS suggest_text_2");

        Context context = getContext();
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        // Resolved by name at run time; getIdentifier returns 0 when no such drawable exists, and
        // that 0 would then be the selected icon value.
        int resId = res.getIdentifier("subscription", "drawable", packageName);
        map.put("suggest_icon_1", resId + " AS suggest_icon_1");

        // Builds a sample item URI with ID 0 to learn where the ID sits. It must contain "/0?",
        // meaning the ID is a path segment followed by a query string; otherwise a
        // RuntimeException stops the query.
        String staticItemUri = ReaderContract.Items.itemUri(account, 0L).toString();
        int index = staticItemUri.indexOf("/0?");
        if (index < 0) {
            throw new RuntimeException("Item ID not found");
        }

        // The item URI is rebuilt in SQL around the item's id column.
        String uriPrefix = staticItemUri.substring(0, index + 1);
        String uriSuffix = staticItemUri.substring(index + 2);
        map.put("suggest_intent_data", DatabaseUtils.sqlEscapeString(uriPrefix)
                + " || id || " + DatabaseUtils.sqlEscapeString(uriSuffix) + " AS "
                + "suggest_intent_data");

        // The same constant shortcut ID is returned for every suggestion row.
        map.put("suggest_shortcut_id", "'_-1' AS suggest_shortcut_id");

        return map;
    }

    /**
     * The LEFT JOIN keeps subscriptions with no unread_counts row; it matches on account as well
     * as stream ID because the tables hold rows for several accounts.
     */
    protected String createSubscriptionsTables() {
        return "subscriptions LEFT JOIN unread_counts ON (subscriptions.account_name = unread_counts.account_name AND subscriptions.id = unread_counts.stream_id)";
    }

    /**
     * Same join shape as subscriptions, keyed on the tag's id.
     */
    protected String createTagsTables() {
        return "tags LEFT JOIN unread_counts ON (tags.account_name = unread_counts.account_name AND tags.id = unread_counts.stream_id)";
    }

    /**
     * Both joins key on sid, so an overview row picks up its subscription and unread counts; the
     * LEFT JOINs keep overview rows that lack either.
     */
    protected String createOverviewTables() {
        return "overview LEFT JOIN subscriptions ON (overview.account_name = subscriptions.account_name AND overview.sid = subscriptions.id) LEFT JOIN unread_counts ON (overview.account_name = unread_counts.account_name AND overview.sid = unread_counts.stream_id)";
    }

    /**
     * Builds a FROM clause for one stream that may exist in no table: a one-row subselect aliased
     * streams, with every value inlined as an escaped SQL literal, LEFT JOINed to that stream's
     * unread_counts row. Returned as a StringBuilder so the STREAM_ID case can append a further
     * join for labels.
     */
    private StringBuilder createVirtualStreamTables(Account account, String streamId) {
        StringBuilder buf = new StringBuilder();
        buf.append("(")
                .append("SELECT ");
        // _id is derived from the stream ID's hash, so the same stream ID always yields the same
        // _id; for example a hashCode of -42 gives _id 42.
        buf.append(Math.abs(streamId.hashCode()))
                .append(" AS ").append("_id").append(", ");
        DatabaseUtils.appendEscapedSQLString(buf, account.name);
        buf.append(" AS ").append("account_name").append(", ");
        DatabaseUtils.appendEscapedSQLString(buf, "com.google");
        buf.append(" AS ").append("account_type").append(", ");
        DatabaseUtils.appendEscapedSQLString(buf, streamId);
        buf.append(" AS ").append("id").append(", ");
        DatabaseUtils.appendEscapedSQLString(buf, streamId);
        buf.append(" AS ").append("label").append(", ");
        buf.append("NULL AS ").append("sortid").append(", ");
        buf.append("NULL AS ").append("html_url").append(", ");
        buf.append("NULL AS ").append("subscription_count").append(", ");

        // These are so that the columns match for the UNION query.
        buf.append("NULL AS ").append("sort_key_alpha").append(", ");
        buf.append("NULL AS ").append("sort_key_manual");

        // The alias streams is the name that mStreamsProjectionMap and the label join in
        // buildDatabaseQuery refer to.
        buf.append(")").append(" AS ").append("streams");

        // Account and stream are inlined again as literals in the ON clause instead of referring
        // to the subselect's columns.
        buf.append(" LEFT JOIN ")
                .append("unread_counts").append(" ON (")
                .append("unread_counts")
                .append(".").append("account_name")
                .append(" = ");
        DatabaseUtils.appendEscapedSQLString(buf, account.name);
        buf.append(" AND ")
                .append("unread_counts")
                .append(".").append("stream_id")
                .append(" = ");
        DatabaseUtils.appendEscapedSQLString(buf, streamId);
        buf.append(")");
        return buf;
    }

    /**
     * Friends reach their unread counts through their stream column, not their contact ID.
     */
    protected String createFriendsTables() {
        return "friends LEFT JOIN unread_counts ON (friends.account_name = unread_counts.account_name AND friends.stream = unread_counts.stream_id)";
    }

    /**
     * items LEFT JOIN friends on the broadcaster, matched per account, so items whose broadcaster
     * is not a known friend still appear, with NULL friend columns.
     */
    protected String createItemsTables() {
        StringBuilder buf = new StringBuilder();

        buf.append("items");

        buf.append(" LEFT JOIN ")
                .append("friends").append(" ON (")
                .append("items").append(".").append("account_name")
                .append(" = ")
                .append("friends").append(".").append("account_name")
                .append(" AND ")
                .append("items").append(".").append("broadcaster")
                .append(" = ")
                .append("friends").append(".").append("stream")
                .append(")");

        return buf.toString();
    }

    /**
     * Links are read from item_links alone; the LINKS and LINK_ID cases filter it by account.
     */
    protected String createItemLinksTables() {
        StringBuilder buf = new StringBuilder();

        buf.append("item_links");

        return buf.toString();
    }

    /**
     * Called from onCreate; uses the name and version chosen by the constructor.
     */
    protected SQLiteOpenHelper createSQLiteOpenHelper() {
        Context context = getContext();
        return new ReaderDatabase(context, mDatabaseName, null, mDatabaseVersion);
    }

    /**
     * The cache lives in a filecache subdirectory of the app's private files directory and
     * receives the same version number as the database.
     */
    protected ReaderFileCache createFileCache() {
        Context context = getContext();
        File cacheDir = new File(context.getFilesDir(), "filecache");
        return new ReaderFileCache(cacheDir, mDatabaseVersion);
    }

    /**
     * Throws IllegalStateException when called before onCreate has assigned the helper; otherwise
     * returns the helper's readable database.
     */
    protected final SQLiteDatabase getReadableDatabase() {
        if (mDatabase == null) {
            throw new IllegalStateException();
        }
        return mDatabase.getReadableDatabase();
    }

    /**
     * Used by every write and by every loader, which store fetched data through it.
     */
    protected final SQLiteDatabase getWritableDatabase() {
        if (mDatabase == null) {
            throw new IllegalStateException();
        }
        return mDatabase.getWritableDatabase();
    }

    /**
     * Same guard for the file cache.
     */
    protected final ReaderFileCache getFileCache() {
        if (mFileCache == null) {
            throw new IllegalStateException();
        }
        return mFileCache;
    }

    /** User IDs by account. */
    private final Map<Account, String> mUserIds =
            Collections.synchronizedMap(new HashMap<Account, String>());

    /**
     * Per-thread flag read when createAuthenticatedContentHandler builds a handler. insert(SYNC)
     * and openFile(FRIEND_PHOTO) set it to TRUE around their network work and clear it in finally,
     * so only handlers built during those calls report auth failures and later calls on the same
     * thread do not inherit it.
     */
    private final ThreadLocal<Boolean> mNotifyAuthFailure = new ThreadLocal<Boolean>();

    /**
     * Codes returned by match(). Several single-row cases in buildDatabaseQuery write their own
     * key test and then fall through into the matching collection case.
     */
    protected static final int SUBSCRIPTIONS = 1;
    protected static final int SUBSCRIPTION_ID = 2;

    protected static final int TAGS = 3;
    protected static final int TAG_ID = 4;

    protected static final int UNREAD_COUNTS = 5;
    protected static final int UNREAD_COUNT_ID = 6;

    protected static final int ITEMS = 7;
    protected static final int ITEM_ID = 8;

    protected static final int USER_INFO = 9;

    protected static final int SYNC = 10;

    protected static final int LINKS = 11;

    protected static final int SUGGEST_ITEMS = 12;

    protected static final int FRIENDS = 13;
    protected static final int FRIEND_ID = 14;

    protected static final int CLEANUP = 15;

    protected static final int FRIEND_PHOTO = 16;

    protected static final int ACCOUNTS = 17;

    protected static final int EMPTY_SUGGEST = 18;

    protected static final int ITEM_HTML = 19;

    protected static final int PREFERENCES = 20;

    protected static final int STREAM_PREFERENCES = 21;

    protected static final int PREFERENCE_ID = 22;

    protected static final int STREAM_PREFERENCE_ID = 23;

    protected static final int STREAMS = 24;

    protected static final int STREAM_ID = 25;

    protected static final int FAVICON = 26;

    protected static final int OVERVIEW = 27;
    protected static final int OVERVIEW_ID = 28;

    protected static final int RECOMMENDATIONS = 29;

    protected static final int RECOMMENDATION_ID = 30;

    protected static final int STREAM_DETAILS = 31;

    protected static final int LINK_ID = 32;

    protected UriMatcher createUriMatcher(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "accounts", ACCOUNTS);
        matcher.addURI(authority, "sync", SYNC);
        matcher.addURI(authority, "cleanup", CLEANUP);
        matcher.addURI(authority, "preferences", PREFERENCES);
        matcher.addURI(authority, "preferences/*", PREFERENCE_ID);
        matcher.addURI(authority, "stream-preferences", STREAM_PREFERENCES);
        matcher.addURI(authority, "stream-preferences/*", STREAM_PREFERENCE_ID);
        matcher.addURI(authority, "subscriptions", SUBSCRIPTIONS);
        matcher.addURI(authority, "subscriptions/*", SUBSCRIPTION_ID);
        matcher.addURI(authority, "recommendations", RECOMMENDATIONS);
        matcher.addURI(authority, "recommendations/*", RECOMMENDATION_ID);
        matcher.addURI(authority, "tags", TAGS);
        matcher.addURI(authority, "tags/*", TAG_ID);
        matcher.addURI(authority, "streams", STREAMS);
        matcher.addURI(authority, "streams/*", STREAM_ID);
        matcher.addURI(authority, "friends", FRIENDS);
        matcher.addURI(authority, "friends/#", FRIEND_ID);
        matcher.addURI(authority, "friend-photos/#", FRIEND_PHOTO);
        matcher.addURI(authority, "unread-counts", UNREAD_COUNTS);
        matcher.addURI(authority, "unread-counts/*", UNREAD_COUNT_ID);
        matcher.addURI(authority, "items", ITEMS);
        matcher.addURI(authority, "items/*", ITEM_ID);
        matcher.addURI(authority, "item_html/*", ITEM_HTML);
        matcher.addURI(authority, "links", LINKS);
        matcher.addURI(authority, "links/*", LINK_ID);
        matcher.addURI(authority, "user-info", USER_INFO);
        matcher.addURI(authority, "overview", OVERVIEW);
        matcher.addURI(authority, "overview/*", OVERVIEW_ID);
        matcher.addURI(authority, "stream-details/*", STREAM_DETAILS);
        matcher.addURI(authority, "favicons/*", FAVICON);

        // This matches the query strings sent by the SearchManager framework.
        {
            // The bare path carries an empty search, answered in query() with an empty cursor; a
            // trailing segment is the search text, read by createItemList with getLastPathSegment.
            matcher.addURI(authority, "suggest_items/search_suggest_query", EMPTY_SUGGEST);
            matcher.addURI(authority, "suggest_items/search_suggest_query/*", SUGGEST_ITEMS);
        }

        return matcher;
    }

    /**
     * Every entry point dispatches on this, so it must not be called before onCreate has built the
     * matcher.
     */
    protected final int match(Uri uri) {
        return mUriMatcher.match(uri);
    }

    /**
     * MIME types per URI code; codes not listed here, such as SYNC, CLEANUP, ACCOUNTS or the
     * suggestion codes, return null.
     */
    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case ITEMS:
                return ReaderContract.Items.CONTENT_TYPE;
            case ITEM_ID:
                return ReaderContract.Items.CONTENT_ITEM_TYPE;
            case SUBSCRIPTIONS:
                return ReaderContract.Subscriptions.CONTENT_TYPE;
            case SUBSCRIPTION_ID:
                return ReaderContract.Subscriptions.CONTENT_ITEM_TYPE;
            case TAGS:
                return ReaderContract.Tags.CONTENT_TYPE;
            case TAG_ID:
                return ReaderContract.Tags.CONTENT_ITEM_TYPE;
            case USER_INFO:
                return ReaderContract.UserInfo.CONTENT_ITEM_TYPE;
            case LINKS:
                return ReaderContract.Links.CONTENT_TYPE;
            case LINK_ID:
                return ReaderContract.Links.CONTENT_ITEM_TYPE;
            case FRIENDS:
                return ReaderContract.Friends.CONTENT_TYPE;
            case FRIEND_ID:
                return ReaderContract.Friends.CONTENT_ITEM_TYPE;
            case ITEM_HTML:
                return "text/html";
            case PREFERENCES:
            case STREAM_PREFERENCES:
                return ReaderContract.Preferences.CONTENT_TYPE;
            case PREFERENCE_ID:
            case STREAM_PREFERENCE_ID:
                return ReaderContract.Preferences.CONTENT_ITEM_TYPE;
            case STREAMS:
                return ReaderContract.Streams.CONTENT_TYPE;
            case STREAM_ID:
                return ReaderContract.Streams.CONTENT_ITEM_TYPE;
            case FAVICON:
                return "image/png";
            case OVERVIEW:
                return ReaderContract.Overview.CONTENT_TYPE;
            case OVERVIEW_ID:
                return ReaderContract.Overview.CONTENT_ITEM_TYPE;
            case RECOMMENDATIONS:
                return ReaderContract.Recommendations.CONTENT_TYPE;
            case RECOMMENDATION_ID:
                return ReaderContract.Recommendations.CONTENT_ITEM_TYPE;
            case STREAM_DETAILS:
                return ReaderContract.StreamDetails.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /**
     * Reads the stream's stored subscription ordering. If the preference lookup throws
     * UnsupportedOperationException, null is returned, and sortKeyManual treats that as having no
     * ordering.
     */
    private String getSubscriptionOrdering(Account account, String streamId) {
        try {
            SharedPreferences prefs = streamPreferences(account, streamId);
            return StreamPreferences.getSubscriptionOrdering(prefs);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * SQL expression for grouping rows before an alphabetical sort: 2 for an id containing /label/
     * whose subscription_categories.tag_id is NULL, 1 for an id starting with feed/ or webfeed/,
     * and 0 otherwise, because SQLite comparisons yield 1 or 0. It names subscription_categories,
     * so it is only valid in queries that join that table.
     */
    private String sortKeyAlpha() {
        StringBuilder alpha = new StringBuilder();
        String tagCondition = "(id LIKE '%/label/%' AND subscription_categories.tag_id is NULL)";
        String subscriptionCondition = "(id LIKE 'feed/%' OR id LIKE 'webfeed/%')";
        alpha.append("(").append(tagCondition).append(" * 2)");
        alpha.append(" + ").append(subscriptionCondition);
        return alpha.toString();
    }

    /**
     * Builds a SQL sum that scores rows by their place in the parent stream's saved ordering, so
     * an ascending sort puts ordered rows first, in saved order, before every unlisted row, which
     * scores 0. With no ordering, or a malformed one, the expression is the constant 0.
     */
    private String sortKeyManual(Account account, String parentId) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (parentId == null) {
            throw new NullPointerException("Stream ID is null");
        }
        final String order = getSubscriptionOrdering(account, parentId);
        if (TextUtils.isEmpty(order)) {
            return "0";
        }
        // The ordering is a concatenation of 8-character sort IDs.
        int length = order.length();
        // A length that is not a multiple of 8 cannot be split into whole IDs, so the ordering is
        // ignored instead of being half parsed.
        if (length % 8 != 0) {
            Log.w(TAG, "Invalid subscription-ordering: " + order);
            return "0";
        }
        int count = order.length() / 8;
        StringBuilder manual = new StringBuilder();
        manual.append('(');
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                manual.append(" + ");
            }
            final int offset = i * 8;
            final String id = order.substring(offset, offset + 8);
            manual.append('(');
            manual.append('(').append("sortid = ").append(DatabaseUtils.sqlEscapeString(id)).append(')');
            manual.append(" * ");
            // Weights run from -(count+1) up to -2. Example: an ordering of three IDs A, B and C
            // gives (sortid = 'A') * -4 + (sortid = 'B') * -3 + (sortid = 'C') * -2, so A scores
            // -4, B -3, C -2 and any other row 0.
            manual.append(-(count - i + 1));
            manual.append(')');
        }
        manual.append(')');
        return manual.toString();
    }

    /**
     * Turns a matched URI into one SQL SELECT string. Each case sets the FROM clause, a WHERE
     * prefix scoped to the URI's account, and usually a projection map; groupBy and
     * defaultSortOrder are set by some cases and applied after the switch. The caller's selection
     * is added by SQLiteQueryBuilder, and its ? placeholders stay in the SQL for rawQuery to bind.
     */
    protected String buildDatabaseQuery(Uri uri, String[] projection,
                                        String selection, String[] selectionArgs,
                                        String sortOrder, Bundle extras) {
        String groupBy = null;
        String defaultSortOrder = null;
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final Account account = ReaderContract.Accounts.getAccount(uri);
        final int match = match(uri);
        switch (match) {
            // Single-row cases append their key test plus a trailing AND and then fall through;
            // the next case completes the expression with the account test, so moving a case would
            // leave a dangling AND.
            case SUBSCRIPTION_ID:
                qb.appendWhere("subscriptions");
                qb.appendWhere(".");
                qb.appendWhere("id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());

                qb.appendWhere(" AND ");
                // fall-through
            case SUBSCRIPTIONS: {
                qb.appendWhere("subscriptions");
                qb.appendWhere(".");
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                StringBuilder tables = new StringBuilder(mSubscriptionsTables);
                Map<String, String> projectionMap =
                        new HashMap<String, String>(mSubscriptionsProjectionMap);
                // A subscriptions URI with a search query is a directory search that feedQuery
                // answers from the network into a MatrixCursor, so it has no SQL form here.
                String query = ReaderContract.Subscriptions.getQuery(uri);
                String tagId = ReaderContract.Subscriptions.getTagId(uri);
                if (query != null) {
                    throw new IllegalArgumentException(uri + " is not a database query");
                }
                if (tagId != null) {
                    // A tag ID lacking its user part is completed from the EXTRA_USER_ID extra; if
                    // the extra is absent the error is logged and the incomplete ID is used as is.
                    if (ReaderStream.isUserIdMissing(tagId)) {
                        String userId = extras.getString(ReaderContract.UserInfo.EXTRA_USER_ID);
                        if (userId == null) {
                            Log.e(TAG, "Failed to get user ID");
                        } else {
                            tagId = ReaderStream.setUserId(tagId, userId);
                        }
                    }

                    // Tagged subscriptions
                    qb.appendWhere(" AND ");
                    // Joined with a comma in FROM plus these WHERE terms, which keeps only
                    // subscriptions carrying this tag.
                    qb.appendWhere("subscription_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("account_name");
                    qb.appendWhere(" = ");
                    qb.appendWhere("subscriptions");
                    qb.appendWhere(".");
                    qb.appendWhere("account_name");

                    qb.appendWhere(" AND ");
                    qb.appendWhere("subscription_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("subscription_id");
                    qb.appendWhere(" = ");
                    qb.appendWhere("subscriptions");
                    qb.appendWhere(".");
                    qb.appendWhere("id");

                    qb.appendWhere(" AND ");
                    qb.appendWhere("subscription_categories.tag_id = ");
                    qb.appendWhereEscapeString(tagId);

                    tables.append(", ").append("subscription_categories");
                } else {
                    // The LEFT JOIN keeps every subscription, with NULL category columns for those
                    // without any tag.
                    tables.append(" LEFT JOIN ")
                            .append("subscription_categories").append(" ON (")
                            .append("subscriptions")
                            .append(".").append("account_name")
                            .append(" = ")
                            .append("subscription_categories")
                            .append(".").append("account_name")
                            .append(" AND ")
                            .append("subscriptions")
                            .append(".").append("id")
                            .append(" = ")
                            .append("subscription_categories")
                            .append(".").append("subscription_id")
                            .append(")");
                    if (ReaderContract.Subscriptions.isUntagged(uri)) {
                        // Untagged subscriptions
                        qb.appendWhere(" AND ");
                        // No matching subscription_categories row means the subscription has no
                        // tag.
                        qb.appendWhere("subscription_categories.subscription_id is NULL");
                    } else {
                        // All subscriptions
                        groupBy = "subscriptions.id, subscription_categories.subscription_id";
                        // The tag join yields one row per tag, so grouping folds them back to one
                        // row per subscription, with tag_count counting its tags.
                        projectionMap.put("tag_count",
                                "COUNT(subscription_categories.tag_id) AS tag_count");
                    }
                }

                // The parent whose saved ordering ranks the rows: the tag when filtering by one,
                // otherwise the root stream.
                final String parentId;
                if (tagId != null) {
                    parentId = tagId;
                } else {
                    parentId = "user/-/state/com.google/root";
                }
                projectionMap.put("sort_key_manual", sortKeyManual(account, parentId)
                                + " AS sort_key_manual");
                projectionMap.put("sort_key_alpha", sortKeyAlpha()
                        + " AS sort_key_alpha");

                // The two named sort keys get tie-breakers: manual falls back to alpha, and both
                // end with a case-insensitive title. Example: "sort_key_manual" becomes
                // "sort_key_manual, sort_key_alpha, title COLLATE NOCASE ASC". Any other sortOrder
                // passes through unchanged.
                if ("sort_key_manual".equals(sortOrder)
                        || "sort_key_alpha".equals(sortOrder)) {
                    if ("sort_key_manual".equals(sortOrder)) {
                        sortOrder += ", sort_key_alpha";
                    }
                    sortOrder += ", title COLLATE NOCASE ASC";
                }
                qb.setTables(tables.toString());
                qb.setProjectionMap(projectionMap);
                break;
            }
            case SUGGEST_ITEMS:
            case ITEMS: {
                // An ItemList exists for searches and for a stream with a ranking; see
                // createItemList.
                ItemList itemList = createItemList(uri);
                String streamId = ReaderContract.Items.getStreamId(uri);
                streamId = setUserIdIfMissing(streamId, account);

                // Item-list queries read the list's stored positions and use the list's own
                // account, which for suggestions comes from local preferences rather than the URI.
                if (itemList != null) {
                    Account itemListAccount = itemList.getAccount();

                    qb.appendWhere("items");
                    qb.appendWhere(".");
                    qb.appendWhere("account_name");
                    qb.appendWhere(" = ");
                    qb.appendWhereEscapeString(itemListAccount.name);

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_positions");
                    qb.appendWhere(".");
                    qb.appendWhere("account_name");
                    qb.appendWhere(" = ");
                    qb.appendWhereEscapeString(itemListAccount.name);

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_positions.item_list_id");
                    qb.appendWhere(" = ");
                    qb.appendWhereEscapeString(itemList.getId());

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_positions");
                    qb.appendWhere(".");
                    qb.appendWhere("item_id");
                    qb.appendWhere(" = ");
                    qb.appendWhere("items");
                    qb.appendWhere(".");
                    qb.appendWhere("id");
                    // The comma join plus the WHERE terms restrict items to those positioned in
                    // this list.
                    qb.setTables("item_positions, " + mItemsTables);

                    if (SUGGEST_ITEMS == match) {
                        qb.setProjectionMap(createSuggestProjectionMap(itemListAccount));
                    } else {
                        qb.setProjectionMap(mItemsProjectionMap);
                    }

                    // The caller's order is always replaced below, because the list defines its
                    // own order.
                    if (sortOrder != null) {
                        Log.w(TAG, "Sort order ignored");
                    }

                    // With the experiment on and a time ranking, crawl_time orders the rows
                    // directly, newest or oldest first; otherwise the stored position order is
                    // used.
                    if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()
                            && itemList.isNewestFirstRanking()) {
                        sortOrder = "crawl_time DESC ";
                    } else if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()
                            && itemList.isOldestFirstRanking()) {
                        sortOrder = "crawl_time";
                    } else {
                        sortOrder = "item_positions.position";
                    }
                } else if (streamId == null || SUGGEST_ITEMS == match) {
                    // No item list to query: match nothing.
                    qb.appendWhere("0");
                    // Tables and projection are still set so that the empty result has the usual
                    // item columns.
                    qb.setTables(mItemsTables);
                    qb.setProjectionMap(mItemsProjectionMap);
                } else {
                    // A plain stream read: items filed under the stream in item_categories for
                    // this account.
                    qb.appendWhere("items");
                    qb.appendWhere(".");
                    qb.appendWhere("account_name");
                    qb.appendWhere(" = ");
                    qb.appendWhereEscapeString(account.name);

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("account_name");
                    qb.appendWhere(" = ");
                    qb.appendWhereEscapeString(account.name);

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("item_id");
                    qb.appendWhere(" = ");
                    qb.appendWhere("items");
                    qb.appendWhere(".");
                    qb.appendWhere("id");

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("stream_id");
                    qb.appendWhere(" = ");
                    qb.appendWhereEscapeString(streamId);
                    qb.setTables("item_categories, " + mItemsTables);
                    qb.setProjectionMap(mItemsProjectionMap);
                }
                break;
            }
            case ITEM_ID: {
                qb.appendWhere("items");
                qb.appendWhere(".");
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                qb.appendWhere(" AND ");
                qb.appendWhere("items");
                qb.appendWhere(".");
                qb.appendWhere("id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                qb.setTables(mItemsTables);
                Map<String, String> projectionMap = new HashMap<String, String>(mItemsProjectionMap);
                // No item_positions join here, so position is the constant 0.
                projectionMap.put("position", "0");
                qb.setProjectionMap(projectionMap);
                break;
            }
            case USER_INFO: {
                // user_info gets no projection map, so the requested column names pass to SQL
                // unchanged.
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);
                qb.setTables("user_info");
                break;
            }
            case LINKS: {
                qb.appendWhere("item_links");
                qb.appendWhere(".");
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                // The item ID is a Long, so it is appended as a bare number; rel is a string and
                // is escaped.
                Long itemId = ReaderContract.Links.getItemId(uri);
                if (itemId != null) {
                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_links.item_id = " + itemId);
                }

                String rel = ReaderContract.Links.getRel(uri);
                if (rel != null) {
                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_links.rel = ");
                    qb.appendWhereEscapeString(rel);
                }
                qb.setTables(mLinksTables);
                break;
            }
            // Same pattern as SUBSCRIPTION_ID: the contact-ID test plus AND, which the FRIENDS
            // case completes.
            case FRIEND_ID:
                qb.appendWhere("friends");
                qb.appendWhere(".");
                qb.appendWhere("contact_id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                qb.appendWhere(" AND ");
                // fall-through
            case FRIENDS:
                // Following narrows to friends who have a stream and shared items and are not the
                // user; the trailing AND is completed by the account test below.
                if (ReaderContract.Friends.isFollowing(uri)) {
                    qb.appendWhere("stream");
                    qb.appendWhere(" IS NOT NULL");

                    qb.appendWhere(" AND ");
                    qb.appendWhere("has_shared_items");
                    qb.appendWhere(" != 0");

                    qb.appendWhere(" AND ");
                    qb.appendWhere("is_me");
                    qb.appendWhere(" = 0");

                    qb.appendWhere(" AND ");
                }
                qb.appendWhere("friends");
                qb.appendWhere(".");
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                qb.setTables(mFriendsTables);
                qb.setProjectionMap(mFriendsProjectionMap);
                break;
            // Only the unsynchronized list is answered: distinct rows of pending_actions whose
            // committed column is NULL, with no projection map, so the caller names raw columns.
            case ACCOUNTS:
                if (!ReaderContract.Accounts.isUnsynchronized(uri)) {
                    throw new IllegalArgumentException("Full account list query is not supported");
                }
                qb.setDistinct(true);
                qb.appendWhere("committed IS NULL");
                qb.setTables("pending_actions");
                break;
            case TAG_ID:
                qb.appendWhere("tags");
                qb.appendWhere(".");
                qb.appendWhere("id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());

                qb.appendWhere(" AND ");
                // fall-through
            case TAGS: {
                qb.appendWhere("tags");
                qb.appendWhere(".");
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                qb.appendWhere(" AND ");

                // Only display user-defined tags:
                qb.appendWhere("id");
                qb.appendWhere(" LIKE '%/label/%'");

                // Three modes: tags of one subscription, tags of one item, or all tags; when the
                // URI has both, the subscription wins.
                String subscription = ReaderContract.Tags.getSubscriptionId(uri);
                Long itemId = ReaderContract.Tags.getItemId(uri);

                StringBuilder tables = new StringBuilder(mTagsTables);
                final Map<String, String> projectionMap =
                        new HashMap<String, String>(mTagsProjectionMap);
                // The subscription filter sits in the ON clause of a LEFT JOIN, so every tag is
                // kept and its count is non-zero only for tags this subscription carries.
                if (subscription != null) {
                    // Tag list for a single subscription.
                    tables.append(" LEFT JOIN ")
                            .append("subscription_categories").append(" ON (")
                            .append("tags").append(".").append("account_name")
                            .append(" = ")
                            .append("subscription_categories")
                            .append(".").append("account_name")
                            .append(" AND ")
                            .append("tags").append(".").append("id")
                            .append(" = ")
                            .append("subscription_categories")
                            .append(".").append("tag_id")
                            .append(" AND ")
                            .append("subscription_categories")
                            .append(".").append("subscription_id")
                            .append(" = ")
                            .append(DatabaseUtils.sqlEscapeString(subscription))
                            .append(")");
                    groupBy = "tags.id, subscription_categories.tag_id";
                    projectionMap.put("subscription_count",
                            "COUNT(subscription_categories.subscription_id) AS subscription_count");
                } else if (itemId != null) {
                    // itemId.toString gives plain digits; item_categories is comma-joined, which
                    // keeps only tags filed on this item.
                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("item_id");

                    qb.appendWhere(" = ");
                    qb.appendWhere(itemId.toString());

                    qb.appendWhere(" AND ");
                    qb.appendWhere("item_categories");
                    qb.appendWhere(".");
                    qb.appendWhere("stream_id");
                    qb.appendWhere(" = ");
                    qb.appendWhere("tags");
                    qb.appendWhere(".");
                    qb.appendWhere("id");
                    tables.append(", ").append("item_categories");
                } else {
                    // Tags without subscriptions: the LEFT JOIN leaves NULL for them, and the
                    // count is the constant 0.
                    if (ReaderContract.Tags.withoutSubscriptions(uri)) {
                        qb.appendWhere(" AND ");
                        qb.appendWhere("subscription_categories");
                        qb.appendWhere(".");
                        qb.appendWhere("subscription_id");
                        qb.appendWhere(" is NULL");
                        projectionMap.put("subscription_count", "0");
                    } else {
                        groupBy = "tags.id, subscription_categories.tag_id";
                        projectionMap.put("subscription_count",
                                "COUNT(subscription_categories.subscription_id) AS subscription_count");
                    }

                    // withSubscriptions drops LEFT, making an inner join that keeps only tags with
                    // at least one subscription; otherwise tags without any are kept with a count
                    // of 0.
                    if (!ReaderContract.Tags.withSubscriptions(uri)) {
                        tables.append(" LEFT");
                    }
                    tables.append(" JOIN ")
                            .append("subscription_categories").append(" ON (")
                            .append("tags").append(".").append("account_name")
                            .append(" = ")
                            .append("subscription_categories")
                            .append(".").append("account_name")
                            .append(" AND ")
                            .append("tags")
                            .append(".").append("id")
                            .append(" = ")
                            .append("subscription_categories")
                            .append(".").append("tag_id")
                            .append(")");
                }
                // Tags are always ranked by the root stream's saved ordering.
                final String parentId = "user/-/state/com.google/root";
                projectionMap.put("sort_key_manual", sortKeyManual(account, parentId)
                                + " AS sort_key_manual");
                projectionMap.put("sort_key_alpha", sortKeyAlpha()
                        + " AS sort_key_alpha");

                // Same tie-breaking as for subscriptions, but ending on label, the tag's display
                // column.
                if ("sort_key_manual".equals(sortOrder)
                        || "sort_key_alpha".equals(sortOrder)) {
                    if ("sort_key_manual".equals(sortOrder)) {
                        sortOrder += ", sort_key_alpha";
                    }
                    sortOrder += ", label COLLATE NOCASE ASC";
                }
                qb.setTables(tables.toString());
                qb.setProjectionMap(projectionMap);
                break;
            }
            // Fall-through pattern again: stream test plus AND, completed by the account test.
            case UNREAD_COUNT_ID:
                qb.appendWhere("stream_id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());

                qb.appendWhere(" AND ");
                // fall-through
            case UNREAD_COUNTS:
                qb.appendWhere("unread_counts.account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                qb.setProjectionMap(mUnreadCountsProjectionMap);
                qb.setTables("unread_counts");
                break;
            // The stream need not exist in any table; createVirtualStreamTables fabricates its row
            // and joins its unread counts.
            case STREAM_ID: {
                String streamId = uri.getLastPathSegment();
                StringBuilder tables = createVirtualStreamTables(account, streamId);
                Map<String, String> projectionMap =
                        new HashMap<String, String>(mStreamsProjectionMap);
                // For labels, subscriptions filed under the label are counted, and grouping keeps
                // one row per stream.
                if (ReaderStream.isLabel(streamId)) {
                    groupBy = "streams.id, subscription_categories.tag_id";
                    projectionMap.put("subscription_count",
                            "COUNT(subscription_categories.subscription_id) AS subscription_count");
                    tables.append("LEFT JOIN subscription_categories ON (");
                    tables.append("streams.account_name = subscription_categories.account_name");
                    tables.append(" AND ");
                    tables.append("streams.id = subscription_categories.tag_id");
                    tables.append(")");
                }
                qb.setTables(tables.toString());
                qb.setProjectionMap(projectionMap);
                break;
            }
            case OVERVIEW_ID:
                qb.appendWhere("overview");
                qb.appendWhere(".");
                qb.appendWhere("sid");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());

                qb.appendWhere(" AND ");
                // fall-through
            case OVERVIEW: {
                qb.appendWhere("overview");
                qb.appendWhere(".");
                qb.appendWhere("account_name = ");
                qb.appendWhereEscapeString(account.name);
                qb.setTables(mOverviewTables);
                qb.setProjectionMap(mOverviewProjectionMap);
                // Used alone when the caller gives no order, and appended after the caller's order
                // otherwise.
                defaultSortOrder = "position ASC";
                break;
            }
            case RECOMMENDATION_ID:
                qb.appendWhere("id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());

                qb.appendWhere(" AND ");
                // fall-through
            case RECOMMENDATIONS:
                // recommendations has no projection map, so requested names pass to SQL as given.
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);
                qb.setTables("recommendations");
                defaultSortOrder = "position ASC";
                break;
            case STREAM_DETAILS:
                qb.appendWhere("stream_id");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());

                qb.appendWhere(" AND ");
                qb.appendWhere("account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);
                qb.setTables("stream_details");
                break;
            // Links are keyed by href, taken from the last path segment and escaped.
            case LINK_ID:
                qb.appendWhere("item_links.account_name");
                qb.appendWhere(" = ");
                qb.appendWhereEscapeString(account.name);

                qb.appendWhere(" AND ");
                qb.appendWhere("item_links.href = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                qb.setTables(mLinksTables);
                break;
            // Also reached by STREAMS, which only buildUnionQuery handles.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Example: a caller order "title" with default "position ASC" becomes "title, position
        // ASC".
        if (defaultSortOrder != null) {
            if (sortOrder == null) {
                sortOrder = defaultSortOrder;
            } else {
                sortOrder = sortOrder + ", " + defaultSortOrder;
            }
        }
        // No HAVING or LIMIT; SQLiteQueryBuilder combines the account WHERE with the caller's
        // selection in parentheses.
        return qb.buildQuery(projection, selection, selectionArgs, groupBy, null, sortOrder, null);
    }

    /**
     * Virtual streams listed for the ACCOUNT filter; each one passes through
     * ReaderStream.setUserId with the account's user ID before use.
     */
    private static final String[] ACCOUNT_STREAMS = {
            "user/-/state/com.google/reading-list",
            "user/-/state/com.google/starred",
    };

    /**
     * Builds the SQL for STREAMS and STREAM_ID by listing the content URIs whose rows make up the
     * answer, then either handing a single URI to buildDatabaseQuery or combining several with
     * UNION. The parts must produce matching columns, which is why every stream-capable projection
     * map defines the same stream columns.
     */
    protected String buildUnionQuery(
            Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, Bundle extras) {

        final Account account = ReaderContract.Accounts.getAccount(uri);

        final List<Uri> supportedUris = new ArrayList<Uri>(8);
        switch (match(uri)) {
            case STREAMS: {
                ReaderContract.Streams.Filter filter = ReaderContract.Streams.getFilter(uri);
                // The filter picks which row sources make up the stream list.
                switch (filter) {
                    case NONE:
                        // Default mode (all known streams)
                        supportedUris.add(ReaderContract.Tags.contentUri(account));
                        supportedUris.add(ReaderContract.Subscriptions.contentUri(account));
                        supportedUris.add(ReaderContract.Friends.contentUri(account));
                        break;
                    case ACCOUNT:
                        // On a cache miss this runs a USER_INFO query through query(), which may
                        // load from the network first.
                        String userId = blockingGetUserId(account);
                        if (userId != null) {
                            for (String virtualStreamId : ACCOUNT_STREAMS) {
                                virtualStreamId = ReaderStream.setUserId(virtualStreamId, userId);
                                supportedUris.add(ReaderContract.Streams.itemUri(
                                        account, virtualStreamId));
                            }
                        } else {
                            Log.e(TAG, "Unable to query streams because User ID is null");
                            // Keeps a valid query with the right columns while forcing it to
                            // return no rows.
                            selection = "0";
                            supportedUris.add(ReaderContract.Tags.contentUri(account));
                        }
                        break;
                    case ROOT:
                        supportedUris.add(ReaderContract.Tags.contentUri(account));
                        // Root level: all tags plus the subscriptions that have no tag.
                        supportedUris.add(ReaderContract.Subscriptions.untaggedUri(account));
                        break;
                    case SUBSCRIPTIONS:
                        supportedUris.add(ReaderContract.Subscriptions.contentUri(account));
                        break;
                    case LABELS:
                        supportedUris.add(ReaderContract.Tags.contentUri(account));
                        break;
                    case FOLDERS:
                        supportedUris.add(ReaderContract.Tags.withSubscriptions(account));
                        break;
                    case TAGS:
                        supportedUris.add(ReaderContract.Tags.withoutSubscriptions(account));
                        break;
                    case FOLLOWING:
                        supportedUris.add(ReaderContract.Friends.followingUri(account));
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unexpected filter: " + filter);
                }
                break;
            }
            case STREAM_ID: {
                String streamId = uri.getLastPathSegment();
                supportedUris.add(ReaderContract.Streams.itemUri(account, streamId));
                break;
            }
            default:
                throw new IllegalArgumentException(uri + " is not a UNION query");
        }

        // Same tie-breaking as in buildDatabaseQuery, ending on label, the column every part
        // exposes.
        if ("sort_key_manual".equals(sortOrder)
                || "sort_key_alpha".equals(sortOrder)) {
            if ("sort_key_manual".equals(sortOrder)) {
                sortOrder += ", sort_key_alpha";
            }
            sortOrder += ", label COLLATE NOCASE ASC";
        }

        // With one source, the rewritten order and the caller's args go straight to
        // buildDatabaseQuery.
        if (supportedUris.size() == 1) {
            uri = supportedUris.get(0);
            return buildDatabaseQuery(uri, projection, selection, selectionArgs, sortOrder, extras);
        }

        // Each part embeds the same selection, so its ? placeholders would repeat once per part
        // while rawQuery receives the args only once.
        if (selectionArgs != null) {
            throw new IllegalArgumentException("Selection arguments not supported by " + uri);
        }

        String[] queries = new String[supportedUris.size()];
        for (int i = 0; i < queries.length; i++) {
            uri = supportedUris.get(i);
            // Parts are built without an order; the order applies to the whole UNION. Example:
            // three sources give part1 UNION part2 UNION part3 followed by ORDER BY with the
            // rewritten sortOrder.
            String query = buildDatabaseQuery(uri, projection, selection, null, null, extras);
            queries[i] = query;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        return qb.buildUnionQuery(queries, sortOrder, null);
    }

    /**
     * Answers a URI purely from the local database: STREAMS and STREAM_ID go through the UNION
     * builder, all others through buildDatabaseQuery. The cursor is registered on the account's
     * notify URI so observers learn of later changes.
     */
    public Cursor databaseQuery(Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder, Bundle extras) {
        String sql;
        final Account account = ReaderContract.Accounts.getAccount(uri);
        switch (match(uri)) {
            case STREAMS:
            case STREAM_ID:
                sql = buildUnionQuery(uri, projection, selection, selectionArgs, sortOrder, extras);
                break;
            default:
                sql = buildDatabaseQuery(uri, projection, selection, selectionArgs,
                                sortOrder, extras);
        }
        SQLiteDatabase db = getReadableDatabase();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            String message = "Performing query: " + sql;
        }
        // selectionArgs bind the placeholders left in sql; UNION queries with several parts have
        // already rejected non-null args.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (account != null) {
            Context context = getContext();
            ContentResolver cr = context.getContentResolver();
            Uri notifyUri = ReaderContract.Accounts.notifyUri(account);
            cursor.setNotificationUri(cr, notifyUri);
        }
        return cursor;
    }

    /**
     * Entry point for all reads. Suggestion and preference codes get default projections;
     * EMPTY_SUGGEST, ACCOUNTS and both preference codes are answered locally, and every other code
     * goes through a network load with a local fallback.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (match(uri)) {
            case SUGGEST_ITEMS:
            case EMPTY_SUGGEST:
                // Column names the platform search framework reads from suggestion cursors.
                if (projection == null) {
                    projection = new String[] {
                            "_id",
                            "suggest_text_1",
                            "suggest_text_2",
                            "suggest_icon_1",
                            "suggest_intent_data",
                            "suggest_shortcut_id",
                    };
                }
                break;
            case PREFERENCES:
            case STREAM_PREFERENCES:
                // Preference cursors default to key and value columns.
                if (projection == null) {
                    projection = new String[] {
                            "key",
                            "value",
                    };
                }
                break;
        }

        Cursor cursor;
        switch (match(uri)) {
            case EMPTY_SUGGEST:
                // An empty search query returns no suggestions.
                cursor = new MatrixCursor(projection);
                break;
            case ACCOUNTS: {
                // The unsynchronized account list is read from the local database.
                Bundle extras = new Bundle();
                // Local read only; the unsynchronized account list needs no network load.
                cursor = databaseQuery(uri, projection, selection, selectionArgs,
                        sortOrder, extras);
                break;
            }
            case PREFERENCES: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                SharedPreferences prefs = preferences(account);
                cursor = new PreferencesCursor(projection, prefs);
                break;
            }
            case STREAM_PREFERENCES: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                String streamId = ReaderContract.Preferences.getStreamId(uri);
                // A stream ID lacking its user part is completed before the preference store is
                // chosen, so both forms reach the same preferences.
                streamId = setUserIdIfMissing(streamId, account);
                SharedPreferences prefs = streamPreferences(account, streamId);
                cursor = new PreferencesCursor(projection, prefs);
                break;
            }
            default: {
                // One-slot holder through which feedQuery hands back a MatrixCursor it is filling,
                // so rows gathered before a failure can still be returned.
                MatrixCursor[] output = new MatrixCursor[1];
                Bundle extras = new Bundle();
                // The URI and account go into extras, which the loaders fill further and the final
                // feed or error cursor receives.
                extras.putParcelable(ReaderContract.EXTRA_URI, uri);
                Account account = ReaderContract.Accounts.getAccount(uri);
                if (account != null) {
                    extras.putString(ReaderContract.EXTRA_ACCOUNT_NAME, account.name);
                    extras.putString(ReaderContract.EXTRA_ACCOUNT_TYPE, account.type);
                }
                try {
                    Cursor feedCursor;
                    try {
                        // For the initial call, try to load new data.
                        feedCursor = feedQuery(uri, projection, selection, selectionArgs, sortOrder,
                                        output, extras);
                    } catch (HttpRetryException e) {
                        // The server asked for a retry; try the query once more.
                        Log.i(TAG, "Retrying query...", e);
                        // Only one retry; a second HttpRetryException reaches the catch below like
                        // any other failure.
                        feedCursor = feedQuery(uri, projection, selection, selectionArgs, sortOrder,
                                output, extras);
                    }
                    // Wraps the result together with the extras gathered by the loaders.
                    cursor = FeedProvider.feedCursor(feedCursor, extras);
                } catch (Throwable t) {
                    // Catching Throwable means any failure, runtime errors included, still yields
                    // a cursor.
                    Log.e(TAG, "Query failed", t);

                    // Use any partial data from feedQuery() if possible.
                    cursor = output[0];
                    if (cursor == null) {
                        // Otherwise fall back to the locally cached data.
                        try {
                            cursor = databaseQuery(uri, projection, selection, selectionArgs,
                                    sortOrder, extras);
                        } catch (Throwable t2) {
                            Log.e(TAG, "Database query failed", t2);
                            // Last resort: an empty cursor with the requested columns.
                            cursor = new MatrixCursor(projection);
                        }
                    }

                    // The error cursor carries the failure and an intent that may resolve it,
                    // alongside whatever rows were recovered.
                    Intent errorSolution = ReaderContentHandler.getSolutionForError(t);
                    cursor = FeedProvider.errorCursor(cursor, extras, t, errorSolution);
                }
                break;
            }
        }
        return cursor;
    }

    /**
     * Account-wide preference store obtained through PreferencesContentHandler.
     */
    SharedPreferences preferences(Account account) {
        return PreferencesContentHandler.getSharedPreferences(getContext(), account);
    }

    /**
     * Per-stream preference store; also read by getSubscriptionOrdering for sort keys.
     */
    SharedPreferences streamPreferences(Account account, String streamId) {
        return StreamPreferencesContentHandler.getSharedPreferences(getContext(), account, streamId);
    }

    /**
     * Default max age used when the URI gives none; feedQuery treats it as a minimal fetch.
     */
    private static final long NO_REFRESH = Long.MAX_VALUE;
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000); the staleness allowed for unread
     * counts during item queries.
     */
    private static final long TIMESTAMP_ACCURACY = 10 * 60 * 1000;

    /**
     * Loader chain shared by the load methods: the innermost handler parses the response into the
     * database, the authenticated wrapper adds the account's credentials, the synchronized wrapper
     * puts an upload-only sync in front, and CachedContentHandler, outermost, receives the
     * accuracy, database, account and extras. FeedLoader then fetches the URI through the chain.
     */
    private void loadTags(Account account, long accuracy, Bundle extras) throws IOException {
        Context context = getContext();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.tagList();
        ContentHandler handler = new TagListContentHandler(context, account, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = createSynchronizedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Friends are loaded without the synchronization wrapper used for tags and subscriptions.
     */
    private void loadFriends(Account account, long accuracy, Bundle extras) throws IOException {
        Context context = getContext();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.friendList();
        ContentHandler handler = new FriendsContentHandler(context, account, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Same chain as loadTags, with the content resolver given to the parser.
     */
    private void loadSubscriptions(Account account, long accuracy, Bundle extras)
            throws IOException {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.subscriptionList();
        ContentHandler handler = new SubscriptionListContentHandler(account, cr, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = createSynchronizedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Results go straight into the given cursor, not the database; pages of 10 are requested
     * through the start index parameter, beginning at 0, up to count results.
     */
    private void loadDirectorySearch(Account account, String query, int count, MatrixCursor cursor,
            Bundle extras) throws IOException {
        ContentHandler handler = new DirectorySearchContentHandler(cursor, account);
        handler = createAuthenticatedContentHandler(handler, account);
        Uri uri = ReaderUri.directorySearch(query);
        String indexParameter = "start";
        int index = 0;
        int pageSize = 10;
        FeedLoader.loadIndexedFeed(handler, uri, indexParameter, index, pageSize, count, extras);
    }

    /**
     * Same chain as loadTags for the unread-count feed.
     */
    private void loadUnreadCounts(Account account, long accuracy, Bundle extras)
            throws IOException {
        Context context = getContext();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.unreadCount();
        ContentHandler handler = new UnreadCountContentHandler(context, account, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = createSynchronizedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Handler chain for a list's item references; CachedStreamContentHandler receives the max age
     * and the list instead of an account.
     */
    private ContentHandler createItemRefsContentHandler(
            ItemList stream, long maxAge, Bundle extras) {
        SQLiteDatabase db = getWritableDatabase();
        ContentHandler handler = new ItemRefsContentHandler(stream, db);
        Account account = stream.getAccount();
        handler = createAuthenticatedContentHandler(handler, account);
        handler = createSynchronizedContentHandler(handler, account);
        handler = new CachedStreamContentHandler(maxAge, handler, stream, db, extras);
        return handler;
    }

    /**
     * Handler for full item bodies, with the file cache available; it is authenticated only, and
     * loadItem wraps it in a cache while loadItems hands it to ItemsFeedResolver.
     */
    private HttpContentHandler createItemsContentHandler(Account account, Bundle extras) {
        SQLiteDatabase db = getWritableDatabase();
        ReaderFileCache cache = getFileCache();
        Context context = getContext();
        ContentHandler handler = new ItemsContentHandler(context, account, db, cache, extras);
        return createAuthenticatedContentHandler(handler, account);
    }

    /**
     * Used for search and magic lists: item references and item bodies are fetched by separate
     * handlers and combined by ItemsFeedResolver.
     */
    private void loadItems(ItemList stream, int count, long maxAge, Bundle extras)
            throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        Account account = stream.getAccount();
        ContentHandler streamContentHandler = createItemRefsContentHandler(stream, maxAge, extras);
        HttpContentHandler itemContentHandler = createItemsContentHandler(account, extras);
        ItemsFeedResolver.loadItems(
                stream, count, maxAge,
                streamContentHandler, itemContentHandler, db, extras);
    }

    /**
     * Fetches one item by local ID with an unlimited max age; the request body set on the handler
     * names the item, and user info is loaded before the fetch.
     */
    private void loadItem(Account account, long id, Bundle extras) throws IOException {
        long maxAge = Long.MAX_VALUE;

        HttpContentHandler itemContentHandler = createItemsContentHandler(account, extras);
        itemContentHandler.setEntity(ReaderUri.createStreamItemsContentsData(id));

        SQLiteDatabase db = getWritableDatabase();
        loadUserInfo(account, Long.MAX_VALUE, extras);
        ContentHandler contentHandler =
                new CachedItemContentHandler(maxAge, itemContentHandler, db, account, id, extras);

        // The stream argument is null; the entity set above selects the item.
        Uri uri = ReaderUri.streamItemsContents(null);
        FeedLoader.loadFeed(contentHandler, uri);
    }

    /**
     * Used for ordinary stream lists: pages of 20 are fetched following the c continuation
     * parameter until count items are in.
     */
    private void loadStream(ItemList itemList, int count, long maxAge, Bundle extras)
            throws IOException {
        Context context = getContext();
        Account account = itemList.getAccount();
        SQLiteDatabase db = getWritableDatabase();
        ReaderFileCache cache = getFileCache();

        ContentHandler contentHandler =
                new StreamContentHandler(context, itemList, db, cache, extras);
        contentHandler = createAuthenticatedContentHandler(contentHandler, account);
        contentHandler = createSynchronizedContentHandler(contentHandler, account);

        CachedStreamContentHandler cachedContentHandler = new CachedStreamContentHandler(
                maxAge, contentHandler, itemList, db, extras);

        Uri uri = itemList.createStreamContentsUri(20);
        String continuationParameter = "c";
        if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()) {
            // Decided before the load from the same handler and URI; the list is cleaned up only
            // when the data did not come from local storage.
            boolean requireNetworkRefresh =
                    requireNetworkRefresh(cachedContentHandler, uri);
            FeedLoader.loadContinuedFeed(cachedContentHandler, uri, continuationParameter, count,
                    extras);
            if (requireNetworkRefresh) {
                String userId = blockingGetUserId(account);
                itemList.cleanupAfterRemoteLoad(getWritableDatabase(), userId);
            }
        } else {
            FeedLoader.loadContinuedFeed(cachedContentHandler, uri, continuationParameter, count,
                    extras);
        }
    }

    /**
     * Asks the cache handler whether this URL would be answered locally; URL.openConnection only
     * creates the connection object and does not connect by itself.
     */
    private boolean requireNetworkRefresh(CachedStreamContentHandler handler, Uri uri)
            throws IOException {
        String spec = uri.toString();
        URL url = new URL(spec);
        URLConnection connection = url.openConnection();
        boolean isLocal = handler.isLocal(connection);
        return !isLocal;
    }

    /**
     * Copies a known user ID into extras before loading so the handlers in the chain can read it;
     * the cached wrapper receives the given max age.
     */
    private void loadUserInfo(Account account, long maxAge, Bundle extras) throws IOException {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.userInfo();

        // Copy a known user ID into the extras.
        String userId = mUserIds.get(account);
        if (userId != null) {
            extras.putString(ReaderContract.UserInfo.EXTRA_USER_ID, userId);
        }

        ContentHandler handler = new UserInfoContentHandler(account, cr, db, extras);
        handler = createAuthenticatedContentHandler(handler, account);
        // Outermost wrapper, so it is consulted before the authenticated request.
        handler = new CachedUserInfoContentHandler(maxAge, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Details for one stream; its ID is part of the request URI and also goes to the parser.
     */
    private void loadStreamDetails(
            Account account, String streamId, long accuracy, Bundle extras) throws IOException {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.streamDetails(streamId);
        ContentHandler handler = new StreamDetailsContentHandler(account, streamId, cr, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Loads without the synchronization wrapper; feedQuery loads subscriptions and unread counts
     * before it.
     */
    private void loadOverview(Account account, long accuracy, Bundle extras) throws IOException {
        Context context = getContext();
        SQLiteDatabase db = getWritableDatabase();
        Uri uri = ReaderUri.overview();
        ContentHandler handler = new OverviewContentHandler(context, account, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    private void loadRecommendations(Account account, long accuracy, Bundle extras)
            throws IOException {
        Context context = getContext();
        SQLiteDatabase db = getWritableDatabase();

        // Fixed request size of 50 recommendations.
        int n = 50;

        Uri uri = ReaderUri.recommendationList(n);
        ContentHandler handler = new RecommendationListContentHandler(context, account, db);
        handler = createAuthenticatedContentHandler(handler, account);
        handler = new CachedContentHandler(accuracy, handler, db, account, extras);
        FeedLoader.loadFeed(handler, uri);
    }

    /**
     * Token handler behind authentication; used by quick add and by sync.
     */
    private ContentHandler createTokenContentHandler(Account account) {
        ContentHandler handler = new TokenContentHandler();
        return createAuthenticatedContentHandler(handler, account);
    }

    private ContentHandler createPreferencesContentHandler(Account account) {
        Context context = getContext();
        ContentHandler handler = new PreferencesContentHandler(context, account);
        return createAuthenticatedContentHandler(handler, account);
    }

    private ContentHandler createStreamPreferencesContentHandler(Account account) {
        Context context = getContext();
        ContentHandler handler = new StreamPreferencesContentHandler(context, account);
        return createAuthenticatedContentHandler(handler, account);
    }

    private HttpContentHandler createQuickAddContentHandler(Account account) {
        ContentHandler handler = new QuickAddContentHandler();
        return createAuthenticatedContentHandler(handler, account);
    }

    private HttpContentHandler createHttpPostContentHandler(Account account) {
        ContentHandler handler = null;
        return createAuthenticatedContentHandler(handler, account);
    }

    /**
     * Puts an upload-only sync callable in front of the handler as its precondition; a new
     * callable is built on every call.
     */
    protected ContentHandler createSynchronizedContentHandler(
            ContentHandler handler, Account account) {
        Callable<Void> synchronizer = createSyncCallable(account, ReaderSync.MODE_UPLOAD_ONLY);
        return new PreconditionContentHandler(handler, synchronizer);
    }

    /**
     * Reads the current thread's auth-failure flag when the handler is built, so the flag must
     * already be set at that moment, as insert(SYNC) and openFile arrange.
     */
    protected HttpContentHandler createAuthenticatedContentHandler(
            ContentHandler handler, Account account, String tokenType) {
        boolean notifyAuthFailure = Boolean.TRUE.equals(mNotifyAuthFailure.get());
        Context context = getContext();
        return new ReaderContentHandler(handler, context, account, tokenType, notifyAuthFailure);
    }

    /**
     * Default token type for feed requests; the friend-photo download passes its own.
     */
    protected final HttpContentHandler createAuthenticatedContentHandler(
            ContentHandler handler, Account account) {
        return createAuthenticatedContentHandler(handler, account, "reader");
    }

    /**
     * Returns the list a URI refers to, or null. Suggestions use the locally chosen account and
     * the last segment as search text; other URIs give a search list when a query is present, or a
     * ranked stream list when both a stream and a ranking are present. A stream without a ranking
     * gives null, which buildDatabaseQuery reads through item_categories and feedQuery answers
     * with an empty cursor.
     */
    private ItemList createItemList(Uri uri) {
        ItemList itemList = null;
        Account account;

        switch (match(uri)) {
            case SUGGEST_ITEMS: {
                Context context = getContext();
                account = LocalPreferences.getAccount(context);
                String query = uri.getLastPathSegment();
                if (account != null) {
                    itemList = new ItemList(account, query, null);
                }
                break;
            }
            default: {
                account = ReaderContract.Accounts.getAccount(uri);
                String streamId = ReaderContract.Items.getStreamId(uri);
                streamId = setUserIdIfMissing(streamId, account);
                String excludeTarget = ReaderContract.Items.getExcludeTarget(uri);
                String ranking = ReaderContract.Items.getRanking(uri);
                String query = ReaderContract.Items.getQuery(uri);
                if (query != null) {
                    itemList = new ItemList(account, query, streamId);
                } else if (streamId != null && ranking != null) {
                    itemList = new ItemList(account, streamId, excludeTarget, ranking);
                }
                break;
            }
        }
        return itemList;
    }

    /**
     * Runs the network load for a URI with selection "0", so the follow-up database read returns
     * no rows and only the loading matters; the cursor is closed at once.
     */
    @Override
    public void loadContent(Uri uri) throws IOException {
        // Try to load the content.
        final String[] projection = { "_id" };
        String selection = "0";
        String[] selectionArgs = null;
        String sortOrder = null;
        MatrixCursor[] output = { null };
        Bundle extras = new Bundle();
        Cursor cursor = feedQuery(uri, projection, selection, selectionArgs, sortOrder, output,
                extras);

        // Release the cursor.
        cursor.close();
    }

    /**
     * Loads whatever the URI needs from the network into the database, then reads it back with
     * databaseQuery. For each code the loaders run in a fixed order, so user info, tags and
     * subscriptions are stored before data that refers to them. output[0] is set only for
     * directory searches, the one case that fills a cursor directly.
     */
    private Cursor feedQuery(Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, MatrixCursor[] output,
                             Bundle extras) throws IOException {
        Account account = ReaderContract.Accounts.getAccount(uri);
        int count = ReaderContract.getItemCount(uri, 0);
        // The requested count defaults to 0 and is then rounded up by ReaderUri.
        count = ReaderUri.roundUpItemCount(count);

        long maxAge = ReaderContract.getMaxAge(uri, NO_REFRESH);
        // Without a max-age parameter the age is NO_REFRESH and the fetch is minimal. forceRequery
        // is true only when the URI does carry max-age yet getMaxAge still returns NO_REFRESH; it
        // then skips the read-item and tag pruning below.
        boolean minimalFetch = maxAge == NO_REFRESH;
        boolean forceRequery =
                minimalFetch && uri.getQueryParameter("max-age") != null;

        Cursor cursor;
        int match = match(uri);
        // A subscriptions URI with a query is a directory search: results go straight into a
        // MatrixCursor exposed through output, and nothing is stored.
        if (SUBSCRIPTIONS == match) {
            String query = ReaderContract.Subscriptions.getQuery(uri);
            if (query != null) {
                cursor = new MatrixCursor(projection);
                output[0] = (MatrixCursor) cursor;
                loadDirectorySearch(account, query, count, (MatrixCursor) cursor, extras);
                return cursor;
            }
        }
        switch (match) {
            case STREAM_ID:
            case STREAMS:
            case SUBSCRIPTION_ID:
            case SUBSCRIPTIONS:
            case TAG_ID:
            case TAGS: {
                // Stream-list codes load user info, then tags and subscriptions, friends only for
                // the FOLLOWING and NONE filters while that experiment flag is disabled, and
                // unread counts last.
                loadUserInfo(account, Long.MAX_VALUE, extras);
                loadTags(account, maxAge, extras);
                loadSubscriptions(account, maxAge, extras);

                if (STREAMS == match) {
                    ReaderContract.Streams.Filter filter = ReaderContract.Streams.getFilter(uri);
                    switch (filter) {
                        case FOLLOWING:
                        case NONE:
                            if (Experiment.GOOGLE_PLUS.isDisabled()) {
                                loadFriends(account, maxAge, extras);
                            }
                            break;
                        default:
                            break;
                    }
                }

                loadUnreadCounts(account, maxAge, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case UNREAD_COUNT_ID:
            case UNREAD_COUNTS:
                loadUnreadCounts(account, maxAge, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            case SUGGEST_ITEMS:
            case ITEMS: {
                ItemList itemList = createItemList(uri);
                if (itemList == null) {
                    cursor = new MatrixCursor(projection, 0);
                    break;
                }

                // For lists that exclude read items, positions of read items are deleted first;
                // with the experiment on and a time ranking, unread items are then inserted as
                // positions from local data.
                if (itemList.excludesRead() && !forceRequery) {
                    // Clear read items from the working set.
                    itemList.deleteReadItemPositions(getWritableDatabase());

                    // Then, load unread items if using a compatible ranking
                    // parameter.
                    if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()) {
                        if (itemList.isNewestFirstRanking() || itemList.isOldestFirstRanking()) {
                            String userId = blockingGetUserId(account);
                            itemList.insertUnreadItemPositions(getWritableDatabase(), userId);
                        }
                    }
                }

                // Set up the item list's account.

                account = itemList.getAccount();

                // Set up the item list's tag filtering parameter.

                if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()) {
                    // Same pruning for lists limited to tagged items; the user ID is needed to
                    // insert and delete those positions.
                    if (itemList.excludesNonTagged() && !forceRequery) {
                        String userId = blockingGetUserId(account);
                        itemList.deleteNonTaggedItemPositions(getWritableDatabase(), userId);

                        if (itemList.isNewestFirstRanking() || itemList.isOldestFirstRanking()) {
                            itemList.insertTaggedItemPositions(getWritableDatabase(), userId);
                        }
                    }
                }

                // Load user info and friends.

                loadUserInfo(account, Long.MAX_VALUE, extras);

                if (Experiment.GOOGLE_PLUS.isDisabled()) {
                    loadFriends(account, Long.MAX_VALUE, extras);
                }

                // Refresh Unread Counts.

                long accuracy = TIMESTAMP_ACCURACY;
                // Unread counts use the ten-minute accuracy here, whatever max age the URI gives.
                loadUnreadCounts(account, accuracy, extras);

                // Plain streams are paged through the stream contents feed; search and magic lists
                // go through loadItems.
                if (!itemList.isSearch() && !itemList.isMagic()) {
                    loadStream(itemList, count, maxAge, extras);
                } else {
                    loadItems(itemList, count, maxAge, extras);
                }

                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case ITEM_ID: {
                // parseId reads the last path segment as a number and throws NumberFormatException
                // when it is not one.
                long id = ContentUris.parseId(uri);
                loadItem(account, id, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case LINKS: {
                // Links need an item to load, so a URI without an item ID is rejected before any
                // network work.
                Long id = ReaderContract.Links.getItemId(uri);
                if (id == null) {
                    throw new IllegalArgumentException("Item ID is missing: " + uri);
                }
                loadItem(account, id, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case USER_INFO: {
                loadUserInfo(account, maxAge, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case FRIEND_ID:
            case FRIENDS: {
                loadFriends(account, maxAge, extras);
                loadUnreadCounts(account, maxAge, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case OVERVIEW: {
                // Subscriptions come first because the overview table is joined to them.
                loadSubscriptions(account, maxAge, extras);
                // Overview includes unread counts, so we have to get them too.
                loadUnreadCounts(account, maxAge, extras);
                // And then load the overview.
                loadOverview(account, maxAge, extras);

                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                        extras);
                break;
            }
            case RECOMMENDATIONS:
            case RECOMMENDATION_ID: {
                loadRecommendations(account, maxAge, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                                extras);
                break;
            }
            case STREAM_DETAILS: {
                String streamId = uri.getLastPathSegment();
                loadStreamDetails(account, streamId, maxAge, extras);
                cursor = databaseQuery(uri, projection, selection, selectionArgs, sortOrder,
                                extras);
                break;
            }
            default:
                throw new IllegalArgumentException("Unexpected URI: " + uri);
        }
        return cursor;
    }

    /**
     * Reads one column of the first row through this provider's own query(), which may load from
     * the network first; returns null when there is no row. The cursor is closed in every case.
     */
    private String blockingGetStringColumn(Uri uri, String column) {
        String value = null;
        String[] projection = { column };
        Cursor cursor = query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Relative photo paths get a fixed https origin prepended, and http URLs are rewritten to
     * https; any other value passes unchanged.
     */
    private String blockingGetFriendPhotoUrl(Account account, long contactId) {
        Uri uri = ReaderContract.Friends.itemUri(account, contactId);
        String photoUrl = blockingGetStringColumn(uri, "photo_url");
        if (photoUrl != null) {
            if (photoUrl.startsWith("/")) {
                photoUrl = "https://www.google.com" + photoUrl;
            } else if (photoUrl.startsWith("http:")) {
                photoUrl = "https:" + photoUrl.substring("http:".length());
            }
        }
        return photoUrl;
    }

    /**
     * Returns the cached user ID, or fetches it through the USER_INFO query and caches it; a null
     * result is not cached, so the next call tries again.
     */
    private String blockingGetUserId(Account account) {
        String userId = mUserIds.get(account);
        if (userId == null) {
            Uri uri = ReaderContract.UserInfo.itemUri(account);
            userId = blockingGetStringColumn(uri, "user_id");
            if (userId != null) {
                mUserIds.put(account, userId);
            }
        }
        return userId;
    }

    /**
     * Package-private entry into the same per-account cache.
     */
    void putUserId(Account account, String userId) {
        mUserIds.put(account, userId);
    }

    private String blockingGetExternalId(Account account, long itemId) {
        Uri uri = ReaderContract.Items.itemUri(account, itemId);
        return blockingGetStringColumn(uri, "external_id");
    }

    /**
     * Null and complete IDs come back unchanged; if the user ID cannot be found, the error is
     * logged and the incomplete ID is returned.
     */
    private String setUserIdIfMissing(String streamId, Account account) {
        if (streamId != null && ReaderStream.isUserIdMissing(streamId)) {
            String userId = blockingGetUserId(account);
            if (userId == null) {
                Log.e(TAG, "Failed to get user ID");
            } else {
                streamId = ReaderStream.setUserId(streamId, userId);
            }
        }
        return streamId;
    }

    /**
     * Writes go through ReaderActions on the writable database; on success notifyChange runs and a
     * URI for the new row is returned, on failure null. SYNC and CLEANUP use insert as a command
     * channel and return the request URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        SQLiteDatabase db = getWritableDatabase();
        switch (match(uri)) {
            case SUBSCRIPTIONS: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                String feedUrl = ReaderContract.Subscriptions.getQuickAddUrl(uri);
                // With a quick-add URL the feed is added over the network by QuickAdd; otherwise
                // the values must name the stream ID.
                if (feedUrl != null) {
                    // Attempt to add the feed.
                    ContentHandler tokenHandler = createTokenContentHandler(account);
                    HttpContentHandler quickAddHandler = createQuickAddContentHandler(account);
                    HttpContentHandler postHandler = createHttpPostContentHandler(account);
                    QuickAdd quickAdd = new QuickAdd(account, feedUrl, tokenHandler, quickAddHandler,
                            postHandler, this);
                    try {
                        result = quickAdd.run();
                    } catch (IOException e) {
                        Log.e(TAG, "quick add failed", e);
                        result = null;
                    }
                } else {
                    String streamId = values.getAsString("id");
                    String title = values.getAsString("title");
                    if (streamId == null) {
                        Log.e(TAG, "Stream ID was not specified");
                        result = null;
                    } else {
                        if (ReaderActions.subscribe(db, account, streamId, title)) {
                            notifyChange(uri);
                            String subscriptionId = values.getAsString("id");
                            result = ReaderContract.Subscriptions.itemUri(account, subscriptionId);
                        } else {
                            result = null;
                        }
                    }
                }
                break;
            }
            case TAGS: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                Long itemId = ReaderContract.Tags.getItemId(uri);
                String subscriptionId = ReaderContract.Tags.getSubscriptionId(uri);
                String tagId = values.getAsString("id");
                String label = values.getAsString("label");
                // A tag may be given by label alone; its ID is then derived from the label.
                if (tagId == null && label != null) {
                    tagId = ReaderStream.createTagId(label);
                }
                if (tagId == null) {
                    Log.e(TAG, "Must specify either a tag ID or a label");
                    result = null;
                } else {
                    // A break here leaves result null and skips the rest of the case.
                    if (ReaderStream.isUserIdMissing(tagId)) {
                        String userId = blockingGetUserId(account);
                        if (userId == null) {
                            Log.e(TAG, "Failed to get user ID");
                            result = null;
                            break;
                        }
                        tagId = ReaderStream.setUserId(tagId, userId);
                    }
                    // Tagging an item needs its external ID, read through query(), which may load
                    // the item first.
                    if (itemId != null) {
                        String itemExternalId = blockingGetExternalId(account, itemId);
                        if (itemExternalId == null) {
                            Log.e(TAG, "Cannot update without external ID");
                            result = null;
                            break;
                        }
                        if (ReaderActions.addItemTag(db, account, itemId, itemExternalId, tagId)) {
                            notifyChange(uri);
                            result = ReaderContract.Tags.itemUri(account, tagId);
                        } else {
                            result = null;
                        }
                    } else if (subscriptionId != null) {
                        if (ReaderActions.addSubscriptionTag(db, account, subscriptionId, tagId)) {
                            notifyChange(uri);
                            result = ReaderContract.Tags.itemUri(account, tagId);
                        } else {
                            result = null;
                        }
                    } else {
                        if (ReaderActions.createTag(db, account, tagId)) {
                            notifyChange(uri);
                            result = ReaderContract.Tags.itemUri(account, tagId);
                        } else {
                            result = null;
                        }
                    }
                }
                break;
            }
            case ITEMS: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                // Create an item note.
                String userId = blockingGetUserId(account);
                if (userId == null) {
                    Log.e(TAG, "Failed to get user ID");
                    result = null;
                    break;
                }
                String url = values.getAsString("alternate_href");
                String title = values.getAsString("title_plaintext");
                String sourceUrl = values.getAsString("source_alternate_href");
                String sourceTitle = values.getAsString("source_title_plaintext");
                String synopsis = ReaderContract.Items.getSnippet(uri);
                String annotation = ReaderContract.Items.getAnnotation(uri);
                boolean broadcast = ReaderContract.Items.getShare(uri);
                List<String> tagIds = ReaderContract.Items.getTags(uri);
                boolean linkify = false;
                if (ReaderActions.createNote(db, account, userId, url, title, sourceUrl,
                        sourceTitle, synopsis, annotation, broadcast, tagIds, linkify)) {
                    notifyChange(uri);
                    // There is no local row ID for the note, so the returned URI ends in "-".
                    result = Uri.withAppendedPath(uri, "-");
                } else {
                    result = null;
                }
                break;
            }
            case SYNC: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                // Mode bits combine; example: upload and preferences both true give MODE_DEFAULT |
                // MODE_UPLOAD_ONLY | MODE_PREFERENCES_ONLY.
                int mode = ReaderSync.MODE_DEFAULT;
                Boolean upload = values.getAsBoolean("upload");
                if (Boolean.TRUE.equals(upload)) {
                    mode |= ReaderSync.MODE_UPLOAD_ONLY;
                }

                Boolean preferences = values.getAsBoolean("preferences");
                if (Boolean.TRUE.equals(preferences)) {
                    mode |= ReaderSync.MODE_PREFERENCES_ONLY;
                }

                // Set before createSyncCallable so the authenticated handlers it builds report
                // auth failures; cleared in finally, which also runs on the failure path's break.
                mNotifyAuthFailure.set(Boolean.TRUE);
                try {
                    Callable<Void> syncCallable = createSyncCallable(account, mode);
                    syncCallable.call();
                } catch (Exception e) {
                    // Account names are logged only when the config allows it.
                    if (mConfig.logd()) {
                        Log.e(TAG, "Synchronization failed for account: " + account.name, e);
                    } else {
                        Log.e(TAG, "Synchronization failed for account", e);
                    }
                    result = null;
                    break;
                } finally {
                    mNotifyAuthFailure.set(null);
                }
                result = uri;
                break;
            }
            case CLEANUP: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                ReaderFileCache cache = getFileCache();
                // Priority comes from the values and is passed to ReaderCleanup with the database
                // and file cache.
                int priority = ReaderContract.Accounts.getCleanupPriority(values);
                ReaderCleanup cleanup = new ReaderCleanup(account, db, cache, priority);
                cleanup.run();
                result = uri;
                break;
            }
            case PREFERENCES: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                String key = values.getAsString("key");
                String value = values.getAsString("value");
                // The database write comes first; the SharedPreferences copy changes only when it
                // succeeded, and commit writes synchronously.
                if (ReaderActions.setPreference(db, account, key, value)) {
                    SharedPreferences.Editor editor = preferences(account).edit();
                    editor.putString(key, value);
                    editor.commit();
                    notifyChange(uri);
                    result = ReaderContract.Preferences.itemUri(account, key);
                } else {
                    result = null;
                }
                break;
            }
            case STREAM_PREFERENCES: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                String streamId = ReaderContract.Preferences.getStreamId(uri);
                streamId = setUserIdIfMissing(streamId, account);
                String key = values.getAsString("key");
                String value = values.getAsString("value");
                // Same two-step write for one stream's preferences, after the stream ID has been
                // completed.
                if (ReaderActions.setStreamPreference(db, account, streamId, key, value)) {
                    SharedPreferences.Editor editor = streamPreferences(account, streamId).edit();
                    editor.putString(key, value);
                    editor.commit();
                    notifyChange(uri);
                    result = ReaderContract.Preferences.streamItemUri(account, streamId, key);
                } else {
                    result = null;
                }
                break;
            }
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Only SUBSCRIPTIONS is handled as one batch, returning values.length on success and 0
     * otherwise; other URIs use ContentProvider's default per-row insert.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count;
        SQLiteDatabase db = getWritableDatabase();
        switch (match(uri)) {
            case SUBSCRIPTIONS: {
                Account account = ReaderContract.Accounts.getAccount(uri);
                String tagId = ReaderContract.Subscriptions.getTagId(uri);
                // Unlike insert, any given tag ID is passed through setUserId here, without first
                // checking isUserIdMissing.
                if (tagId != null) {
                    String userId = blockingGetUserId(account);
                    if (userId == null) {
                        Log.e(TAG, "Failed to get user ID");
                        count = 0;
                        break;
                    }
                    tagId = ReaderStream.setUserId(tagId, userId);
                }
                if (ReaderActions.subscribe(db, account, values, tagId)) {
                    notifyChange(uri);
                    count = values.length;
                } else {
                    count = 0;
                }
                break;
            }
            default:
                count = super.bulkInsert(uri, values);
                break;
        }
        return count;
    }

    /**
     * Builds a ReaderSync with the handlers it needs and returns it as a Callable, so insert can
     * run it at once and createSynchronizedContentHandler can use it as a precondition.
     */
    protected Callable<Void> createSyncCallable(Account account, int mode) {
        Context context = getContext();
        SQLiteDatabase db = getWritableDatabase();
        ContentHandler tokenHandler = createTokenContentHandler(account);
        ContentHandler preferencesHandler = createPreferencesContentHandler(account);
        ContentHandler streamPreferencesHandler = createStreamPreferencesContentHandler(account);
        HttpContentHandler httpPostHandler = createHttpPostContentHandler(account);
        ReaderSync sync = new ReaderSync(context, db, account, this, tokenHandler,
                preferencesHandler, streamPreferencesHandler, httpPostHandler);
        sync.setMode(mode);
        return sync;
    }

    /**
     * If the URI asks for sync to the network, an upload is requested; observers of the account
     * are notified either way.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        Account account = ReaderContract.Accounts.getAccount(uri);
        boolean syncToNetwork = ReaderContract.Accounts.getSyncToNetwork(uri);
        if (syncToNetwork) {
            ReaderContract.Accounts.requestSyncUpload(context, account);
        }
        ReaderContract.Accounts.notifyChange(context, account);
    }

    /**
     * Counts: 1 for single-row success, -1 for bulk item updates where the number of rows is not
     * known, and 0 for failure or unsupported URIs.
     */
    @Override
    public int update(Uri uri, ContentValues cv, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = getWritableDatabase();
        switch (match(uri)) {
            case SUBSCRIPTION_ID:
                Account account = ReaderContract.Accounts.getAccount(uri);
                String streamId = uri.getLastPathSegment();
                String title = cv.getAsString("title");
                if (title == null) {
                    Log.e(TAG, "Cannot rename without title");
                    count = 0;
                } else {
                    if (ReaderActions.renameSubscription(db, account, streamId, title)) {
                        notifyChange(uri);
                        count = 1;
                    } else {
                        count = 0;
                    }
                }
                break;
            case TAG_ID:
                account = ReaderContract.Accounts.getAccount(uri);
                streamId = uri.getLastPathSegment();
                String label = cv.getAsString("label");
                if (label == null) {
                    Log.e(TAG, "Cannot rename without label");
                    count = 0;
                } else {
                    String userId = blockingGetUserId(account);
                    if (userId == null) {
                        Log.e(TAG, "Failed to get user ID");
                        count = 0;
                    } else {
                        if (ReaderStream.isUserIdMissing(streamId)) {
                            streamId = ReaderStream.setUserId(streamId, userId);
                        }
                        // A tag's ID is built from the user ID and the label, so renaming changes
                        // the ID; an unchanged ID means there is nothing to rename.
                        String newId = ReaderStream.createTagId(userId, label);
                        if (streamId.equals(newId)) {
                            Log.w(TAG, "Tag ID did not change");
                            count = 0;
                        } else if (ReaderActions.renameTag(db, account, streamId, newId, label)) {
                            notifyChange(uri);
                            count = 1;
                        } else {
                            count = 0;
                        }
                    }
                }
                break;
            case ITEMS: {
                String itemsStreamId = ReaderContract.Items.getStreamId(uri);
                // Bulk item updates need a stream on the URI and an item list it describes.
                if (itemsStreamId == null) {
                    if (mConfig.logd()) {
                        Log.w(TAG, "Cannot update without stream ID: " + uri);
                    } else {
                        Log.w(TAG, "Cannot update without stream ID");
                    }
                    count = 0;
                } else {
                    ItemList itemList = createItemList(uri);
                    if (itemList == null) {
                        if (mConfig.logd()) {
                            Log.w(TAG, "Unsupported content URI: " + uri);
                        } else {
                            Log.w(TAG, "Unsupported content URI");
                        }
                        count = 0;
                    } else {
                        account = ReaderContract.Accounts.getAccount(uri);
                        if (selection != null) {
                            Boolean read = cv.getAsBoolean("read");
                            if (Boolean.TRUE.equals(read)) {
                                // Fast path: a read=true update whose selection is exactly
                                // crawl_time < -N marks the whole list read with that offset; if
                                // that fails, control falls through to the general update.
                                Matcher matcher = PATTERN_CRAWL_TIME_OFFSET.matcher(selection);
                                if (matcher.matches()) {
                                    long offset = Long.parseLong(matcher.group(1));
                                    if (ReaderActions.markAllAsRead(db, itemList, offset)) {
                                        notifyChange(uri);
                                        count = -1;
                                        break;
                                    }
                                }
                            }
                            // General path: the selection and args pick the items and cv holds the
                            // new values.
                            String userId = blockingGetUserId(account);
                            if (userId == null) {
                                Log.e(TAG, "Failed to get user ID");
                                count = 0;
                            } else if (ReaderActions.updateItems(db, account, userId, itemList,
                                    selection, selectionArgs, cv)) {
                                notifyChange(uri);
                                count = -1;
                            } else {
                                if (mConfig.logd()) {
                                    Log.w(TAG, String.format("Failed to update %s with %s", uri, cv));
                                } else {
                                    Log.w(TAG, "Failed to update uri with values");
                                }
                                count = 0;
                            }
                        } else {
                            // Without a selection, the only supported update is marking the whole
                            // list read.
                            Boolean read = cv.getAsBoolean("read");
                            if (Boolean.TRUE.equals(read) && ReaderActions.markAllAsRead(db,
                                    itemList)) {
                                notifyChange(uri);
                                count = -1;
                            } else {
                                if (mConfig.logd()) {
                                    Log.w(TAG, String.format("Failed to update %s with %s", uri, cv));
                                } else {
                                    Log.w(TAG, "Failed to update uri with values");
                                }
                                count = 0;
                            }
                        }
                    }
                }
                break;
            }
            case ITEM_ID: {
                account = ReaderContract.Accounts.getAccount(uri);
                long itemId = ContentUris.parseId(uri);
                String externalId = blockingGetExternalId(account, itemId);
                if (externalId == null) {
                    Log.e(TAG, "Cannot update without external ID");
                    count = 0;
                } else {
                    String userId = blockingGetUserId(account);
                    if (userId == null) {
                        Log.e(TAG, "Failed to get user ID");
                        count = 0;
                    } else {
                        // Single-item updates pass one-element lists of local and external IDs.
                        List<Long> localIds = Collections.singletonList(Long.valueOf(itemId));
                        List<String> externalIds = Collections.singletonList(externalId);
                        if (ReaderActions.updateItems(db, account, userId, localIds, externalIds,
                                cv)) {
                            notifyChange(uri);
                            count = 1;
                        } else {
                            if (mConfig.logd()) {
                                Log.w(TAG, String.format("Failed to update %s with %s", uri, cv));
                            } else {
                                Log.w(TAG, "Failed to update uri with values");
                            }
                            count = 0;
                        }
                    }
                }
                break;
            }
            default:
                count = 0;
                break;
        }
        return count;
    }

    /**
     * Same count convention as update: 1 on success, 0 otherwise.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = getWritableDatabase();
        switch (match(uri)) {
            case SUBSCRIPTION_ID:
                Account account = ReaderContract.Accounts.getAccount(uri);
                String subscriptionId = uri.getLastPathSegment();
                if (ReaderActions.unsubscribe(db, account, subscriptionId)) {
                    notifyChange(uri);
                    count = 1;
                } else {
                    count = 0;
                }
                break;
            case TAG_ID:
                account = ReaderContract.Accounts.getAccount(uri);
                String tagId = uri.getLastPathSegment();
                Long itemId = ReaderContract.Tags.getItemId(uri);
                subscriptionId = ReaderContract.Tags.getSubscriptionId(uri);
                // The tag ID is completed before any of the three removal modes; without a user ID
                // nothing is removed.
                if (ReaderStream.isUserIdMissing(tagId)) {
                    String userId = blockingGetUserId(account);
                    if (userId == null) {
                        Log.e(TAG, "Failed to get user ID");
                        count = 0;
                        break;
                    }
                    tagId = ReaderStream.setUserId(tagId, userId);
                }
                // Same mode choice as inserting a tag: item first, then subscription, otherwise
                // the tag itself is disabled.
                if (itemId != null) {
                    String itemExternalId = blockingGetExternalId(account, itemId);
                    if (itemExternalId == null) {
                        Log.e(TAG, "Cannot update without external ID");
                        count = 0;
                    } else if (ReaderActions.removeItemTag(db, account, itemId, itemExternalId, tagId)) {
                        notifyChange(uri);
                        count = 1;
                    } else {
                        count = 0;
                    }
                } else if (subscriptionId != null) {
                    if (ReaderActions.removeSubscriptionTag(db, account, subscriptionId, tagId)) {
                        notifyChange(uri);
                        count = 1;
                    } else {
                        count = 0;
                    }
                } else {
                    if (ReaderActions.disableTag(db, account, tagId)) {
                        notifyChange(uri);
                        count = 1;
                    } else {
                        count = 0;
                    }
                }
                break;
            case ITEM_ID:
                account = ReaderContract.Accounts.getAccount(uri);
                itemId = ContentUris.parseId(uri);
                // Deleting needs the item's external ID, read through query(), which may load the
                // item first.
                String externalId = blockingGetExternalId(account, itemId);
                if (externalId == null) {
                    Log.e(TAG, "Cannot delete without external ID");
                    count = 0;
                } else if (ReaderActions.deleteItem(db, account, externalId)) {
                    notifyChange(uri);
                    count = 1;
                } else {
                    count = 0;
                }
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    /**
     * Downloads url into output through an authenticated handler with the given token type. An
     * IOException becomes a FileNotFoundException with the cause attached, the only checked
     * exception openFile may throw.
     */
    private void retrieveFile(
            Account account, String tokenType, String url, File output) throws FileNotFoundException {
        if (account == null) {
            throw new NullPointerException("Account is null");
        } else if (url == null) {
            throw new NullPointerException("URL is null");
        } else if (output == null) {
            throw new NullPointerException("File is null");
        }
        try {
            ContentHandler handler = new FileOutputContentHandler(output);
            handler = createAuthenticatedContentHandler(handler, account, tokenType);
            HttpContentHandler.getContent(url, handler);
        } catch (IOException e) {
            FileNotFoundException exception = new FileNotFoundException();
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Same download without authentication.
     */
    private void retrieveFile(String url, File output) throws FileNotFoundException {
        if (url == null) {
            throw new NullPointerException("URL is null");
        } else if (output == null) {
            throw new NullPointerException("File is null");
        }
        try {
            ContentHandler handler = new FileOutputContentHandler(output);
            HttpContentHandler.getContent(url, handler);
        } catch (IOException e) {
            FileNotFoundException exception = new FileNotFoundException();
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Only read mode is accepted. Files come from the cache; friend photos and favicons are
     * downloaded into it on a miss and then opened read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor fd;
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Unsupported mode: " + mode);
        }
        ReaderFileCache cache = getFileCache();
        switch (match(uri)) {
            case ITEM_HTML: {
                // This is specific to this account.
                Account account = ReaderContract.Accounts.getAccount(uri);
                long id = ContentUris.parseId(uri);
                // Not downloaded here; if the file is absent, open throws FileNotFoundException.
                File file = cache.getItemHtmlFile(account, id);
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                break;
            }
            case FRIEND_PHOTO: {
                // This is specific to this account.
                Account account = ReaderContract.Accounts.getAccount(uri);
                long id = ContentUris.parseId(uri);
                File file = cache.getFriendPhotoFile(account, id);
                if (!file.exists()) {
                    // The photo URL comes from the friends query, which may load from the network
                    // first.
                    String url = blockingGetFriendPhotoUrl(account, id);
                    if (url != null) {
                        // Set so the handler built inside retrieveFile reports auth failures;
                        // cleared even when the download throws.
                        mNotifyAuthFailure.set(Boolean.TRUE);
                        try {
                            retrieveFile(account, "cp", url, file);
                        } finally {
                            mNotifyAuthFailure.set(null);
                        }
                    } else {
                        throw new FileNotFoundException();
                    }
                }
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                break;
            }
            case FAVICON: {
                // The last segment is itself a URL; only its authority is used, and a URL without
                // one is rejected.
                String url = uri.getLastPathSegment();
                Uri streamUri = Uri.parse(url);
                String domain = streamUri.getAuthority();
                if (domain == null) {
                    throw new FileNotFoundException(url + " has no domain");
                }
                // Favicons are cached per domain, so streams sharing a host share one file.
                File file = cache.getFaviconFile(domain);
                if (!file.exists()) {
                    url = "http://s2.googleusercontent.com/s2/favicons?domain=" + domain;
                    // Fetched without authentication from a favicon service by domain.
                    retrieveFile(url, file);
                }
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                break;
            }
            default:
                fd = super.openFile(uri, mode);
        }
        return fd;
    }

    /**
     * Serves app resources by the path android_res/type/name; any other shape goes to the default.
     * getIdentifier returns 0 for an unknown name, reported as FileNotFoundException.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 3 && "android_res".equals(pathSegments.get(0))) {
            String resType = pathSegments.get(1);
            String resName = pathSegments.get(2);
            Context context = getContext();
            Resources res = context.getResources();
            String packageName = context.getPackageName();
            int resId = res.getIdentifier(resName, resType, packageName);
            if (resId == 0) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            return res.openRawResourceFd(resId);
        }
        return super.openAssetFile(uri, mode);
    }
}

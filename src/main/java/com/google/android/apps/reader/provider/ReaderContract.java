package com.google.android.apps.reader.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.google.android.accounts.Account;
import com.google.android.accounts.ContentSyncer;
import com.google.android.feeds.FeedExtras;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Contract for accessing and updating the database over the content provider
 * interface.
 * 
 */
public class ReaderContract implements ReaderAccount, ReaderContent, FeedExtras {
    /**
     * Default maximum number of unread items.
     */
    public static final int DEFAULT_MAX_UNREAD_COUNT = 1000;

    /**
     * Maximum number of likes.
     */
    public static final int MAX_LIKE_COUNT = 100;

    /**
     * Extra that, when present, specifies the name of the account this cursor
     * or cursor adapter is backed by.
     * 
     * @hide
     */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.reader.cursor.extra.ACCOUNT_NAME";

    /**
     * Extra that, when present, specifies the type of the account this cursor
     * or cursor adapter is backed by.
     * 
     * @hide
     */
    public static final String EXTRA_ACCOUNT_TYPE = "com.google.reader.cursor.extra.ACCOUNT_TYPE";

    /**
     * Extra that, when present, specifies the URI this cursor or cursor adapter
     * is backed by.
     * 
     * @hide
     */
    public static final String EXTRA_URI = "com.google.reader.cursor.extra.URI";

    /**
     * Query parameter that, when present, specifies the maximum age of results
     * in milliseconds.
     */
    public static final String PARAM_MAX_AGE = "max-age";

    /**
     * Query parameter that, when present, specifies the number of items that
     * should be stored for this query. The number of items specified with this
     * parameter is treated as a minimum.
     */
    public static final String PARAM_ITEM_COUNT = "n";

    /**
     * Each path segment is appended directly after the authority, so renaming one changes every
     * URI built from it.
     */
    protected static final String PATH_PREFERENCES = "preferences";

    protected static final String PATH_STREAM_PREFERENCES = "stream-preferences";

    protected static final String PATH_STREAMS = "streams";

    protected static final String PATH_STREAM_DETAILS = "stream-details";

    protected static final String PATH_SUBSCRIPTIONS = "subscriptions";

    protected static final String PATH_FAVICONS = "favicons";

    protected static final String PATH_FRIENDS = "friends";

    protected static final String PATH_FRIEND_PHOTOS = "friend-photos";

    protected static final String PATH_LINKS = "links";

    protected static final String PATH_TAGS = "tags";

    protected static final String PATH_UNREAD_COUNTS = "unread-counts";

    protected static final String PATH_RECOMMENDATIONS = "recommendations";

    protected static final String PATH_USER_INFO = "user-info";

    /**
     * URI parameter that, when set, indicates which stream to exclude items
     * from. If this parameter is not set, no items will be filtered on stream.
     */
    protected static final String PARAM_EXCLUDE_TARGET = "xt";

    /**
     * Nearly every URI built here carries this parameter. Accounts.ACCOUNT_NAME holds the same
     * text, so getAccountName works on all of them.
     */
    protected static final String PARAM_ACCOUNT_NAME = "account_name";

    protected static final String PARAM_STREAM_ID = "stream_id";

    protected static final String PARAM_STREAM_FILTER = "stream_filter";

    protected static final String PARAM_QUERY = "q";

    protected static final String PARAM_FOLLOWING = "following";

    protected static final String PARAM_QUICK_ADD_URL = "quick_add_url";

    protected static final String PARAM_HAS_SUBSCRIPTIONS = "has_subscriptions";

    protected static final String PARAM_SYNCHRONIZED = "synchronized";

    protected static final String PARAM_TAG_ID = "tag_id";

    protected static final String PARAM_ITEM_ID = "item_id";

    protected static final String PARAM_REL = "rel";

    /**
     * Query parameter that specifies the ranking scheme for item queries.
     */
    protected static final String PARAM_RANKING = "r";

    /**
     * Query parameters that, when present, indicate that the request is an
     * attempt to share, tag or annotate an item.
     */
    protected static final String PARAM_ANNOTATION = "annotation";
    protected static final String PARAM_SNIPPET = "snippet";
    protected static final String PARAM_SHARE = "share";
    protected static final String PARAM_TAG = "tag";
    /**
     * Accounts.getSyncToNetwork reads this parameter, and an absent value means network access is
     * allowed.
     */
    protected static final String PARAM_SYNC_TO_NETWORK = "sync-to-network";

    /**
     * Only the value "0" is written and recognised, meaning subscriptions that belong to no tag.
     */
    protected static final String PARAM_TAG_COUNT = "tag_count";

    /**
     * This is a key in the content values of a cleanup request, not a query parameter.
     */
    protected static final String PARAM_PRIORITY = "priority";

    protected static final String PATH_ITEMS = "items";

    protected static final String PATH_ITEM_HTML = "item_html";

    protected static final String PATH_OVERVIEW = "overview";

    protected static final String PATH_ACCOUNTS = "accounts";

    protected static final String PATH_SYNC = "sync";

    protected static final String PATH_CLEANUP = "cleanup";

    /** Encoding used for parsing and formatting URI queries. */
    private static final String URI_DEFAULT_ENCODING = "UTF-8";

    /**
     * The URI to the database's authority. This is the base-URI that points to
     * the database, never directly referencing any data.
     */
    protected static final Uri AUTHORITY_URI = Uri.parse("content://com.google.android.apps.reader");

    /**
     * Android URI container which identifies "/res" in the application-
     * specific resources.
     * 
     * @hide
     */
    public static final Uri RESOURCE_URI = Uri.withAppendedPath(AUTHORITY_URI, "android_res");

    // Make sure this isn't instantiated
    protected ReaderContract() {
    }

    /**
     * Convenience method to retrieve the maximum age of the specified URI or a
     * specified default if no maximum age is set.
     * 
     * @param uri The URI that may have a maximum age.
     * @param defaultAge The age to use if <var>uri</var> does not specify a
     *            maximum age.
     * @return The maximum age of the URI.
     */
    public static long getMaxAge(Uri uri, long defaultAge) {
        final String age = uri.getQueryParameter(PARAM_MAX_AGE);
        // A value that is present but not numeric throws NumberFormatException; only an absent
        // parameter falls back to defaultAge. The Long.MAX_VALUE written by requery parses back
        // unchanged.
        return age != null ? Long.parseLong(age) : defaultAge;
    }

    /**
     * Convenience method to get the indicated number of items, or a default
     * value if no number is specified in the URI.
     * 
     * @param uri The URI to test.
     * @param defaultCount The number to return if no item-count is specified in
     *            the URI.
     * @return The requested item count.
     */
    public static int getItemCount(Uri uri, int defaultCount) {
        final String count = uri.getQueryParameter(PARAM_ITEM_COUNT);
        // Integer.parseInt throws NumberFormatException for a non-numeric value or one beyond int
        // range, such as "3000000000". Only an absent parameter yields defaultCount.
        return count != null ? Integer.parseInt(count) : defaultCount;
    }

    /**
     * Convenience method to return a URI which indicates the data should be
     * refreshed even if the access policy indicates it does not need to be.
     * 
     * @param uri The URI to augment.
     * @return A URI for triggering a forced synchronization of the data.
     * @see #withMaxAge
     */
    public static Uri refresh(final Uri uri) {
        // A maximum age of zero means no stored data is recent enough.
        return withMaxAge(uri, 0L);
    }

    /**
     * Convenience method to return a URI which accepts any data already in the
     * database.
     * 
     * @param uri The URI to augment.
     * @return A URI whose maximum age is {@link Long#MAX_VALUE}.
     * @see #withMaxAge
     */
    public static Uri requery(final Uri uri) {
        // The largest long accepts data of any age already in the database.
        return withMaxAge(uri, Long.MAX_VALUE);
    }

    /**
     * Convenience method to return a URI which overrides any type-specific
     * policies for determining tardiness of database contents.
     * 
     * @param uri The URI to augment.
     * @param maxAge The desired maximum age in milliseconds. 0 means the caller
     *            never wants to see data out of date.
     *            {@link Long#MAX_VALUE} means the caller is happy with any data
     *            which is already in the database.
     * @return A URI which contains a query parameter indicating the requested
     *         maximum age of the data.
     */
    public static Uri withMaxAge(final Uri uri, final long maxAge) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Want only params that aren't max-age
        for (final NameValuePair pair : parseQuery(uri)) {
            // Every max-age pair is dropped, duplicates included, so the result carries exactly
            // one max-age. All other pairs keep their original order.
            if (!PARAM_MAX_AGE.equals(pair.getName())) {
                params.add(pair);
            }
        }
        // The new max-age always goes last. For example, "?n=20&max-age=5" with maxAge 0 becomes
        // "?n=20&max-age=0", and so does "?max-age=5&n=20".
        params.add(nameValuePair(PARAM_MAX_AGE, Long.toString(maxAge)));
        return replaceQuery(uri, params);
    }

    /**
     * Convenience method to return a URI with the specified query parameters.
     * 
     * @param uri The URI to augment.
     * @param n The minimum number of items to request.
     * @param maxAge The desired maximum age in milliseconds. 0 means the caller
     *            never wants to see data out of date.
     *            {@link Long#MAX_VALUE} means the caller is happy with any data
     *            which is already in the database.
     * @return A URI which contains query parameters indicating the requested
     *         item count and maximum age of the data.
     */
    public static Uri withQueryParameters(final Uri uri, final int n, final long maxAge) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Want only params that aren't max-age or n
        for (final NameValuePair pair : parseQuery(uri)) {
            // Existing n and max-age pairs are removed first, so each appears exactly once in the
            // result.
            if (!PARAM_ITEM_COUNT.equals(pair.getName()) &&
                    !PARAM_MAX_AGE.equals(pair.getName())) {
                params.add(pair);
            }
        }
        // n is appended before max-age, and both come after all kept pairs. For example, "?q=x"
        // with n 20 and maxAge 0 yields "?q=x&n=20&max-age=0".
        params.add(nameValuePair(PARAM_ITEM_COUNT, Integer.toString(n)));
        params.add(nameValuePair(PARAM_MAX_AGE, Long.toString(maxAge)));
        return replaceQuery(uri, params);
    }

    /**
     * Returns a copy of the URI which doesn't include the max-age and item
     * count parameters.
     * 
     * @param uri The URI to copy.
     * @return A copy of the URI that doesn't include this request's max age or
     *         item count parameters, or <var>null</var> if <var>uri</var> is
     *         <var>null</var>.
     * @see #equalsIgnoreMaxAgeAndItemCount
     */
    private static Uri withoutMaxAgeAndItemCount(final Uri uri) {
        final Uri newUri;
        // A null URI maps to null, so equalsIgnoreMaxAgeAndItemCount handles null inputs with the
        // same comparison.
        if (uri == null) {
            newUri = null;
        } else {
            // This is the same filter as in withQueryParameters, but nothing is appended:
            // "?q=x&n=20&max-age=0" becomes "?q=x".
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Want only params that aren't max-age or n
            for (final NameValuePair pair : parseQuery(uri)) {
                if (!PARAM_MAX_AGE.equals(pair.getName()) &&
                        !PARAM_ITEM_COUNT.equals(pair.getName())) {
                    params.add(pair);
                }
            }
            newUri = replaceQuery(uri, params);
        }
        return newUri;
    }

    /**
     * Indicates if two URIs are equivalent, aside from the max-age and item
     * count parameters.
     * 
     * @param uri1 The first URI to test.
     * @param uri2 The second URI to test.
     */
    public static boolean equalsIgnoreMaxAgeAndItemCount(final Uri uri1, final Uri uri2) {
        final Uri rewrittenUri1 = withoutMaxAgeAndItemCount(uri1);
        final Uri rewrittenUri2 = withoutMaxAgeAndItemCount(uri2);
        // Two nulls count as equal, and exactly one null counts as unequal. The rewritten URIs are
        // compared as whole strings, so the remaining parameters must appear in the same order:
        // "?a=1&b=2" and "?b=2&a=1" differ. Both sides are parsed and re-encoded the same way, so
        // "q=a+b" and "q=a%20b" compare equal.
        return rewrittenUri1 != null ? rewrittenUri1.equals(rewrittenUri2) : rewrittenUri2 == null;
    }

    /**
     * Parses the query for the specified URI and returns it as a list of name-
     * value pairs.
     * 
     * @param uri URI to parse.
     * @return Name-value query parameters for <var>uri</var>.
     */
    private static List<NameValuePair> parseQuery(final Uri uri) {
        try {
            // java.net.URI is stricter than android.net.Uri, so a Uri string it rejects ends in an
            // unchecked IllegalArgumentException rather than a checked exception that every helper
            // would have to declare. The pairs come back decoded: both '+' and %20 turn into a
            // space. A URI without a query yields an empty list.
            return URLEncodedUtils.parse(new URI(uri.toString()), URI_DEFAULT_ENCODING);
        } catch (final URISyntaxException e) {
            // Can't really do much
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns a formatted query for the list of name-value pairs.
     * 
     * @param params List of name-value pairs.
     * @return Canonical string form of the encoded query.
     */
    private static String formatQuery(final List<NameValuePair> params) {
        return URLEncodedUtils.format(params, URI_DEFAULT_ENCODING);
    }

    /**
     * Forwards to the URI builder for replacing the query.
     * 
     * @param uri The URI whose query should be replaced.
     * @param params New query parameters.
     * @return New URI with an encoded query from <var>params</var>.
     */
    private static Uri replaceQuery(final Uri uri, final List<NameValuePair> params) {
        // Spaces are rewritten from '+' to %20 because form encoding writes a space as '+', and a
        // reader that does not apply form decoding sees a '+' in a query as a literal plus. Form
        // encoding already writes a literal '+' as %2B, so every '+' left at this point is a
        // space. For example, the value "a b+c" is formatted as "a+b%2Bc" and then becomes
        // "a%20b%2Bc". The query is handed over already encoded, so the builder does not encode it
        // a second time.
        return uri.buildUpon()
                // Encode spaces as %20 instead of +
                .encodedQuery(formatQuery(params).replace("+", "%20"))
                .build();
    }

    /**
     * Returns a name-value pair.
     * 
     * @param name Name of the parameter.
     * @param value Value of the parameter.
     */
    private static NameValuePair nameValuePair(final String name, final String value) {
        return new BasicNameValuePair(name, value);
    }

    /**
     * Generates the content type for a directory associated with the contract.
     */
    protected static String contentType(final String type) {
        // Directory MIME type: the "vnd.android.cursor.dir/" prefix plus this package's vendor
        // name and the type. For example, contentType("item") ends in ".item".
        return "vnd.android.cursor.dir/vnd.com.google.android.apps.reader." + type;
    }

    /**
     * Generates the content type for an item in a type of directory associated
     * with the contract.
     */
    protected static String contentItemType(final String type) {
        // This is the single-row counterpart of contentType; only "dir" is replaced by "item" in
        // the prefix.
        return "vnd.android.cursor.item/vnd.com.google.android.apps.reader." + type;
    }

    /**
     * Columns for the accounts
     */
    interface UserInfoColumns {
        /** Google Account email address. */
        public static final String USER_EMAIL = "user_email";

        /**
         * ID: string
         */
        public static final String USER_ID = "user_id";

        /**
         * user name: string
         */
        public static final String USER_NAME = "user_name";

        /**
         * timestamp
         */
        public static final String SIGNUP_TIME = "signup_time";

        /**
         * User signed up for blogger
         */
        public static final String BLOGGER_USER = "blogger_user";

        /**
         * ID of the user's profile
         */
        public static final String USER_PROFILE_ID = "user_profile_id";

    }

    /**
     * Columns for syncing with services that use the accounts framework.
     */
    interface SyncColumns {
        /**
         * Reference to the service endpoint account this item is synchronized
         * to.
         */
        String ACCOUNT_NAME = "account_name";

        /**
         * Reference to the account type this item is synchronized to.
         */
        String ACCOUNT_TYPE = "account_type";
    }

    /** Columns for the overview */
    interface OverviewColumns {
        /** ID: string */
        public static final String STREAM_ID = "sid";

        /** title: string */
        public static final String TITLE = "title";

        /** plain text */
        public static final String SUMMARY = "summary";

        /** URL to the image */
        public static final String IMAGE_URL = "image_url";

        /** position */
        public static final String POSITION = "position";

    }

    /** Columns for unread counts. */
    interface UnreadCountsColumns {
        /** Number of unread items not marked "kept unread". */
        String UNREAD_COUNT = "unread_count";

        /** Maximum number of unread items allowed for a stream. */
        String MAX_UNREAD_COUNT = "max_unread_count";

        /**
         * Estimate (rounded to the nearest hour) of the time the first unread
         * item in the stream was crawled.
         * <p>
         * Returned as Unix timestamp in milliseconds.
         */
        String NEWEST_ITEM_TIMESTAMP = "newest_item_timestamp";

        /**
         * Estimate (rounded to the nearest hour) of the time the last unkept
         * item in the stream was crawled.
         * <p>
         * Returned as Unix timestamp in milliseconds.
         */
        String LAST_READ_ITEM_TIMESTAMP = "last_read_item_timestamp";
    }

    /** Columns for tags and subscriptions */
    interface StreamsColumns {
        /** ID: string */
        String STREAM_ID = "id";

        /** Internal ID for ordering the streams: string. */
        String SORT_ID = "sortid";

        /** label: string */
        String LABEL = "label";

        /** Number of subscriptions in this stream. */
        String SUBSCRIPTION_COUNT = "subscription_count";

        /** Link to the associated website within a subscription: string */
        String HTML_URL = "html_url";
    }

    /** Column with two values for locale-based sorting */
    interface StreamsSortKeys {
        String SORT_KEY_ALPHA = "sort_key_alpha";

        String SORT_KEY_MANUAL = "sort_key_manual";
    }

    /**
     * Columns for custom preferences.
     */
    interface PreferencesColumns {

        /**
         * Preference key.
         * <P>
         * String
         */
        String KEY = "key";

        /**
         * Preference value.
         * <P>
         * String
         */
        String VALUE = "value";
    }

    /** Columns for stream detail information. */
    interface StreamDetailsColumns {
        /**
         * The identifier for the stream (subscription).
         * <p>
         * String
         */
        String STREAM_ID = "stream_id";

        /**
         * The number of people subscribing to the stream.
         * <p>
         * Integer
         */
        String SUBSCRIBERS = "subscribers";

        /**
         * The URLs for the charts of activity for the stream.
         * <p>
         * String
         */
        String WEEK_CHART_URL = "week_chart_url";
        String DAY_CHART_URL = "day_chart_url";
        String HOUR_CHART_URL = "hour_chart_url";

        /**
         * Time when the stream was last crawled for updates.
         * <p>
         * Unix timestamp in milliseconds, as an Integer
         */
        String UPDATED = "updated";

        /**
         * The URL of the feed.
         * <p>
         * String
         */
        String FEED_URL = "feed_url";
    }

    /** Columns for subscriptions */
    interface SubscriptionsColumns {
        /** ID: string */
        public static final String STREAM_ID = "id";

        /** feed title: string */
        public static final String TITLE = "title";

        /** can be either string or long, depending on the contexts */
        public static final String SORT_ID = "sortid";

        /**
         * The Unix timestamp in milliseconds (midnight rounded) of the first article in this subscription, according to crawltimeMsec of the entries. 0 if there is no entry. If the subscription was just added, then firstitemmsec is empty.
         */
        public static final String FIRST_ITEM_TIMESTAMP = "firstitemmsec";

        /** website of the feed: string */
        public static final String HTML_URL = "html_url";

        /**
         * The number of tags this feed is in. 0 means it is in the root.
         */
        public static final String TAG_COUNT = "tag_count";
    }

    /** Columns for Recommendations */
    interface RecommendationColumns {
        /** string */
        String STREAM_ID = "id";

        /** string, plain text */
        String TITLE = "title";

        /** subscribers for recommendations */
        String SNIPPET = "snippet";

        /** position */
        String POSITION = "position";
    }

    /** Columns for contacts */
    interface FriendsColumns {
        /**
         * User's display name.
         * <P>
         * String
         */
        String DISPLAY_NAME = "display_name";

        /**
         * Friend's email address.
         * <P>
         * String
         */
        String EMAIL_ADDRESS = "email_address";

        /**
         * Friend's stream ID.
         * <P>
         * String
         */
        String STREAM = "stream";

        /**
         * Friend's ID.
         * <P>
         * Integer
         */
        String CONTACT_ID = "contact_id";

        /**
         * Friend's photo URI.
         * <P>
         * String
         */
        String PHOTO_URI = "photo_uri";

        /**
         * Indicates if the friend has been set to anonymous
         * <P>
         * boolean
         */
        String IS_ANONYMOUS = "is_anonymous";

        /**
         * User set the friend to be hidden
         * <P>
         * boolean
         */
        String IS_HIDDEN = "is_hidden";

        /**
         * User has blocked the friend
         * <P>
         * boolean
         */
        String IS_BLOCKED = "is_blocked";

        /**
         * User has ignored the friend.
         * <P>
         * boolean
         */
        String IS_IGNORED = "is_ignored";

        /**
         * Friend is the user
         * <P>
         * boolean
         */
        String IS_ME = "is_me";

        /**
         * Friend is a new follower
         * <P>
         * boolean
         */
        String IS_NEW_FOLLOWER = "is_new_follower";

        /**
         * Friend is a new friend
         * <P>
         * boolean
         */
        String IS_NEW = "is_new";

        /**
         * The friend uses reader
         * <P>
         * boolean
         */
        String USES_READER = "uses_reader";

        /**
         * Friend has shared items
         * <P>
         * boolean
         */
        String HAS_SHARED_ITEMS = "has_shared_items";

        /**
         * Friend of the user has a profile
         * <P>
         * boolean
         */
        String HAS_PROFILE = "has_profile";
    }

    /** Columns for items */
    interface ItemsColumns {
        /** External ID of the item (URI on the web). */
        String EXTERNAL_ID = "external_id";

        /**
         * Unique ID of the item.
         * <p>
         * This is a locally generated, unique ID for the item in the reader
         * database.
         */
        String ITEM_ID = "id";

        /** Title of the item (main text). */
        String TITLE = "title";

        /** Title of the item as plain text. */
        String TITLE_PLAINTEXT = "title_plaintext";

        /** Author of the item. */
        String AUTHOR = "author";

        /**
         * Position of the item in the stream in which it was queried in order
         * to be presented.
         * <p>
         * 1-based integer
         */
        String POSITION = "position";

        /** Timestamp when the item appeared in the master stream. */
        String CRAWL_TIME = "crawl_time";

        /** Email address of the contact who broadcast the item */
        String BROADCASTER = "broadcaster";

        /**
         * Self-link to the original stream to which the entry was submitted.
         */
        String SOURCE_LINK = "source_link";

        /**
         * ID of the stream from which this item was posted.
         */
        String SOURCE_STREAM_ID = "source_stream_id";

        /**
         * URI for the source stream of this item.
         */
        String SOURCE_ALTERNATE_HREF = "source_alternate_href";

        /**
         * Title of the source item, if applicable, as plain text.
         */
        String SOURCE_TITLE_PLAINTEXT = "source_title_plaintext";

        /**
         * Title of the source item, if applicable.
         */
        String SOURCE_TITLE = "source_title";

        /**
         * URI of the source item, if applicable.
         */
        String SOURCE_POST = "source_post";

        /**
         * URI of the website hosting the original content which was shared.
         * <p>
         * This may be part of Reader itself or an external website. This
         * indicates the original site whereas {@link #SOURCE_POST} indicates
         * the post (entry) where the item originated.
         */
        String ALTERNATE_HREF = "alternate_href";

        /** Timestamp when the item was created, according to the foreign site. */
        String PUBLISHED = "published";

        /** Timestamp when the item was last updated. */
        String UPDATED = "updated";

        /** Indicates if the item has been read by the user. */
        String READ = "read";

        /** Indicates if the item has been "kept unread" by the user. */
        String LOCKED = "locked";

        /** Indicates if the item has been starred by the user. */
        String STARRED = "starred";

        /** Indicates if the item has been liked by the user. */
        String LIKED = "liked";

        /** Indicates if the item has been shared by the user. */
        String SHARED = "shared";

        /** Indicates if the item has been annotated by the user. */
        String ANNOTATION = "annotation";

        /** Number of likes this item has. */
        String LIKE_COUNT = "like_count";
    }

    /**
     * Column names for tags.
     */
    interface TagsColumns {
        /** ID: string */
        String STREAM_ID = "id";

        /** label: string */
        String LABEL = "label";

        /** number of subscriptions in this tag, i.e. feeds that have this tag */
        String SUBSCRIPTION_COUNT = "subscription_count";

        /**
         * sortid: string
         */
        String SORT_ID = "sortid";
    }

    /**
     * Column names for links attached to items.
     */
    interface LinksColumns {
        /**
         * The URI of the item.
         * <p>
         * String
         */
        String HREF = "href";

        /**
         * The relationship of the item.
         * <p>
         * String
         */
        String REL = "rel";

        /**
         * The MIME type of the item.
         * <p>
         * String
         */
        String TYPE = "type";

        /**
         * The size of the content in bytes.
         * <p>
         * Long
         */
        String LENGTH = "length";
    }

    /**
     * User-specific information needed for Reader to function properly.
     */
    public static class UserInfo implements BaseColumns, UserInfoColumns {
        /** Extra that contains the ID of the user */
        public final static String EXTRA_USER_ID = "com.google.reader.cursor.extra.USER_ID";

        /** The MIME-type of the user info directory. */
        public final static String CONTENT_TYPE = contentType("user-info");

        /** The MIME-type of a single user info row. */
        public final static String CONTENT_ITEM_TYPE = contentItemType("user-info");

        /**
         * Accesssor at the specified URI
         * 
         * @param account The account for which to get information.
         * @return An accessor for the indicated account's information.
         */
        public static Uri itemUri(final Account account) {
            // The account must be non-null, because its name is read without a check.
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_USER_INFO);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        // Prevent instantiation
        protected UserInfo() {
        }
    }

    /** Overview of the account's streams. */
    public static class Overview implements BaseColumns, OverviewColumns,
            SyncColumns, UnreadCountsColumns {
        public final static String CONTENT_TYPE = contentType("overview");

        public final static String CONTENT_ITEM_TYPE = contentItemType("overview");

        /**
         * Accessor for the whole overview
         * 
         * @param account The account for which to get information.
         * @return An accessor for the overview of the account.
         */
        public static Uri contentUri(final Account account) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_OVERVIEW);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Accessor for the overview of a single stream
         * 
         * @param account The account for which to get information.
         * @param streamId The ID of the stream.
         * @return An accessor for the overview of the indicated stream.
         */
        public static Uri itemUri(final Account account, final String streamId) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_OVERVIEW);
            builder.appendPath(streamId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        // Prevent instantiation
        protected Overview() {
        }
    }

    /** Information about friends */
    public static class Friends implements BaseColumns, FriendsColumns,
            SyncColumns, UnreadCountsColumns {
        public final static String CONTENT_TYPE = contentType("friend");

        public final static String CONTENT_ITEM_TYPE = contentItemType("friend");

        /**
         * Accessor for all friends
         * 
         * @param account The account for which to get information.
         * @return An accessor for all friends information.
         */
        public static Uri contentUri(final Account account) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_FRIENDS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Accessor for those who are being followed
         * 
         * @param account The account for which to get information.
         * @return An accessor for all information of those who are being
         *         followed.
         */
        public static Uri followingUri(final Account account) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_FRIENDS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_FOLLOWING, Boolean.toString(true));
            return builder.build();
        }

        /**
         * Accessor for the specified friend
         * 
         * @param account The account for which to get information.
         * @param contactId The ID of the friend.
         * @return An accessor for the indicated friend.
         */
        public static Uri itemUri(final Account account, final long contactId) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_FRIENDS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // The builder keeps the path and the query apart, so appending the ID after the
            // account parameter still yields friends/<id>?account_name=<name>.
            builder.appendPath(String.valueOf(contactId));
            return builder.build();
        }

        /**
         * Photos use their own path, with the contact ID as a segment after it. They stay apart
         * from the rows returned by itemUri.
         */
        public static Uri photoUri(final Account account, final long contactId) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_FRIEND_PHOTOS);
            builder.appendPath(String.valueOf(contactId));
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        public static boolean isFollowing(final Uri uri) {
            // parseBoolean gives false for a missing parameter and for anything other than "true",
            // ignoring case.
            return Boolean.parseBoolean(uri.getQueryParameter(PARAM_FOLLOWING));
        }

        /**
         * No public constructor since this is a utility class
         */
        protected Friends() {

        }
    }

    /**
     * URIs and parameter readers for the links attached to items. Links can be filtered by
     * relationship.
     */
    public static class Links implements BaseColumns, LinksColumns {
        /** An alternative version of the resource. */
        public static final String REL_ALTERNATE = "alternate";

        /** An enclosure to the resource. */
        public static final String REL_ENCLOSURE = "enclosure";

        /** An additional resource related to the context. */
        public static final String REL_RELATED = "related";

        public final static String CONTENT_TYPE = contentType("link");

        public final static String CONTENT_ITEM_TYPE = contentItemType("link");

        /**
         * Returns a URI for acccessing the links of the indicated item.
         * 
         * @param account The account for which to retrieve items.
         * @param itemId The system ID of the entry for which to retrieve links.
         * @param rel The relationship for which to filter links.
         * @return A URI for accessing the indicated links.
         */
        public static Uri contentUri(final Account account, final long itemId, final String rel) {
            if (account == null) throw new NullPointerException("Account is null");
            if (rel == null) throw new NullPointerException("Relation is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_LINKS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_ITEM_ID, String.valueOf(itemId));
            builder.appendQueryParameter(PARAM_REL, rel);
            return builder.build();
        }

        /**
         * Returns a URI for accessing all links belonging to the account.
         * 
         * @param account The account for which to retrieve items.
         * @return A URI for accessing the indicated links.
         */
        public static Uri contentUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_LINKS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Returns the ID of the item containing the indicated link.
         * 
         * @param uri The URI of the link.
         * @return The ID of the item containing the link, or <var>null</var>
         *         if it is missing or malformed.
         */
        public static Long getItemId(final Uri uri) {
            final String id = uri.getQueryParameter(PARAM_ITEM_ID);
            Long itemId;
            try {
                // A missing value and a non-numeric value both give null, so callers need only a
                // null check.
                itemId = id != null ? Long.valueOf(id) : null;
            } catch (final NumberFormatException e) {
                // Malformed item ID
                itemId = null;
            }
            return itemId;
        }

        /**
         * Returns the relationship which the indicated link has to the item
         * which contains it. The return value is normally one of the standard
         * relationships defined in {@link #REL_ALTERNATE},
         * {@link #REL_ENCLOSURE}, {@link #REL_RELATED}, etc.
         * 
         * @param uri The URI for which to get the relation.
         * @return The relationship for the link.
         */
        public static String getRel(final Uri uri) {
            return uri.getQueryParameter(PARAM_REL);
        }

        /**
         * Returns a URI for accessing the indicated link.
         * 
         * @param account The account for which to retrieve the link.
         * @param baseUri The link's href.
         * @return The link URI.
         */
        public static Uri itemUri(final Account account, final String baseUri) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_LINKS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendPath(baseUri);
            return builder.build();
        }

        /** Prevent instantiation. */
        protected Links() {

        }
    }

    /** Columns whose values determine and relate to sorting and filtering. */
    public static class Items implements BaseColumns, FriendsColumns, ItemsColumns, SyncColumns {
        /**
         * Orders items by serving position.
         */
        @Deprecated
        public static final String RANKING_MAGIC = "magic";

        /**
         * Orders items by posting date, newest items first.
         */
        @Deprecated
        public static final String RANKING_DATE = "date";

        /**
         * Auto-detects the best ranking to use for the current situation.
         */
        public static final String RANKING_AUTO = "auto";

        /**
         * Orders items first by serving position, but lets items with the same
         * position be ordered by crawl time (newest first).
         */
        public static final String RANKING_HYBRID = "hybrid";

        /** Orders items by crawl time, oldest first. */
        public static final String RANKING_OLDEST_FIRST = "oldest";

        /** Orders items by crawl time, newest first. */
        public static final String RANKING_NEWEST_FIRST = "newest";

        /** The MIME-type of the item directory. */
        public final static String CONTENT_TYPE = contentType("item");

        /** The MIME-type of a single item. */
        public final static String CONTENT_ITEM_TYPE = contentItemType("item");

        /** The charset for pages returned for item HTML. */
        public static final String HTML_CHARSET = "UTF-8";

        /**
         * Marker used to indicate the start of the HTML in the HTML page
         * response.
         */
        public static final String HTML_MARKER_START = "<!--[HTML]-->";

        /**
         * Marker used to indicate the end of the HTML in the HTML page
         * response.
         */
        public static final String HTML_MARKER_END = "<!--[/HTML]-->";

        /**
         * Returns a URI for accessing the indicated stream of items.
         * 
         * @param account The account to query
         * @param streamId The stream ID to return. All items returned by this
         *            query will be members of this stream.
         * @param readPolicy Indicates how read items should be handled: false
         *            includes both read and unread items, true includes only
         *            unread items.
         * @param sortPolicy A qualifier which determines how items are sorted.
         * @return A URI for accessing the indicated items.
         */
        public static Uri streamUri(
                final Account account, final String streamId, final boolean readPolicy,
                final String sortPolicy) {
            if (account == null) throw new NullPointerException("Account is null");
            if (streamId == null) throw new NullPointerException("Stream ID is null");
            if (sortPolicy == null) throw new NullPointerException("Ranking is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_ITEMS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_STREAM_ID, streamId);
            // This literal must match the one compared in setRanking and setAccount character for
            // character. If they differ, rebuilding a URI through those methods loses the
            // exclude-read setting.
            if (readPolicy) builder.appendQueryParameter(PARAM_EXCLUDE_TARGET,
                    "user/-/state/com.google/read");
            // Parameters are always appended in the order account name, stream ID, exclude target,
            // ranking. URIs built from the same values therefore have the same string form.
            builder.appendQueryParameter(PARAM_RANKING, sortPolicy);
            return builder.build();
        }

        /**
         * Returns a URI which can be used to perform a local or remote search
         * of items.
         * 
         * @param account The account for which to retrieve items.
         * @param terms The search terms.
         * @param streamId ID of the stream to search. <var>null</var> means the
         *            search should span all items in the user's account.
         * @return A URI which can be used with a cursor-loader to execute a
         *         search over the indicated terms.
         * @see Accounts#notifyUri
         */
        public static Uri searchUri(
                final Account account, final String terms, final String streamId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (terms == null) throw new NullPointerException("Query is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_ITEMS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_QUERY, terms);
            // When streamId is null, no stream parameter is added and getStreamId later reports
            // null.
            if (streamId != null) builder.appendQueryParameter(PARAM_STREAM_ID, streamId);
            return builder.build();
        }

        /**
         * Returns a URI for accessing the indicated item.
         * 
         * @param account The account for which to retrieve the item.
         * @param itemId The ID of the item to retrieve.
         * @return The item URI.
         */
        public static Uri itemUri(final Account account, final long itemId) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_ITEMS);
            // The numeric ID becomes the path segment, as in items/42?account_name=<name>.
            builder.appendPath(String.valueOf(itemId));
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Returns a URI for accessing the HTML and attachments associated with
         * the indicated item.
         * 
         * @param account The account for which to retrieve the HTML.
         * @param itemId ID of the item whose HTML should be retrieved.
         * @return The HTML URI.
         * @see #getHtmlAsString Convenience method for loading the URI into a
         *      string.
         */
        public static Uri htmlUri(final Account account, final long itemId) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_ITEM_HTML);
            builder.appendPath(String.valueOf(itemId));
            // This has the same shape as itemUri but under the item_html path, so the HTML of an
            // item is addressed apart from its row.
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Convenience method returning the HTML associated with the item in a
         * string.
         * 
         * @param resolver The resolver used to load the HTML.
         * @param account The account for which to load the HTML.
         * @param itemId The item for which to return HTML.
         * @return The item's HTML, or <var>null</var> if it could not be read.
         */
        public static String getHtmlAsString(final ContentResolver resolver, final Account account,
                final long itemId) {
            final Uri htmlUri = htmlUri(account, itemId);
            String html;
            try {
                final AssetFileDescriptor afd = resolver.openAssetFileDescriptor(htmlUri, "r");
                long length = afd.getLength();
                // Fall back to a default buffer size if the length is unknown.
                if (length == AssetFileDescriptor.UNKNOWN_LENGTH) {
                    // AssetFileDescriptor reports -1 when the size is unknown; 8192 chars is then
                    // only a starting capacity.
                    length = 8192L;
                }
                // The length only sets the starting capacity of the buffer. The loop below reads
                // to the end of the stream whatever length was reported.
                final StringBuilder buffer = new StringBuilder((int) length);
                final InputStream stream = afd.createInputStream();
                final InputStreamReader reader = new InputStreamReader(stream, HTML_CHARSET);
                try {
                    int read;
                    final char[] inbuf = new char[1024];
                    // Reads chunks of up to 1024 chars until read() returns -1. A read may return
                    // fewer chars than a full chunk, so only that count is appended.
                    read = reader.read(inbuf);
                    while (read != -1) {
                        buffer.append(inbuf, 0, read);
                        read = reader.read(inbuf);
                    }
                } finally {
                    // Closing the reader also closes the stream beneath it, on both the normal
                    // path and the exception path.
                    reader.close();
                }
                html = buffer.toString();
                // Strip HTML markers from the string if they're there
                final int htmlStartIndex = html.indexOf(HTML_MARKER_START);
                // The start marker is found from the front and the end marker from the back, so
                // marker text inside the body stays in the result. For
                // "x<!--[HTML]-->body<!--[/HTML]-->y" the result is "body".
                final int htmlEndIndex = html.lastIndexOf(HTML_MARKER_END);
                // If either marker is missing, the whole decoded page is returned unchanged.
                if (htmlStartIndex != -1 && htmlEndIndex != -1) {
                    html = html.substring(htmlStartIndex + HTML_MARKER_START.length(), htmlEndIndex);
                }
            } catch (final IOException e) {
                // Any I/O failure, including a FileNotFoundException when opening the descriptor,
                // gives null rather than a partial page.
                html = null;
            }
            return html;
        }

        /**
         * Returns a URI which can be used to insert new items into Reader.
         * 
         * @param account The account for which new items should be inserted.
         * @param snippet Snippet for the new entry.
         * @param annotation An annotation/comment to add to the entry.
         * @param share {@code true} if the new entry should be directly shared
         *            by the user.
         * @param tags A list of tags to add to the entry.
         * @return A URI which can be used to insert the specified item into
         *         Reader.
         */
        public static Uri insertUri(final Account account, final String snippet,
                final String annotation, final boolean share, final List<String> tags) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_ITEMS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            if (snippet != null) builder.appendQueryParameter(PARAM_SNIPPET, snippet);
            if (annotation != null) builder.appendQueryParameter(PARAM_ANNOTATION, annotation);
            // share is always written, as "true" or "false". snippet and annotation are left out
            // when null.
            builder.appendQueryParameter(PARAM_SHARE, String.valueOf(share));
            if (tags != null) {
                for (final String tag : tags) {
                    // Each tag becomes its own repeated parameter, and getTags returns them in the
                    // same order. A null or empty list adds none.
                    builder.appendQueryParameter(PARAM_TAG, tag);
                }
            }
            return builder.build();
        }

        /**
         * Marks all items as read, optionally only those crawled before a
         * given time.
         * 
         * @param queryHandler The query handler to use for updating the data.
         * @param token Token to use for the update.
         * @param cookie Cookie to use for the update.
         * @param accessor The accessor used to load a stream which is to be
         *            cleared.
         * @param timestamp 0 to mark all items as read; otherwise only items
         *            with a crawl-time strictly less than this value will be
         *            marked as read.
         * @throws IllegalArgumentException if <var>timestamp</var> is greater
         *             than 0.
         */
        public static void markAllAsRead(final AsyncQueryHandler queryHandler, final int token,
                final Object cookie, final Uri accessor, final long timestamp) {
            // Only zero or negative timestamps get past this check. Zero addresses every row the
            // accessor covers.
            if (timestamp > 0L) {
                throw new IllegalArgumentException("Positive offsets are not allowed");
            }
            final ContentValues values = new ContentValues();
            values.put(ReaderContract.Items.READ, Boolean.TRUE);
            String where;
            // A negative timestamp is written into the clause as its decimal text, so -5 gives
            // "crawl_time < -5". No selection arguments are needed, because a long's text needs no
            // quoting.
            if (timestamp == 0L) {
                where = null;
            } else {
                where = ItemsColumns.CRAWL_TIME + " < " + timestamp;
            }
            // The update runs asynchronously; its result reaches the handler under the given token
            // and cookie.
            queryHandler.startUpdate(token, cookie, accessor, values, where, null);
        }

        /**
         * Marks all items of the accessor as read.
         * 
         * @see #markAllAsRead(android.content.AsyncQueryHandler, int, Object,
         *      android.net.Uri, long)
         */
        public static void markAllAsRead(final AsyncQueryHandler queryHandler, final int token,
                final Object cookie, final Uri accessor) {
            markAllAsRead(queryHandler, token, cookie, accessor, 0L);
        }

        /**
         * Sets the exlcude-read policy and copies all other query parameters
         * from the indicated URI.
         * 
         * @param accessor The URI for which to alter the policy.
         * @param readPolicy {@code true} indicates read items are to be
         *            excluded, {@code false} to include both read and unread
         *            items.
         * @return A new URI whose exclude-read policy matches
         *         <var>readPolicy</var>.
         */
        public static Uri setExcludeRead(
                final Uri accessor, final boolean readPolicy) {
            // The result is rebuilt from four values only: account, stream ID, ranking and the new
            // read policy. Any other parameter, such as max-age, n or sync-to-network, is dropped.
            // A URI without an account name or a ranking makes streamUri throw
            // NullPointerException.
            final Account account = Accounts.getAccount(accessor);
            final String streamId = getStreamId(accessor);
            if (streamId == null) {
                throw new IllegalArgumentException();
            }
            final String sortPolicy = getRanking(accessor);
            return streamUri(account, streamId, readPolicy, sortPolicy);
        }

        /**
         * Sets the sort policy and copies all other query parameters from the
         * indicated URI.
         * 
         * @param accessor The URI for which to alter the policy.
         * @param sortPolicy A non-<var>null</var> string for the new sort
         *            policy.
         * @return A new URI whose sort policy matches <var>sortPolicy</var>.
         */
        public static Uri setRanking(final Uri accessor, final String sortPolicy) {
            // As in setExcludeRead, only account, stream ID and the exclude-read state are kept
            // alongside the new ranking, and every other parameter is dropped. A null sortPolicy
            // fails inside streamUri.
            final Account account = Accounts.getAccount(accessor);
            final String streamId = getStreamId(accessor);
            if (streamId == null) throw new IllegalArgumentException("Stream ID not set");
            // Read items count as excluded only when the exclude target equals this literal
            // exactly. Any other value, or none, rebuilds the URI with read items included.
            final boolean readPolicy = ("user/-/state/com.google/read"
                    .equals(getExcludeTarget(accessor)));
            return streamUri(account, streamId, readPolicy, sortPolicy);
        }

        /**
         * Sets the account and copies all other parameters from the indicated
         * URI.
         * 
         * @param accessor The URI for which to change the account.
         * @param account The new account.
         * @return A new URI whose account matches <var>account</var>.
         */
        public static Uri setAccount(final Uri accessor, final Account account) {
            // Only the stream ID, the exclude-read state and the ranking are copied from the
            // accessor; other parameters are not carried over. A null account fails inside
            // streamUri.
            final String streamId = getStreamId(accessor);
            final boolean readPolicy = ("user/-/state/com.google/read"
                    .equals(getExcludeTarget(accessor)));
            final String sortPolicy = getRanking(accessor);
            // These checks run after all values have been read but before the URI is built.
            if (streamId == null) throw new IllegalArgumentException("Stream ID not set");
            if (sortPolicy == null) throw new IllegalArgumentException("Ranking not set");
            return streamUri(account, streamId, readPolicy, sortPolicy);
        }

        /**
         * Returns the ID of the stream from which items are being retrieved, or
         * <var>null</var> if the items from the URI are applicable to the
         * entire account.
         * 
         * @param accessor The URI for which to retrieve the stream ID.
         * @return The stream ID, or <var>null</var> if <var>accessor</var>
         *         indicates all items for the account.
         */
        public static String getStreamId(final Uri accessor) {
            return accessor.getQueryParameter(PARAM_STREAM_ID);
        }

        /**
         * Returns <var>null</var> if read items are included, or a non-
         * <var>null</var> value, usually <var>user/-/state/com.google/read</var>
         * to indicate all read items are excluded.
         * 
         * @param accessor The URI for which to retrieve the state.
         * @return An indication of whether read items are included.
         */
        public static String getExcludeTarget(final Uri accessor) {
            return accessor.getQueryParameter(PARAM_EXCLUDE_TARGET);
        }

        /**
         * Returns the sort policy for the items retrieved by the URI.
         * 
         * @param accessor The URI to test.
         * @return The policy for the ordering of items in the response.
         */
        public static String getRanking(final Uri accessor) {
            return accessor.getQueryParameter(PARAM_RANKING);
        }

        /**
         * Returns the query passed to the search corresponding to the indicated
         * accessor.
         * 
         * @param uri The search accessor from which to retrieve the query.
         * @return The search string of the search accessor.
         */
        public static String getQuery(final Uri uri) {
            return uri.getQueryParameter(PARAM_QUERY);
        }

        /**
         * Prevent instantiation.
         */
        protected Items() {

        }

        /**
         * Returns the annotation given to the item when it was added. Only
         * applicable to items whose {@link #SHARED} value is <var>true</var>.
         * 
         * @param uri The URI to test.
         * @return The annotation of the item in the given accessor.
         */
        public static String getAnnotation(final Uri uri) {
            return uri.getQueryParameter(PARAM_ANNOTATION);
        }

        /**
         * Returns the snippet given to the item when it was added.
         * 
         * @param uri The URI to test.
         * @return The snippet of the item in the given accessor.
         */
        public static String getSnippet(final Uri uri) {
            return uri.getQueryParameter(PARAM_SNIPPET);
        }

        /**
         * Returns the share-state of the item addition request.
         * 
         * @param uri The URI to test.
         * @return {@code false} if the item was not marked for direct sharing.
         */
        public static boolean getShare(final Uri uri) {
            final String share = uri.getQueryParameter(PARAM_SHARE);
            // A missing value and any text other than "true", ignoring case, give false.
            return Boolean.parseBoolean(share);
        }

        /**
         * Returns a list of tags to associate with the item.
         * 
         * @param uri The URI to test.
         * @return A list of the tags to add to the item.
         */
        public static List<String> getTags(final Uri uri) {
            // Returns every tag value in order. A URI without a tag parameter gives an empty list.
            return uri.getQueryParameters(PARAM_TAG);
        }
    }

    /**
     * Columns for unread-counts.
     */
    public static class UnreadCounts implements BaseColumns, SyncColumns, UnreadCountsColumns {
        /**
         * The MIME-type of the unread count directory.
         */
        public final static String CONTENT_TYPE = contentType("unread-count");

        /**
         * The MIME-type of a single unread count.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("unread-count");

        /**
         * Query parameter used to indicate the stream for the unread counts.
         */
        public static final String STREAM_ID = "stream_id";

        /**
         * URI for accessing unread counts for the account, including the total
         * unread count.
         * 
         * @param account The account for which to retrieve unread count
         *            information.
         * @return A URI for querying the unread counts for the account.
         */
        public static Uri contentUri(final Account account) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_UNREAD_COUNTS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * URI for accessing the indicated unread count.
         * 
         * @param account The account for which to retrieve unread count
         *            information.
         * @param streamId The ID of the stream for which unread information
         *            should be retrieved.
         * @return A URI for querying the unread counts for the account.
         */
        public static Uri itemUri(final Account account, final String streamId) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_UNREAD_COUNTS);
            builder.appendPath(streamId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        // Prevent instantiation
        protected UnreadCounts() {
        }
    }

    /**
     * Columns for accounts.
     */
    public static class Accounts {
        /** Account being queried. */
        public static final String ACCOUNT_NAME = "account_name";

        /**
         * Sync extra indicating that preferences should be synchronized.
         */
        public static final String SYNC_EXTRAS_PREFERENCES = "preferences";

        /**
         * Lowest possible cleanup priority.
         */
        public static final int CLEANUP_PRIORITY_MIN = 1;

        /**
         * Typical cleanup priority which should be used for normal use-cases.
         */
        public static final int CLEANUP_PRIORITY_NORM = 5;

        /**
         * Highest cleanup priority.
         */
        public static final int CLEANUP_PRIORITY_MAX = 10;

        /**
         * Returns the URI for accessing accounts which have pending changes.
         * <p>
         * The synchronized-accounts URI has values from the {@link SyncColumns}
         * interface.
         * 
         * @return A URI from which pending changes can be retrieved.
         */
        public static Uri unsynchronizedUri() {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_ACCOUNTS);
            // This URI has no account parameter, so it spans all accounts; isUnsynchronized
            // recognises the "false" written here.
            builder.appendQueryParameter(PARAM_SYNCHRONIZED, String.valueOf(false));
            return builder.build();
        }

        /**
         * The URI to use for being notified of data changes for the account.
         */
        public static Uri notifyUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            // Every account maps to the authority root. An observer registered there for
            // descendants therefore sees changes to any URI of this authority, whatever the
            // account. The account is only checked for null.
            return AUTHORITY_URI;
        }

        /**
         * Notifies observers all of the database has changed.
         * 
         * @param context Context to use for the notification.
         * @param account The account which has changed.
         */
        public static void notifyChange(final Context context, final Account account) {
            if (context == null) throw new NullPointerException("Context is null");
            if (account == null) throw new NullPointerException("Account is null");
            final ContentResolver resolver = context.getContentResolver();
            // Passing false keeps this notification from requesting a sync to the network.
            resolver.notifyChange(notifyUri(account), null, false);

            // Notify interested receivers that the database changed.
            final Intent intent = new Intent(Intents.ACTION_CONTENT_CHANGED);
            // After content observers have been notified, the broadcast reaches receivers that do
            // not observe the resolver.
            context.sendBroadcast(intent);
        }

        /**
         * Builds and returns the URI which can be used to sync the given
         * account.
         * 
         * @param account The account for which to create a sync accessor.
         * @return The sync URI.
         */
        public static Uri syncUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SYNC);
            // Accounts.ACCOUNT_NAME holds the same text as PARAM_ACCOUNT_NAME, so getAccountName
            // also reads the account from sync and cleanup URIs.
            builder.appendQueryParameter(ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Builds and returns the URI which can be used to trigger account
         * cleanup for the indicated account.
         * 
         * @param account The account to clean up.
         * @return The cleanup URI for the account.
         */
        public static Uri cleanupUri(Account account) {
            // The account is dereferenced without a check, so a null account throws
            // NullPointerException here.
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_CLEANUP);
            builder.appendQueryParameter(ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Requests synchronization for the account.
         * 
         * @param resolver The content resolver from which to request
         *            synchronization.
         * @param account The account for which to synchronize.
         * @param extras Extras for synchronization.
         * @return {@code true} if the sync request was accepted.
         */
        public static boolean sync(final ContentResolver resolver, final Account account,
                final Bundle extras) {
            if (resolver == null) throw new NullPointerException("Content resolver is null");
            if (account == null) throw new NullPointerException("Account is null");
            if (extras == null) throw new NullPointerException("Extras are null");
            final ContentValues values = new ContentValues();
            // A missing key reads as false, so empty extras request neither upload nor preference
            // sync. Only these two flags reach the provider; other extras are not passed on.
            final boolean upload = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD);
            final boolean preferences = extras.getBoolean(ReaderContract.Accounts.SYNC_EXTRAS_PREFERENCES);
            values.put(ContentResolver.SYNC_EXTRAS_UPLOAD, upload);
            values.put(ReaderContract.Accounts.SYNC_EXTRAS_PREFERENCES, preferences);
            final Uri uri = syncUri(account);
            // A non-null insert result is taken as acceptance, and null as refusal.
            return resolver.insert(uri, values) != null;
        }

        /**
         * Returns a list of accounts managed by the ReaderProvider.
         * 
         * @param resolver The content resolver from which to retrieve accounts.
         * @param accounts The URI for querying accounts.
         * @return A list of accounts known to the ReaderProvider.
         */
        public static List<Account> query(final ContentResolver resolver, final Uri accounts) {
            // Only the account name is projected, so it is column 0 below. Rows arrive sorted by
            // name in ascending order.
            final Cursor cursor = resolver.query(accounts,
                    new String[] {
                            ACCOUNT_NAME
                    }, null, null, ACCOUNT_NAME + " ASC");
            // A null cursor yields an immutable empty list. Otherwise the caller gets a new list
            // that can be modified.
            if (cursor != null) {
                try {
                    final int count = cursor.getCount();
                    final List<Account> accountList = new ArrayList<Account>(count);
                    // moveToPosition returns false past the last row, which ends the loop. An
                    // empty cursor gives an empty list.
                    for (int position = 0; cursor.moveToPosition(position); position++) {
                        final String accountName = cursor.getString(0);
                        // Every account gets the same fixed type string, whatever the provider
                        // stored.
                        accountList.add(new Account(accountName, "com.google"));
                    }
                    return accountList;
                } finally {
                    // The cursor is closed even when reading a row throws.
                    cursor.close();
                }
            }
            return Collections.emptyList();
        }

        /**
         * Requests the account be cleaned up.
         * 
         * @param resolver The content resolver to use for cleanup.
         * @param account The account to clean up.
         * @param priority An integer between {@link #CLEANUP_PRIORITY_MIN} and
         *            {@link #CLEANUP_PRIORITY_MAX} which specifies the priority
         *            with which the cleanup should be performed.
         * @return <var>true</var> if the cleanup request was accepted,
         *         <var>false</var> if it was rejected.
         */
        public static boolean cleanup(final ContentResolver resolver, final Account account,
                final int priority) {
            final ContentValues values = new ContentValues();
            // The priority travels as a content value, not as a query parameter. It is not checked
            // against CLEANUP_PRIORITY_MIN and CLEANUP_PRIORITY_MAX here.
            values.put(PARAM_PRIORITY, priority);
            final Uri uri = cleanupUri(account);
            return resolver.insert(uri, values) != null;
        }

        /**
         * Retrieve the cleanup priority from the request values associated with
         * a cleanup request to the contract.
         * 
         * @param values The request values
         * @return The priority indicated in the values, or
         *         {@link #CLEANUP_PRIORITY_NORM} if none is set.
         * @see #cleanupUri
         */
        public static int getCleanupPriority(final ContentValues values) {
            final Integer priority = values.getAsInteger(PARAM_PRIORITY);
            // An absent priority falls back to CLEANUP_PRIORITY_NORM, which is 5.
            return priority != null ? priority : CLEANUP_PRIORITY_NORM;
        }

        /**
         * Returns {@code true} if a network attempt may be made to retrieve
         * data for the URI. A false return value indicates results will only
         * be returned if they are already in the database.
         * 
         * @param uri The URI to test.
         * @return Indication that the URI may query the network.
         */
        public static boolean getSyncToNetwork(final Uri uri) {
            final String value = uri.getQueryParameter(PARAM_SYNC_TO_NETWORK);
            // An absent parameter allows network access. A present one allows it only for "true",
            // ignoring case, so "yes" or "1" disables it.
            return value == null || Boolean.parseBoolean(value);
        }

        /**
         * Static method for returning the presence of the unsynchronized
         * indicator.
         * 
         * @param uri The URI to test.
         * @return {@code true} if the URI has the unsynchronized querystring
         *         parameter.
         */
        public static boolean isUnsynchronized(final Uri uri) {
            final String unsynchronized = uri.getQueryParameter(PARAM_SYNCHRONIZED);
            // Only a present value other than "true" counts as unsynchronized. An absent parameter
            // gives false, "false" gives true, and so does any other text such as "0".
            return unsynchronized != null && !Boolean.parseBoolean(unsynchronized);
        }

        /**
         * Returns a URI whose sync-to-network property is set to the indicated
         * value.
         * 
         * @param uri The URI whose sync-status should be set.
         * @param syncToNetwork {@code true} if a network attempt may be made.
         * @return A URI built with a network synchronization indicator.
         * @throws NullPointerException if <var>uri</var> is <var>null</var>.
         * @throws IllegalArgumentException if <var>uri</var> already contains
         *             the sync-to-network parameter.
         */
        public static Uri setSyncToNetwork(final Uri uri, final boolean syncToNetwork) {
            if (uri == null) {
                throw new NullPointerException("URI is null");
            }
            final List<String> currentValues = uri.getQueryParameters(PARAM_SYNC_TO_NETWORK);
            // Any existing occurrence is rejected, so a URI never carries two sync-to-network
            // values that could disagree; getQueryParameter would read only the first.
            if (!currentValues.isEmpty()) {
                throw new IllegalArgumentException(
                        "Uri already has " + PARAM_SYNC_TO_NETWORK + " parameter: " + uri);
            }
            final Uri.Builder builder = uri.buildUpon();
            // String.valueOf writes "true" or "false", which getSyncToNetwork parses back.
            builder.appendQueryParameter(PARAM_SYNC_TO_NETWORK, String.valueOf(syncToNetwork));
            return builder.build();
        }

        /**
         * Requests immediate synchronization for account state changes managed
         * by {@code account}. This makes a request for uploading only changes.
         * 
         * @param context Used to retrieve the content syncer.
         * @param account The account whose data was changed.
         */
        public static void requestSyncUpload(final Context context, final Account account) {
            final ContentSyncer syncer = ContentSyncer.get(context);
            // This authority must match the one in AUTHORITY_URI, or the sync request is not tied
            // to this contract's data.
            final String contractAuthority = "com.google.android.apps.reader";
            final Bundle extras = new Bundle();
            // This requests an upload-only sync, with the ignore-settings flag set as well.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
            extras.putBoolean(ContentSyncer.SYNC_EXTRAS_IGNORE_SETTINGS, true);
            syncer.requestSync(account, contractAuthority, extras);
        }

        /**
         * Returns the name of the account for which the URI is being used.
         * 
         * @param uri The URI from which to retrieve the account name.
         * @return The account name to which <var>uri</var> is associated.
         */
        public static String getAccountName(final Uri uri) {
            // Returns null when the parameter is absent; only a null URI throws.
            if (uri == null) throw new NullPointerException("URI is null");
            return uri.getQueryParameter(PARAM_ACCOUNT_NAME);
        }

        /**
         * Returns the account to which the indicated URI is associated.
         * 
         * @param uri The URI for which to retrieve the account.
         * @return A new Account object whose name is the same as
         *         <var>uri</var>'s account name, or <var>null</var> if it has
         *         none. The account type is com.google.
         */
        public static Account getAccount(final Uri uri) {
            if (uri == null) throw new NullPointerException("URI is null");
            final String accountName = getAccountName(uri);
            // The account type is always the same fixed string. The result is null when the URI
            // has no account name, and callers such as setExcludeRead pass that null on to
            // streamUri.
            return accountName != null ?
                    new Account(accountName, "com.google") :
                    null;
        }
    }

    /** States to query information about streams. */
    public static class Streams implements BaseColumns,
            StreamsColumns, StreamsSortKeys, SyncColumns, UnreadCountsColumns {
        /**
         * Extra that, when present, indicates the description of the stream.
         * 
         * @hide
         */
        public static final String EXTRA_DESCRIPTION =
                "com.google.reader.cursor.extra.DESCRIPTION";

        /**
         * Generic stream accessor.
         */
        public final static String CONTENT_TYPE = contentType("stream");

        /**
         * Content URI for a single stream row.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("stream");

        /**
         * Returns a URI for accessing the streams for the indicated account.
         * 
         * @param account The account for which to accessStreams.
         * @param filter The stream types for which to allow.
         * @return A URI for accessing the streams of a given account.
         */
        public static Uri contentUri(final Account account, final Filter filter) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_STREAMS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            if (filter != null) {
                // The enum name is lower-cased for the URI and upper-cased again by getFilter, so
                // both sides must keep the same mapping. A null filter adds no parameter, which
                // getFilter reads as NONE.
                final String param = filter.name().toLowerCase();
                builder.appendQueryParameter(PARAM_STREAM_FILTER, param);
            }
            return builder.build();
        }

        /**
         * Convenience method for constructing a URI to load all streams for an
         * account.
         * 
         * @param account The account for which to accessStreams.
         * @return A URI for accessing the streams of a given account.
         */
        public static Uri contentUri(final Account account) {
            return contentUri(account, null);
        }

        /**
         * A URI for accessing a single stream.
         * 
         * @param account The account for which to retrieve the stream.
         * @param streamId The ID of the stream to retrieve.
         * @return The stream URI.
         */
        public static Uri itemUri(final Account account, final String streamId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (streamId == null) throw new NullPointerException("Stream ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_STREAMS);
            // Stream IDs that contain slashes still form one path segment, because appendPath
            // encodes them.
            builder.appendPath(streamId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /** Types of streams which can be queried. */
        public enum Filter {
            /** Indicates no filtering is to be applied. */
            NONE,
            /**
             * Returns only the root folder.
             */
            ROOT,
            /** Returns only the account root folder. */
            ACCOUNT,
            /** Returns only the following root folder. */
            FOLLOWING,
            /** Returns only folders belonging to the account. */
            FOLDERS,
            /** Returns only tags belonging to the account. */
            TAGS,
            /** Returns only labels belonging to the account. */
            LABELS,
            /** Returns only subscriptions belonging to the account. */
            SUBSCRIPTIONS
        }

        /**
         * Returns the stream filter associated with a particular URL.
         * 
         * @param uri The URI to test.
         * @return The type of streams which need to be within the retrieved
         *         cursor.
         */
        public static Filter getFilter(final Uri uri) {
            if (uri == null) throw new NullPointerException("URI is null");
            final String name = uri.getQueryParameter(PARAM_STREAM_FILTER);
            // A value that is not a Filter name makes valueOf throw IllegalArgumentException. Only
            // an absent parameter maps to NONE.
            return name != null ?
                    Filter.valueOf(name.toUpperCase()) :
                    Filter.NONE;
        }

        /**
         * Prevent instantiation.
         */
        protected Streams() {
        }
    }

    /**
     * This class contains preferences needed for Reader to function properly.
     */
    public static class Preferences implements PreferencesColumns {
        /**
         * The MIME-type of the preference directory.
         */
        public final static String CONTENT_TYPE = contentType("preference");

        /**
         * The MIME-type of a single preference.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("preference");

        /**
         * Query details of all preferences pertaining to the indicated account.
         * 
         * @param account The account for which to query preferences.
         * @return A URI for accessing preferences.
         */
        public static Uri contentUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_PREFERENCES);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Return a single preferences data row for the indicated key.
         * 
         * @param account The account for which to query preferences.
         * @param key The preference key.
         * @return A URI for accessing preferences.
         */
        public static Uri itemUri(final Account account, final String key) {
            if (account == null) throw new NullPointerException("Account is null");
            if (key == null) throw new NullPointerException("Key is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_PREFERENCES);
            builder.appendPath(key);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Query details of all preferences pertaining to the indicated
         * subscription or tag.
         * 
         * @param account The account for which to read stream preferences.
         * @param streamId The ID of the stream for which to query preferences.
         * @return A URI for accessing stream preferences.
         */
        public static Uri streamContentUri(final Account account, final String streamId) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_STREAM_PREFERENCES);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_STREAM_ID, streamId);
            return builder.build();
        }

        /**
         * Query a single preference pertaining to the indicated subscription
         * or tag.
         * 
         * @param account The account for which to read stream preferences.
         * @param streamId The ID of the stream for which to query preferences.
         * @param key The preference key.
         * @return A URI for accessing the stream preference.
         */
        public static Uri streamItemUri(
                final Account account, final String streamId, final String key) {
            if (account == null) throw new NullPointerException("Account is null");
            if (key == null) throw new NullPointerException("Key is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_STREAM_PREFERENCES);
            // The key is the path segment and the stream ID is a query parameter, which
            // getStreamId reads back.
            builder.appendPath(key);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_STREAM_ID, streamId);
            return builder.build();
        }

        /**
         * Returns the stream ID associated with the URI, if applicable. This
         * method only works on stream-preference URIs.
         * 
         * @param uri The URI to test.
         * @return The stream ID for which the preference table was queried.
         */
        public static String getStreamId(final Uri uri) {
            return uri.getQueryParameter(PARAM_STREAM_ID);
        }

        /**
         * Prevent instantiation.
         */
        protected Preferences() {
        }
    }

    /** States to query information about streams that a user may follow. */
    public static class Subscriptions implements BaseColumns,
            StreamsSortKeys, SubscriptionsColumns, SyncColumns, UnreadCountsColumns {
        /**
         * The MIME-type of the subscription directory.
         */
        public final static String CONTENT_TYPE = contentType("subscription");

        /**
         * The MIME-type of a single subscription.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("subscription");

        /**
         * Returns a URI for all subscriptions belonging to the indicated
         * account.
         * 
         * @param account The account for which to retrieve all subscriptions.
         * @return The URI for subscriptions belonging to the indicated account.
         */
        public static Uri contentUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SUBSCRIPTIONS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Returns the URI to access a subscription for the indicated account.
         * 
         * @param account The account for which to access the subscription.
         * @param streamId The stream ID for which to retrieve information.
         * @return The accessor URI.
         */
        public static Uri itemUri(final Account account, final String streamId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (streamId == null) throw new NullPointerException("ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SUBSCRIPTIONS);
            builder.appendPath(streamId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Returns a URI which can be used to perform a local or remote search
         * of subscriptions.
         * 
         * @param account The account for which to retrieve items.
         * @param terms The search terms.
         * @return A URI which can be used with a cursor-loader to execute a
         *         search over the indicated terms.
         * @see Accounts#notifyUri
         */
        public static Uri searchUri(
                final Account account, final String terms) {
            if (account == null) throw new NullPointerException("Account is null");
            if (terms == null) throw new NullPointerException("Query is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SUBSCRIPTIONS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_QUERY, terms);
            return builder.build();
        }

        /**
         * Returns the URI for accessing subscriptions belonging to the
         * specified tag.
         * 
         * @param account The account for which to query.
         * @param tagId The ID of the tag for which subscriptions should be
         *            queried.
         * @return URI which may be used to query subscriptions belonging to the
         *         specified tag.
         */
        public static Uri taggedUri(final Account account, final String tagId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (tagId == null) throw new NullPointerException("Tag ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SUBSCRIPTIONS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // The tag ID is a query parameter, not a path segment, and getTagId reads it back.
            builder.appendQueryParameter(PARAM_TAG_ID, tagId);
            return builder.build();
        }

        /**
         * Returns the URI for accessing subscriptions belonging to no tag.
         * 
         * @param account The account for which to query.
         * @return URI which may be used to query subscriptions belonging to no
         *         tag.
         */
        public static Uri untaggedUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SUBSCRIPTIONS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // Untagged is expressed as a tag count of exactly "0"; isUntagged matches only that
            // text.
            builder.appendQueryParameter(PARAM_TAG_COUNT, "0");
            return builder.build();
        }

        /**
         * Returns a URI which indicates the given feed should be quick-added.
         * 
         * @param account The account to which to add the feed.
         * @param url The URL of the feed to add.
         * @return Builds and returns a URI for the do-quick-add operation.
         */
        public static Uri quickAddUri(final Account account, final String url) {
            if (account == null) throw new NullPointerException("Account is null");
            if (url == null) throw new NullPointerException("URL is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_SUBSCRIPTIONS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // The URL is a query parameter, so the builder percent-encodes its own slashes and
            // query characters, and getQuickAddUrl returns it decoded.
            builder.appendQueryParameter(PARAM_QUICK_ADD_URL, url);
            return builder.build();
        }

        /**
         * Provides a global URI for retrieving a favicon without a specific
         * subscription.
         * 
         * @return The favicon URI for the indicated URL.
         */
        public static Uri faviconUri(final String relativeUrl) {
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_FAVICONS);
            // The relative URL is encoded into a single path segment; any slashes in it are
            // escaped, not treated as separators.
            builder.appendPath(relativeUrl);
            return builder.build();
        }

        /**
         * Returns null when the URI carries no tag ID.
         */
        public static String getTagId(final Uri uri) {
            if (uri == null) throw new NullPointerException("URI is null");
            return uri.getQueryParameter(PARAM_TAG_ID);
        }

        public static boolean isUntagged(final Uri uri) {
            if (uri == null) throw new NullPointerException("URI is null");
            return "0".equals(uri.getQueryParameter(PARAM_TAG_COUNT));
        }

        public static String getQuickAddUrl(final Uri uri) {
            if (uri == null) throw new NullPointerException("URI is null");
            return uri.getQueryParameter(PARAM_QUICK_ADD_URL);
        }

        public static String getQuery(final Uri uri) {
            return uri.getQueryParameter(PARAM_QUERY);
        }

        /**
         * Prevent instantiation.
         */
        protected Subscriptions() {
        }
    }

    /**
     * Columns for streams which can be used for recommendations.
     */
    public static class Recommendations implements BaseColumns, RecommendationColumns, SyncColumns {
        /**
         * The MIME-type of the recommendation directory.
         */
        public final static String CONTENT_TYPE = contentType("recommendation");

        /**
         * The MIME-type of a single recommendation.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("recommendation");

        /**
         * URI for accessing recommendations for the account.
         * 
         * @param account The account for which to retrieve recommendations.
         * @return A URI for querying the recommendations for the account.
         */
        public static Uri contentUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_RECOMMENDATIONS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Constructs a URI which can be used to access the indicated
         * recommendation.
         * 
         * @param account The account for which to retrieve the recommendation.
         * @param streamId The ID of the recommendation to access.
         * @return The recommendation URI.
         */
        public static Uri itemUri(final Account account, final String streamId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (streamId == null) throw new NullPointerException("Stream ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_RECOMMENDATIONS);
            builder.appendPath(streamId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        // Prevent instantiation
        protected Recommendations() {
        }
    }

    /**
     * Columns for tags, including subscription counts.
     */
    public static class Tags
            implements BaseColumns, StreamsSortKeys, SyncColumns, TagsColumns, UnreadCountsColumns {
        /**
         * Generic tag accessor.
         */
        public final static String CONTENT_TYPE = contentType("tag");

        /**
         * Single-tag accessor.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("tag");

        /**
         * Returns a URI for accessing all tags of the indicated account.
         */
        public static Uri contentUri(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_TAGS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Returns a URI whose results will include subscription rows.
         */
        public static Uri withSubscriptions(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_TAGS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // Boolean.toString produces the lowercase text that withSubscriptions(Uri) compares
            // against.
            builder.appendQueryParameter(PARAM_HAS_SUBSCRIPTIONS, Boolean.toString(true));
            return builder.build();
        }

        /**
         * Returns a URI whose results will exclude subscription rows.
         */
        public static Uri withoutSubscriptions(final Account account) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_TAGS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            builder.appendQueryParameter(PARAM_HAS_SUBSCRIPTIONS, Boolean.toString(false));
            return builder.build();
        }

        /**
         * Returns an accessor for the indicated tag.
         * 
         * @param account The account for which to access the tag.
         * @param tagId The ID of the tag to access.
         * @return The accessor for the indicated tag.
         */
        public static Uri itemUri(final Account account, final String tagId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (tagId == null) throw new NullPointerException("Tag ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_TAGS);
            builder.appendPath(tagId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Retrieves all of the tags for which the given subscription is a
         * member.
         */
        public static Uri forSubscription(final Account account, final String subscriptionId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (subscriptionId == null) throw new NullPointerException("Subscription ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_TAGS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // The subscription is passed as the stream ID parameter, and getSubscriptionId reads
            // it back from the same key.
            builder.appendQueryParameter(PARAM_STREAM_ID, subscriptionId);
            return builder.build();
        }

        /**
         * Retrieves information about tags associated with a particular item.
         */
        public static Uri forItem(final Account account, final long itemId) {
            if (account == null) throw new NullPointerException("Account is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_TAGS);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            // The item ID is written as decimal text, which getItemId parses back.
            builder.appendQueryParameter(PARAM_ITEM_ID, String.valueOf(itemId));
            return builder.build();
        }

        /**
         * Renames a tag. Performs the operation on the current thread.
         * 
         * @return {@code true} if the tag was successfully renamed.
         * @see AsyncQueryHandler#startUpdate
         */
        public static boolean rename(
                final ContentResolver resolver, final Account account,
                final String tagId, final String name) {
            final Uri uri = itemUri(account, tagId);
            final ContentValues values = new ContentValues();
            values.put(LABEL, name);
            // This runs on the calling thread. Success means at least one row was updated.
            return resolver.update(uri, values, null, null) != 0;
        }

        /**
         * Renames a tag asynchronously.
         * 
         * @param queryHandler The query handler to use for updating the data.
         * @param token Token to use for the update.
         * @param cookie Cookie to use for the update.
         * @param account The account to which the tag belongs.
         * @param tagId The ID of the tag to rename.
         * @param name The new label of the tag.
         */
        public static void rename(
                final AsyncQueryHandler queryHandler, final int token, final Object cookie,
                final Account account, final String tagId, final String name) {
            final Uri uri = itemUri(account, tagId);
            final ContentValues values = new ContentValues();
            values.put(LABEL, name);
            // The result is reported through the handler under token and cookie, so nothing is
            // returned here.
            queryHandler.startUpdate(token, cookie, uri, values, null, null);
        }

        /**
         * Returns the subscription ID associated with the indicated accessor.
         * 
         * @param uri The accessor to test.
         * @return The subscription ID associated with the accessor.
         * @see #forSubscription
         */
        public static String getSubscriptionId(final Uri uri) {
            return uri.getQueryParameter(PARAM_STREAM_ID);
        }

        /**
         * Returns the item ID associated with the indicated accessor.
         * 
         * @param uri The accessor to test.
         * @return The ID of the item associated with this accessor.
         * @see #forItem
         */
        public static Long getItemId(final Uri uri) {
            final String itemId = uri.getQueryParameter(PARAM_ITEM_ID);
            // Unlike Links.getItemId, a non-numeric value throws NumberFormatException here
            // instead of returning null. A missing value gives null.
            return itemId != null ? Long.valueOf(itemId) : null;
        }

        /**
         * Determines whether a cursor fetched from <var>uri</var> will contain
         * subscription rows.
         */
        public static boolean withSubscriptions(final Uri uri) {
            // This is an exact lowercase match: "TRUE" or a missing parameter both give false. A
            // URI without the parameter is therefore neither "with" nor "without" subscriptions.
            return "true".equals(uri.getQueryParameter(PARAM_HAS_SUBSCRIPTIONS));
        }

        /**
         * Determines whether a cursor fetched from <var>uri</var> will exclude
         * subscription rows.
         */
        public static boolean withoutSubscriptions(final Uri uri) {
            // Matches only the lowercase "false" written by withoutSubscriptions(Account).
            return "false".equals(uri.getQueryParameter(PARAM_HAS_SUBSCRIPTIONS));
        }

        /**
         * Prevent users from instantiating Tags since this is a utility class.
         */
        protected Tags() {
        }
    }

    /**
     * Columns relating to a particular stream.
     */
    public static class StreamDetails implements BaseColumns, StreamDetailsColumns, SyncColumns {
        /**
         * Single stream detail.
         */
        public final static String CONTENT_ITEM_TYPE = contentItemType("stream-details");

        /**
         * Returns the URI for a particular stream
         * 
         * @param account The account for which the detail will be queried.
         * @param streamId The stream ID for which detail should be retrieved.
         * @return The stream-detail URI for the given stream.
         */
        public static Uri itemUri(final Account account, final String streamId) {
            if (account == null) throw new NullPointerException("Account is null");
            if (streamId == null) throw new NullPointerException("Stream ID is null");
            final Uri.Builder builder = AUTHORITY_URI.buildUpon();
            builder.appendPath(PATH_STREAM_DETAILS);
            builder.appendPath(streamId);
            builder.appendQueryParameter(PARAM_ACCOUNT_NAME, account.name);
            return builder.build();
        }

        /**
         * Prevent instantiation.
         */
        protected StreamDetails() {
        }
    }

    /**
     * Various intent identifiers for Reader.
     */
    public static class Intents {

        /**
         * Broadcast intent sent when the provider database changes.
         */
        public static final String ACTION_CONTENT_CHANGED =
                "com.google.reader.intent.action.CONTENT_CHANGED";

        /**
         * Intent to launch when viewing the content of an item.
         */
        public static final String ACTION_VIEW_ITEM =
                "com.google.reader.intent.action.VIEW_ITEM";

        /**
         * Standard intent for performing a tagging operation.
         */
        public static final String ACTION_TAG =
                "org.openintents.action.TAG";

        /** Stream ID extra. */
        public static final String EXTRA_STREAM_ID = "stream_id";

        /** Item ID extra. */
        public static final String EXTRA_ITEM_ID = "item_id";

        /**
         * Include this extra in {@link #ACTION_VIEW_ITEM} intent if viewing as
         * part of a folder.
         */
        public static final String EXTRA_FOLDER = "folder";

        /**
         * Prevent instanitation.
         */
        protected Intents() {
        }
    }
}

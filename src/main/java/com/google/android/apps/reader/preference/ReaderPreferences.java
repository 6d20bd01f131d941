/*
 * Holds the preference key names and returns per-account SharedPreferences backed by the reader
 * content provider, with one cached instance per preferences URI. Several boolean settings are not
 * stored as separate keys but inside a single JSON string under "lhn-prefs". That string is an
 * object of section objects, and each section maps a short property name to the string "true" or
 * "false". Getters parse the string through a weak cache keyed by the raw JSON text and fall back
 * to a caller-supplied default. Setters parse a fresh copy, change one property and commit the
 * whole string back.
 */
package com.google.android.apps.reader.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the reader preference keys and helper functions.
 */
public final class ReaderPreferences {

    private static final String TAG = "ReaderPreferences";

    /**
     * Key names for the account's SharedPreferences returned by get(). Their values are read and
     * written by other code with whatever type it chooses.
     */
    public static final String DESIGN = "design";

    /**
     * Whether or not the scroll help tip should be displayed.
     */
    public static final String SHOW_SCROLL_HELP = "show-scroll-help";

    public static final String CUSTOM_ITEM_LINKS = "custom-item-links";

    public static final String MOBILE_LINKS_SAME_WINDOW = "mobile-links-same-window";

    public static final String BROADCAST_FRIENDS_OPT_OUT = "broadcast-friends-opt-out";

    public static final String BROADCAST_FRIENDS_INTERRUPTION_MINIMIZED =
            "broadcast-friends-interruption-minimized";

    public static final String BLOGGER_FOLLOWING_OPT_OUT = "blogger-following-opt-out";

    public static final String COMMENTED_ITEMS_ONLY = "commented-items-only";

    public static final String CUSTOM_FAVICONS_ENABLED = "custom-favicons-enabled";

    public static final String SCROLL_TRACKING_ENABLED = "scroll-tracking-enabled";

    public static final String START_PAGE = "start-page";

    public static final String CONFIRM_MARK_AS_READ = "confirm-mark-as-read";

    public static final String SHUFFLE_TOKEN = "shuffle-token";

    public static final String USE_PUBLIC_USERNAME = "use-public-username";

    public static final String DISPLAY_LANG = "display-lang";


    public static final String EXPLORE_PROMO_DISMISSED = "explore-promo-dismissed";

    public static final String QUEUE_SORTING = "queue-sorting";

    public static final String SIGNUP_SOURCE = "signup-source";

    public static final String SHOW_BLOGGER_FOLLOWING_INTRO = "show-blogger-following-intro";

    public static final String READ_ITEMS_VISIBLE = "read-items-visible";

    public static final String SHOW_ALL_TREE_ITEMS = "show-all-tree-items";
    public static final String TREE_ALPHA_SORT = "tree-alpha-sort";

    public static final String SHOW_MINIMIZED_NAVIGATION = "show-minimized-navigation";

    public static final String MOBILESCROLL_NUM_ENTRIES = "mobilescroll-num-entries";

    public static final String MOBILE_NUM_ENTRIES = "mobile-num-entries";

    public static final String IS_CARD_VIEW = "is-card-view";

    public static final String SHOW_FIRST_LIKE_BUBBLE ="show-first-like-bubble";

    public static final String SHOW_FIRST_SHARE_BUBBLE = "show-first-share-bubble";

    public static final String SHOW_SEARCH_CLARIFICATION = "show-search-clarification";

    public static final String LAST_ALLCOMMENTS_VIEW = "last-allcomments-view";

    public static final String SHOW_POPTART_STREAM_INTERRUPTION = "show-poptart-stream-interruption";

    public static final String USE_POPTART_STREAM_AS_WELCOME_PAGE =
            "use-poptart-stream-as-welcome-page";

    public static final String SHOW_FALLBACK_POPTART_STREAM = "show-fallback-poptart-stream";

    public static final String FRIENDS_V3 = "friends-v3";

    public static final String FRIENDS_V3_UPSELL = "friends-v3-upsell";

    public static final String SHOW_FRIENDS_FEEDS_PROMO = "show-friends-feeds-promo";

    public static final String SHOW_OLDEST_INTERRUPT = "show-oldest-interrupt";

    public static final String SHOW_EXPLORE_WELCOME_PAGE = "show-explore-welcome-page";

    public static final String SHOW_SCOUR_HELP_GO_OFF = "show-scour-help-go-off";
    public static final String SHOW_SCOUR_HELP_GO_ON = "show-scour-help-go-on";

    public static final String SHOW_NON_FRIEND_LIKES = "show-non-friend-likes";
    public static final String IS_IN_SCOUR_MODE = "is-in-scour-mode";

    /** JSON object holding the LHN section preferences. */
    public static final String LHN_PREFS = "lhn-prefs";

    /** An LHN section for preferences about subscriptions. */
    static final String SECTION_SUBSCRIPTIONS = "subscriptions";

    /** An LHN section for preferences about recommendations. */
    static final String SECTION_RECOMMENDATIONS = "recommendations";

    /** An LHN section for preferences about friends. */
    static final String SECTION_FRIENDS = "friends";

    /** An LHN section for preferences about selectors. */
    static final String SECTION_SELECTORS = "selectors";

    /** An LHN section for preferences about the "add" prompt. */
    static final String SECTION_ADD = "add";

    /**
     * The LHN property controlling whether unread counts are shown or not.
     */
    static final String PROPERTY_SHOW_UNREAD_COUNTS = "suc";
    /**
     * These defaults match the literal defaults that the public getters below pass to getLhnPref.
     */
    static final boolean PROPERTY_SHOW_UNREAD_COUNTS_DEFAULT = true;

    /**
     * The LHN property controlling whether all subscriptions are shown or only the
     * ones with unread items.
     */
    static final String PROPERTY_SHOW_ALL_SUBSCRIPTIONS = "sas";
    static final boolean PROPERTY_SHOW_ALL_SUBSCRIPTIONS_DEFAULT = true;

    /**
     * The LHN property controlling whether all friends are shown or only the ones with unread
     * items.
     */
    static final String PROPERTY_SHOW_ALL_FRIENDS = "saf";
    static final boolean PROPERTY_SHOW_ALL_FRIENDS_DEFAULT = true;

    /**
     * The LHN property controlling whether a section is minimized or not.
     */
    static final String PROPERTY_IS_MINIMIZED = "ism";
    static final boolean PROPERTY_IS_MINIMIZED_DEFAULT = false;

    /**
     * The LHN property controlling whether subscriptions are sorted alphabetically or not.
     */
    static final String PROPERTY_SORT_SUBSCRIPTIONS_ALPHA = "ssa";
    static final boolean PROPERTY_SORT_SUBSCRIPTIONS_ALPHA_DEFAULT = true;

    /**
     * The LHN property controlling whether friends are sorted alphabetically or not.
     */
    static final String PROPERTY_SORT_FRIENDS_ALPHA = "sfa";
    static final boolean PROPERTY_SORT_FRIENDS_ALPHA_DEFAULT = false;

    /**
     * Cache of parsed JSON keyed by the exact JSON text. A weak map drops an entry once nothing
     * else strongly holds its key string. Cached objects are shared by all readers, so they are
     * never modified; setLhnPref parses its own copy instead.
     */
    private static WeakHashMap<String, JSONObject> sObjectCache = newWeakMap();

    /**
     * One ProviderPreferences per preferences URI, never evicted. It is guarded by synchronizing
     * on the map itself, so concurrent callers for the same account get the same instance.
     */
    private static final Map<Uri, SharedPreferences> sPreferences = newMap();

    private static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    private static <K, V> WeakHashMap<K, V> newWeakMap() {
        return new WeakHashMap<K, V>();
    }

    /**
     * The URI is derived from the account, and the instance is created on first request. Creation
     * uses the application context's ContentResolver, so the long-lived cached object holds no
     * reference to the caller's context, such as an activity.
     */
    public static SharedPreferences get(Context context, Account account) {
        synchronized (sPreferences) {
            Uri uri = ReaderContract.Preferences.contentUri(account);
            SharedPreferences preferences = sPreferences.get(uri);

            if (preferences == null) {
                ContentResolver cr = context.getApplicationContext().getContentResolver();
                preferences = new ProviderPreferences(cr, uri);
                sPreferences.put(uri, preferences);
            }

            return preferences;
        }
    }

    public static boolean getReadItemsVisible(Context context, Account account) {
        return get(context, account).getBoolean(READ_ITEMS_VISIBLE, true);
    }

    public static boolean getReadItemsVisible(SharedPreferences prefs) {
        return prefs.getBoolean(READ_ITEMS_VISIBLE, true);
    }

    /**
     * Returns true for the starred, my-stuff and notes streams regardless of any stored
     * preference.
     */
    public static boolean getReadItemsVisibleOverride(String currentStream) {
        return ReaderStream.isStarred(currentStream) ||
                ReaderStream.isMyStuff(currentStream) || ReaderStream.isNotes(currentStream);
    }


    /**
     * Reads one boolean from a section of the "lhn-prefs" JSON. For example, with
     * {"friends":{"sfa":"true"}}, section "friends" and property "sfa" give "true", which yields
     * true. A missing section, a missing property or unparsable JSON yields defaultValue.
     * Boolean.parseBoolean is true only for "true", ignoring case, so any other stored string
     * yields false rather than the default.
     */
    private static boolean getLhnPref(
            SharedPreferences prefs, String section, String property, boolean defaultValue) {
        // A missing preference reads as an empty object, so every property falls through to its
        // default.
        String string = prefs.getString("lhn-prefs", "{}");
        try {
            // The result may be a shared cached object, so it is only read here.
            JSONObject object = parse(string);
            if (object.has(section)) {
                object = object.getJSONObject(section);
                if (object.has(property)) {
                    string = object.getString(property);
                    return Boolean.parseBoolean(string);
                }
            }
        } catch (JSONException e) {
            // The raw text is appended to the log message so the unparsable value can be seen.
            Log.e(TAG, "Read lhn-prefs failed" + string, e);
        }
        return defaultValue;
    }

    /**
     * Returns the same JSONObject instance for equal input strings while the cache entry survives.
     * A parse failure throws before anything is cached.
     */
    private static JSONObject parse(String value) throws JSONException {
        synchronized (sObjectCache) {
            JSONObject object = sObjectCache.get(value);
            if (object == null) {
                object = new JSONObject(value);
                sObjectCache.put(value, object);
            }
            return object;
        }
    }

    /**
     * Read-modify-write of one property. For example, "{}" with section "subscriptions", property
     * "sas" and false becomes {"subscriptions":{"sas":"false"}}. Other sections and properties in
     * the stored object are kept. Returns false if building the JSON or committing fails.
     */
    private static boolean setLhnPref(
            SharedPreferences prefs, String section, String property, boolean value) {
        String string = prefs.getString("lhn-prefs", "{}");
        JSONObject object;
        try {
            // A fresh parse, not parse(), so the shared cached objects are never mutated.
            object = new JSONObject(string);
        } catch (JSONException e) {
            Log.e(TAG, "Read lhn-prefs failed" + string, e);
            // Unparsable stored text is replaced by an empty object, so the commit below discards
            // every earlier section.
            object = new JSONObject();
        }
        // optJSONObject returns null when the section is absent or not an object, and in both
        // cases a new empty section is put under that name.
        JSONObject sectionObject = object.optJSONObject(section);
        if (sectionObject == null) {
            sectionObject = new JSONObject();
            try {
                object.put(section, sectionObject);
            } catch (JSONException e) {
                Log.e(TAG, "Create section failed", e);
                return false;
            }
        }
        try {
            // Stored as a string, not a JSON boolean, because getLhnPref reads it with getString
            // and parseBoolean.
            sectionObject.put(property, Boolean.toString(value));
        } catch (JSONException e) {
            Log.e(TAG, "Set property failed", e);
            return false;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lhn-prefs", object.toString());
        // The whole JSON string replaces the old value, and the next getLhnPref call parses it
        // under its new text as a fresh cache key. The result is whatever commit reports.
        return edit.commit();
    }

    /**
     * Subscription-section getters default to true both for showing all subscriptions and for
     * showing unread counts.
     */
    public static boolean getShowAllSubscriptions(SharedPreferences prefs) {
        return getLhnPref(prefs, SECTION_SUBSCRIPTIONS, PROPERTY_SHOW_ALL_SUBSCRIPTIONS, true);
    }

    public static boolean getShowSubscriptionUnreadCounts(SharedPreferences prefs) {
        return getLhnPref(prefs, SECTION_SUBSCRIPTIONS, PROPERTY_SHOW_UNREAD_COUNTS, true);
    }

    /**
     * Friends and subscriptions share the property name "suc", kept apart only by their section.
     */
    public static boolean getShowFriendUnreadCounts(SharedPreferences prefs) {
        return getLhnPref(prefs, SECTION_FRIENDS, PROPERTY_SHOW_UNREAD_COUNTS, true);
    }

    public static boolean getShowAllFriends(SharedPreferences prefs) {
        return getLhnPref(prefs, SECTION_FRIENDS, PROPERTY_SHOW_ALL_FRIENDS, true);
    }

    /**
     * Alphabetical sorting defaults to true for subscriptions but false for friends.
     */
    public static boolean getSortSubscriptionsAlpha(SharedPreferences prefs) {
        return getLhnPref(prefs, SECTION_SUBSCRIPTIONS, PROPERTY_SORT_SUBSCRIPTIONS_ALPHA, true);
    }

    public static boolean getSortFriendsAlpha(SharedPreferences prefs) {
        return getLhnPref(prefs, SECTION_FRIENDS, PROPERTY_SORT_FRIENDS_ALPHA, false);
    }

    /**
     * Each setter writes the same section and property that its matching getter reads, and returns
     * setLhnPref's result.
     */
    public static boolean setShowAllSubscriptions(SharedPreferences prefs, boolean value) {
        return setLhnPref(prefs, SECTION_SUBSCRIPTIONS, PROPERTY_SHOW_ALL_SUBSCRIPTIONS, value);
    }

    public static boolean setShowSubscriptionUnreadCounts(SharedPreferences prefs, boolean value) {
        return setLhnPref(prefs, SECTION_SUBSCRIPTIONS, PROPERTY_SHOW_UNREAD_COUNTS, value);
    }

    public static boolean setShowFriendUnreadCounts(SharedPreferences prefs, boolean value) {
        return setLhnPref(prefs, SECTION_FRIENDS, PROPERTY_SHOW_UNREAD_COUNTS, value);
    }

    public static boolean setShowAllFriends(SharedPreferences prefs, boolean value) {
        return setLhnPref(prefs, SECTION_FRIENDS, PROPERTY_SHOW_ALL_FRIENDS, value);
    }

    public static boolean setSortSubscriptionsAlpha(SharedPreferences prefs, boolean value) {
        return setLhnPref(prefs, SECTION_SUBSCRIPTIONS, PROPERTY_SORT_SUBSCRIPTIONS_ALPHA, value);
    }

    public static boolean setSortFriendsAlpha(SharedPreferences prefs, boolean value) {
        return setLhnPref(prefs, SECTION_FRIENDS, PROPERTY_SORT_FRIENDS_ALPHA, value);
    }

    /**
     * Shorthand for get(context, account).edit(), so edits go to the same cached provider-backed
     * preferences for that account.
     */
    public static SharedPreferences.Editor edit(Context context, Account account) {
        return get(context, account).edit();
    }
}

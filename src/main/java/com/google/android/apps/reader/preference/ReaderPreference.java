/*
 * Defines each reader preference as an enum constant that knows its storage key and default, and
 * reads or writes it in a SharedPreferences store obtained per account through
 * getSharedPreferences, which hands out one cached ProviderPreferences per account content Uri.
 * Most constants are flat keys read with the matching getter. The constants built with a parent
 * instead keep a boolean as a string inside a JSON object stored under the parent's key, grouped
 * by section and property. Reads of those go through a shared cache of parsed JSON objects, while
 * writes rewrite and commit the whole parent value.
 */
package com.google.android.apps.reader.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keys and default values for all preferences used by the reader app.
 */
public enum ReaderPreference {
    /**
     * Flat preferences: the type of the second argument selects the constructor and so which
     * default field is filled; constants given only a key default to null, 0 or false.
     */
    QUEUE_SORTING("queue-sorting", "date"),
    READ_ITEMS_VISIBLE("read-items-visible", true),
    DESIGN("design", "not-set"),
    SHOW_ALL_TREE_ITEMS("show-all-tree-items", true),
    IS_CARD_VIEW("is-card-view", true),
    SHARED_DESIGN("shared-design"),
    SHOW_MINIMIZED_NAVIGATION("show-minimized-navigation", false),
    SHOW_OLDEST_INTERRUPT("show-oldest-interrupt", true),
    SHOW_SCROLL_HELP("show-scroll-help", true),
    SCROLL_TRACKING_ENABLED("scroll-tracking-enabled", true),
    SHUFFLE_TOKEN("shuffle-token"),
    START_PAGE("start-page", "home"),
    DISPLAY_LANGUAGE("display-lang", ""),
    SUBSCRIPTION_FAVICONS_ENABLED("custom-favicons-enabled", false),
    BLOGGER_FOLLOWING_OPT_OUT("blogger-following-opt-out", false),
    SHOW_BLOGGER_FOLLOWING_INTRO("show-blogger-following-intro", true),
    SHOW_SEARCH_CLARIFICATION("show-search-clarification", true),
    FRIENDS_V3("friends-v3", false),
    FRIENDS_V3_UPSELL("friends-v3-upsell", false),
    SHOW_FRIENDS_FEEDS_PROMO("show-friends-feeds-promo", true),
    SHOW_FIRST_SHARE_BUBBLE("show-first-share-bubble", true),
    LAST_ALLCOMMENTS_VIEW("last-allcomments-view"),
    COMMENTED_ITEMS_ONLY("commented-items-only", true),
    MOBILE_START_PAGE("mobile-start-page"),
    MOBILE_NUM_ENTRIES("mobile-num-entries", 9),
    MOBILE_USE_TRANSCODER("mobile-use-transcoder"),
    MOBILE_LINKS_SAME_WINDOW("mobile-links-same-window", false),
    CONFIRM_MARK_AS_READ("confirm-mark-as-read", true),
    TREE_FORCE_ALPHA_SORT("tree-alpha-sort", false),
    
    /**
     * A map of itemId -> link url, stored as a JSON object.
     */
    CUSTOM_ITEM_LINKS("custom-item-links", new JSONObject()),

    /**
     * Left hand navigation prefs
     */
    LHN_PREFS("lhn-prefs", new JSONObject()), // root preference
    /**
     * Nested booleans kept inside the lhn-prefs JSON, e.g. FRIENDS_IS_MINIMIZED is property ism of
     * section friends; they have no key of their own, so key() returns null for them.
     */
    FRIENDS_IS_MINIMIZED(LHN_PREFS, "friends", "ism", false),
    SHOW_FRIENDS_UNREAD_COUNTS(LHN_PREFS, "friends", "suc", true),
    SHOW_ALL_FRIENDS(LHN_PREFS, "friends", "saf", true),
    SORT_FRIENDS_ALPHA(LHN_PREFS, "friends", "sfa", false),
    RECOMMENDATIONS_IS_MINIMIZED(LHN_PREFS, "recommendations", "ism", false),
    SELECTORS_IS_MINIMIZED(LHN_PREFS, "selectors", "ism", false),
    SHOW_SELECTORS_UNREAD_COUNTS(LHN_PREFS, "selectors", "suc", true),
    SUBSCRIPTIONS_IS_MINIMIZED(LHN_PREFS, "subscriptions", "ism", false),
    SHOW_SUBSCRIPTIONS_UNREAD_COUNTS(LHN_PREFS, "subscriptions", "suc", true),
    /**
     * These two take their default from another preference: while unset, SHOW_ALL_SUBSCRIPTIONS
     * reads as the current value of SHOW_ALL_TREE_ITEMS, which is true unless that key has been
     * stored.
     */
    SHOW_ALL_SUBSCRIPTIONS(LHN_PREFS, "subscriptions", "sas", SHOW_ALL_TREE_ITEMS),
    SORT_SUBSCRIPTIONS_ALPHA(LHN_PREFS, "subscriptions", "ssa", TREE_FORCE_ALPHA_SORT),

    /**
     * How this account was first set up
     */
    SIGNUP_SOURCE("signup-source"),

    /**
     * +1 prefs
     */
    SHOW_FIRST_LIKE_BUBBLE("show-first-like-bubble", true),
    SHOW_NON_FRIEND_LIKES("show-non-friend-likes", true),
    USE_PUBLIC_USERNAME("use-public-username", true),

    /**
     * Mobile Scrolling prefs
     */
    MOBILESCROLL_NUM_ENTRIES("mobilescroll-num-entries", 15),

    /**
     * Broadcast/following friends interruption prefs
     */
    BROADCAST_FRIENDS_INTERRUPTION_MINIMIZED("broadcast-friends-interruption-minimized", false),
    FOLLOWING_FRIEND_INTERRUPTION_MINIMIZED("following-friend-interruption-minimized"),
    
    /**
     * Poptart stream prefs
     */
    SHOW_POPTART_STREAM_INTERRUPTION("show-poptart-stream-interruption", true),
    USE_POPTART_STREAM_AS_WELCOME_PAGE("use-poptart-stream-as-welcome-page", false),
    SHOW_FALLBACK_POPTART_STREAM("show-fallback-poptart-stream", true),
    
    /**
     * Whether or not to show the explore welcome page.
     */
    SHOW_READER_EXPLORE_WELCOME_PAGE("show-explore-welcome-page", true),
    
    BROADCAST_FRIENDS_OPT_OUT("broadcast-friends-opt-out", false),
    ;

    private static final String TAG = "PrefKey";

    /**
     * For looking up Preferences instances for a given Account. Used by
     * getSharedPreferences() to ensure only one instance is created per Account.
     */
    private static final Map<Uri, SharedPreferences> sPreferences = newMap();

    /**
     * For caching JSONObjects parsed from previously read preferences.
     */
    private static WeakHashMap<String, JSONObject> sObjectCache = newWeakMap();

    /**
     * The key as which this preference is stored in the preference store.
     * NOTE: This is not the key for the JSON hierarchy top-level group,
     * if this preference is part of a hierarchy.
     */
    private final String mKey;

    /**
     * Only the default field matching the constructor is meaningful for a given constant; the
     * others stay null, 0 or false.
     */
    private final String mDefaultValueString;
    private final int mDefaultValueInt;
    private final boolean mDefaultValueBoolean;
    private final ReaderPreference mDefaultValuePreference;

    /**
     * Set only for nested constants: section names the JSON group inside the parent's value and
     * property the entry within it; mKey is null whenever these are set.
     */
    private final ReaderPreference mParent;
    private final String mSection;
    private final String mProperty;

    private ReaderPreference(String key, boolean defaultValue) {
        mKey = key;
        mParent = null;
        mSection = null;
        mProperty = null;
        mDefaultValueString = null;
        mDefaultValueInt = 0;
        mDefaultValueBoolean = defaultValue;
        mDefaultValuePreference = null;
    }

    private ReaderPreference(String key, int defaultValue) {
        mKey = key;
        mParent = null;
        mSection = null;
        mProperty = null;
        mDefaultValueString = null;
        mDefaultValueInt = defaultValue;
        mDefaultValueBoolean = false;
        mDefaultValuePreference = null;
    }

    private ReaderPreference(String key, JSONObject defaultValue) {
        mKey = key;
        mParent = null;
        mSection = null;
        mProperty = null;
        // Stored as JSON text, so LHN_PREFS and CUSTOM_ITEM_LINKS read back through getString as
        // "{}" before anything is written, which parses to an empty object.
        mDefaultValueString = defaultValue.toString();
        mDefaultValueInt = 0;
        mDefaultValueBoolean = false;
        mDefaultValuePreference = null;
    }

    private ReaderPreference(String key, String defaultValue) {
        mKey = key;
        mParent = null;
        mSection = null;
        mProperty = null;
        mDefaultValueString = defaultValue;
        mDefaultValueInt = 0;
        mDefaultValueBoolean = false;
        mDefaultValuePreference = null;
    }

    private ReaderPreference(String key) {
        mKey = key;
        mParent = null;
        mSection = null;
        mProperty = null;
        mDefaultValueString = null;
        mDefaultValueInt = 0;
        mDefaultValueBoolean = false;
        mDefaultValuePreference = null;
    }

    private ReaderPreference(ReaderPreference parent, String section, String property,
            boolean defaultValue) {
        mKey = null;
        mParent = parent;
        mSection = section;
        mProperty = property;
        mDefaultValueString = null;
        mDefaultValueInt = 0;
        mDefaultValueBoolean = defaultValue;
        mDefaultValuePreference = null;
    }

    private ReaderPreference(ReaderPreference parent, String section, String property,
            ReaderPreference defaultValuePreference) {
        mKey = null;
        mParent = parent;
        mSection = section;
        mProperty = property;
        mDefaultValueString = null;
        mDefaultValueInt = 0;
        mDefaultValueBoolean = false;
        mDefaultValuePreference = defaultValuePreference;
    }

    /**
     * Resolves a delegated default at read time, so it follows whatever the other preference
     * currently holds in the same store rather than that preference's declared default.
     */
    private boolean getDefaultBoolean(SharedPreferences prefs) {
        return (mDefaultValuePreference != null) ? mDefaultValuePreference.getBoolean(prefs)
                : mDefaultValueBoolean;
    }

    private boolean hasParent() {
        return mParent != null;
    }

    /**
     * Walks parent value, then section object, then property string, and parses it with
     * Boolean.parseBoolean, so only a case-insensitive "true" gives true. A missing section or
     * property, a section that isn't an object, or unparsable parent text all end in the default.
     */
    private boolean readBooleanFromParent(SharedPreferences prefs) {
        String encoded = mParent.getString(prefs);

        try {
            // Goes through the shared cache, so the returned object may be seen by other callers
            // and is only read here.
            JSONObject json = parse(encoded);
            if (json.has(mSection)) {
                JSONObject group = json.getJSONObject(mSection);
                if (group.has(mProperty)) {
                    String val = group.getString(mProperty);
                    return Boolean.parseBoolean(val);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Read " + mParent.key() + " failed" + encoded, e);
            // fall through
        }
        return getDefaultBoolean(prefs);
    }

    /**
     * Rewrites the whole parent value: the stored text is parsed, the section created if absent,
     * the property set, and the serialized object committed under the parent key. Example:
     * SORT_FRIENDS_ALPHA set to true on "{}" stores {"friends":{"sfa":"true"}} under lhn-prefs.
     */
    private boolean writeBooleanToParent(SharedPreferences prefs, boolean val) {
        String encoded = mParent.getString(prefs);
        JSONObject json;
        try {
            // Parsed fresh instead of through parse(), so the edits below never change an object
            // the cache holds for the old text. Unparsable text is replaced by an empty object,
            // dropping whatever was stored.
            json = new JSONObject(encoded);
        } catch (JSONException e) {
            Log.e(TAG, "Read " + LHN_PREFS + " failed" + encoded, e);
            json = new JSONObject();
        }
        // optJSONObject gives null both when the section is absent and when it holds a non-object
        // value; either way a new empty section takes its place.
        JSONObject group = json.optJSONObject(mSection);
        if (group == null) {
            group = new JSONObject();
            try {
                json.put(mSection, group);
            } catch (JSONException e) {
                Log.e(TAG, "Create section failed", e);
                return false;
            }
        }
        try {
            // Stored as the string "true" or "false", matching what readBooleanFromParent parses.
            group.put(mProperty, Boolean.toString(val));
        } catch (JSONException e) {
            Log.e(TAG, "Set property failed", e);
            return false;
        }
        return mParent.putString(prefs, json.toString());
    }

    /**
     * Returns the boolean value of this preference.
     */
    public boolean getBoolean(SharedPreferences prefs) {
        // Nested constants ignore mKey and read from the parent JSON; flat ones query the store
        // directly with the declared boolean default.
        return hasParent() ? readBooleanFromParent(prefs) : prefs.getBoolean(mKey,
                mDefaultValueBoolean);
    }

    /**
     * Returns the boolean value of this preference for the account.
     */
    public boolean getBoolean(Context context, Account account) {
        SharedPreferences prefs = getSharedPreferences(context, account);
        return getBoolean(prefs);
    }

    /**
     * Sets the string value of this preference. Returns true on success.
     */
    public boolean putString(SharedPreferences prefs, String val) {
        // commit() writes synchronously and reports success; the write goes under mKey, which is
        // set only for flat constants such as the parent JSON holders.
        return prefs.edit()
            .putString(mKey, val)
            .commit();
    }

    /**
     * Sets the int value of this preference. Returns true on success.
     */
    public boolean putInt(SharedPreferences prefs, int val) {
        return prefs.edit()
            .putInt(mKey, val)
            .commit();
    }

    /**
     * Sets the boolean value of this preference. Returns true on success.
     */
    public boolean putBoolean(SharedPreferences prefs, boolean val) {
        // Mirrors getBoolean: nested constants rewrite the parent JSON, flat ones commit their own
        // key directly.
        return hasParent() ? writeBooleanToParent(prefs, val) : prefs.edit()
                .putBoolean(mKey, val)
                .commit();
    }

    /**
     * Sets the boolean value of this preference for the account.
     * Returns true on success.
     */
    public boolean putBoolean(Context context, Account account, boolean val) {
        SharedPreferences prefs = getSharedPreferences(context, account);
        return putBoolean(prefs, val);
    }

    public String getString(SharedPreferences prefs) {
        return prefs.getString(mKey, mDefaultValueString);
    }

    public int getInt(SharedPreferences prefs) {
        return prefs.getInt(mKey, mDefaultValueInt);
    }

    private static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    private static <K, V> WeakHashMap<K, V> newWeakMap() {
        return new WeakHashMap<K, V>();
    }

    /**
     * Returns the raw key string used to look up this preference in a
     * preference storage system.
     */
    public String key() {
        return mKey;
    }
    
    /**
     * Returns the default value of this preference, or false if the default is not a boolean.
     */
    public boolean getDefaultValueAsBoolean() {
        // Unlike getDefaultBoolean, this ignores stored values: a delegated default returns the
        // other constant's declared default, so SORT_SUBSCRIPTIONS_ALPHA gives false and
        // SHOW_ALL_SUBSCRIPTIONS gives true.
        return (mDefaultValuePreference != null) ? mDefaultValuePreference.mDefaultValueBoolean :
                mDefaultValueBoolean;
    }

    public boolean matches(String name) {
        return mKey.equals(name);
    }

    /**
     * Returns one ProviderPreferences per account content Uri, created on first request and kept
     * in sPreferences for the life of the process; the map lock makes concurrent first calls share
     * a single instance.
     */
    public static SharedPreferences getSharedPreferences(Context ctx, Account account) {
        synchronized (sPreferences) {
            Uri uri = ReaderContract.Preferences.contentUri(account);
            SharedPreferences prefs = sPreferences.get(uri);
            if (prefs == null) {
                // The resolver comes from the application context, so the statically cached
                // instance does not hold on to the caller's context.
                ContentResolver resolver = ctx.getApplicationContext().getContentResolver();
                prefs = new ProviderPreferences(resolver, uri);
                sPreferences.put(uri, prefs);
            }
            return prefs;
        }
    }

    /**
     * Caches parsed objects by their exact text; because the map is weak-keyed, an entry may
     * vanish once nothing else references that string, after which the next call parses again.
     * Callers share the returned object and must not modify it.
     */
    private static JSONObject parse(String json) throws JSONException {
        synchronized (sObjectCache) {
            JSONObject result = sObjectCache.get(json);
            if (result == null) {
                result = new JSONObject(json);
                sObjectCache.put(json, result);
            }
            return result;
        }
    }
}

/*
 * Part of the stand-in for the app's web service (see StandIn.java): the service's work, in
 * memory. The token of a request is its user. Feeds and their items are shared by all users;
 * each user keeps subscriptions, labels, item states, notes and preferences. Every answer is
 * computed from that state.
 */
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

final class Service {

    private static final String TAG = "Service";

    private static final Logger LOG = Logger.getLogger(TAG);

    private static final int MAX_UNREAD = 1000;

    /** Items a page of stream contents holds when the request names no count. */
    private static final int PAGE = 20;

    /** Results a page of directory search holds. */
    private static final int SEARCH_PAGE = 10;

    /** Items each stream of the overview shows. */
    private static final int OVERVIEW_ITEMS = 3;

    /** The parameters of a request: its query and form fields. */
    static final class Request {
        private final Map<String, List<String>> mParams;

        Request(Map<String, List<String>> params) {
            mParams = params;
        }

        String get(String name) {
            List<String> values = mParams.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = mParams.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int getInt(String name, int defaultValue) {
            String value = get(name);
            return value == null ? defaultValue : Integer.parseInt(value);
        }
    }

    /** A feed (or web feed) the service knows. */
    static final class Feed {
        final String mId;
        final String mUrl;
        String mTitle;
        String mHtmlUrl;
        String mDescription;
        long mCrawlUsec;
        final Map<Long, Item> mItems = new LinkedHashMap<Long, Item>();

        Feed(String id, String url) {
            mId = id;
            mUrl = url;
        }
    }

    /** An item of a feed, or a user's note. */
    static final class Item {
        long mId;
        String mStreamId;
        String mOriginTitle;
        String mOriginHtmlUrl;
        String mTitle;
        String mLink;
        String mAuthor;
        String mContent;
        boolean mSummary;
        long mPublished;
        long mUpdated;
        long mCrawlMsec;
        List<String[]> mEnclosures = new ArrayList<String[]>();
        /** The note's text and its writer, for notes. */
        String mAnnotation;
        String mAnnotator;

        String externalId() {
            return String.format("tag:localhost,2024:reader/item/%016x", mId);
        }
    }

    static final class Subscription {
        String mTitle;
        final String mSortId;
        final long mFirstItemMsec;
        final Set<String> mLabels = new TreeSet<String>();

        Subscription(String title, String sortId, long firstItemMsec) {
            mTitle = title;
            mSortId = sortId;
            mFirstItemMsec = firstItemMsec;
        }
    }

    static final class User {
        final String mToken;
        final String mId;
        final String mEmail;
        final long mSignupSec = System.currentTimeMillis() / 1000;
        final Map<String, Subscription> mSubscriptions = new LinkedHashMap<String, Subscription>();
        /** Tag ids (states and labels) with their sort ids. */
        final Map<String, String> mTags = new TreeMap<String, String>();
        /** The states and labels the user gave each item. */
        final Map<Long, Set<String>> mItemTags = new HashMap<Long, Set<String>>();
        /** When each item was last marked read or unread, in microseconds. */
        final Map<Long, Long> mReadUsec = new HashMap<Long, Long>();
        final Map<String, String> mPrefs = new TreeMap<String, String>();
        final Map<String, Map<String, String>> mStreamPrefs =
                new TreeMap<String, Map<String, String>>();
        /** The item ids still to come of each continued stream, by continuation. */
        final Map<String, List<Long>> mContinuations = new HashMap<String, List<Long>>();
        int mNextSortId;
        int mNextToken;

        User(String token, String id) {
            mToken = token;
            mId = id;
            mEmail = token.contains("@") ? token : token + "@example.com";
            mTags.put(state("starred"), sortId());
            mTags.put(state("broadcast"), sortId());
        }

        String state(String name) {
            return "user/" + mId + "/state/com.google/" + name;
        }

        String sortId() {
            return String.format("%08X", ++mNextSortId);
        }

        boolean has(Item item, String tag) {
            Set<String> tags = mItemTags.get(item.mId);
            return tags != null && tags.contains(tag);
        }

        /** Replaces the "-" of a <code>user/-/</code> id with the user's id. */
        String resolve(String streamId) {
            return streamId != null && streamId.startsWith("user/-/")
                    ? "user/" + mId + streamId.substring("user/-".length()) : streamId;
        }
    }

    /** A protobuf message being written, with the field numbers of the wire contract. */
    static final class Pb {
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
        private final CodedOutputStream mOut = CodedOutputStream.newInstance(mBytes);

        Pb str(int field, String value) throws IOException {
            if (value != null) {
                mOut.writeString(field, value);
            }
            return this;
        }

        Pb int32(int field, int value) throws IOException {
            mOut.writeInt32(field, value);
            return this;
        }

        Pb int64(int field, long value) throws IOException {
            mOut.writeInt64(field, value);
            return this;
        }

        Pb bool(int field, boolean value) throws IOException {
            mOut.writeBool(field, value);
            return this;
        }

        Pb msg(int field, Pb message) throws IOException {
            mOut.writeBytes(field, ByteString.copyFrom(message.bytes()));
            return this;
        }

        byte[] bytes() throws IOException {
            mOut.flush();
            return mBytes.toByteArray();
        }
    }

    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();

    /** The feeds the service knows, by stream id. */
    private final Map<String, Feed> mFeeds = new LinkedHashMap<String, Feed>();

    /** Every item (of feeds and notes), by numeric id. */
    private final Map<Long, Item> mItems = new HashMap<Long, Item>();

    private int mNextContinuation;

    /**
     * Answers one request: a status code (Integer), a protobuf message (byte[]), JSON
     * (JSONObject) or text (String).
     */
    synchronized Object handle(String token, String endpoint, Request r)
            throws IOException, JSONException {
        User u = mUsers.get(token);
        if (u == null) {
            u = new User(token, String.format("1%019d", mUsers.size() + 1));
            mUsers.put(token, u);
        }
        switch (endpoint) {
            case "token":
                return u.mId + "-" + (++u.mNextToken);
            case "user-info":
                return new Pb().str(1, u.mId).str(2, u.mEmail.substring(0, u.mEmail.indexOf('@')))
                        .str(3, u.mId).str(4, u.mEmail).bool(5, false).int64(6, u.mSignupSec)
                        .bytes();
            case "tag-list":
                return tagList(u);
            case "subscription-list":
                return subscriptionList(u);
            case "unread-count":
                return unreadCounts(u);
            case "stream-contents":
                return streamContents(u, r);
            case "stream-items-ids":
            case "search-items-ids":
                return itemIds(u, r, endpoint.startsWith("search"));
            case "stream-items-contents":
                return itemsContents(u, r);
            case "edit-tag":
                return editTag(u, r);
            case "mark-all-as-read":
                return markAllAsRead(u, r);
            case "edit-subscription":
                return editSubscription(u, r);
            case "disable-tag":
            case "rename-tag":
                return retag(u, u.resolve(r.get("s")), u.resolve(r.get("dest")));
            case "item-edit":
                return itemEdit(u, r);
            case "item-delete":
                return itemDelete(u, r);
            case "list-preferences":
                return prefs(u.mPrefs, new Pb(), 1).bytes();
            case "set-preference":
                put(u.mPrefs, r.get("k"), r.get("v"));
                return 200;
            case "list-stream-preferences":
                return streamPrefs(u);
            case "set-stream-preference":
                put(u.mStreamPrefs.computeIfAbsent(u.resolve(r.get("s")),
                        key -> new TreeMap<String, String>()), r.get("k"), r.get("v"));
                return 200;
            case "subscription-quick-add":
                return quickAdd(u, r.get("quickadd").trim());
            case "subscription-webfeed-confirmation":
                return confirmWebfeed(u, r.get("s"), r.get("uri"));
            case "directory-search":
                return directorySearch(r.get("q"), r.getInt("start", 0));
            case "overview":
                return overview(u);
            case "recommendation-list":
                return recommendations(u, r.getInt("n", PAGE));
            case "stream-details":
                return streamDetails(u, u.resolve(r.get("s")));
            case "friend-list":
                return friends(u);
            default:
                return 404;
        }
    }

    // Feeds and streams

    /**
     * Fetches a feed's address and merges its items into the feed the service knows.
     *
     * @return the feed, or null when the address gives no RSS 2.0 or Atom document
     */
    Feed crawl(String url) {
        Feeds.Feed parsed;
        try {
            parsed = Feeds.parse(Feeds.fetch(url));
        } catch (IOException e) {
            LOG.info("Unable to fetch " + url + ": " + e);
            return null;
        }
        if (parsed == null) {
            return null;
        }
        synchronized (this) {
            String id = "feed/" + url;
            Feed feed = mFeeds.computeIfAbsent(id, key -> new Feed(key, url));
            feed.mTitle = parsed.mTitle != null && !parsed.mTitle.isEmpty() ? parsed.mTitle : url;
            feed.mHtmlUrl = parsed.mHtmlUrl;
            feed.mDescription = parsed.mDescription;
            long now = System.currentTimeMillis();
            feed.mCrawlUsec = now * 1000;
            for (Feeds.Entry entry : parsed.mEntries) {
                long itemId = hash(url + "\n" + entry.mGuid);
                Item item = feed.mItems.get(itemId);
                if (item == null) {
                    item = new Item();
                    item.mId = itemId;
                    item.mStreamId = id;
                    item.mCrawlMsec = now;
                    feed.mItems.put(itemId, item);
                    mItems.put(itemId, item);
                }
                item.mOriginTitle = feed.mTitle;
                item.mOriginHtmlUrl = feed.mHtmlUrl;
                item.mTitle = entry.mTitle;
                item.mLink = entry.mLink;
                item.mAuthor = entry.mAuthor;
                item.mContent = entry.mContent;
                item.mSummary = entry.mSummary;
                item.mPublished = entry.mPublished != 0 ? entry.mPublished : now / 1000;
                item.mUpdated = entry.mUpdated != 0 ? entry.mUpdated : item.mPublished;
                item.mEnclosures = entry.mEnclosures;
            }
            return feed;
        }
    }

    /** The feed of a stream id, fetched when it is a feed the service doesn't know yet. */
    private Feed feed(String streamId) {
        Feed feed = mFeeds.get(streamId);
        if (feed == null && streamId.startsWith("feed/")) {
            feed = crawl(streamId.substring("feed/".length()));
        }
        return feed;
    }

    /** The items of a stream as the user sees it, or null when there is no such stream. */
    private Collection<Item> items(User u, String streamId) {
        Set<Item> items = new LinkedHashSet<Item>();
        if (streamId.startsWith("feed/") || streamId.startsWith("webfeed/")) {
            Feed feed = feed(streamId);
            return feed == null ? null : feed.mItems.values();
        } else if (streamId.startsWith("splice/")) {
            for (String part : streamId.substring("splice/".length()).split("\\|")) {
                Collection<Item> partItems = items(u, part);
                if (partItems != null) {
                    items.addAll(partItems);
                }
            }
        } else if (streamId.startsWith("pop/")) {
            // pop/topic/<topic>/language/<language>: the items of every feed, or those that
            // name the topic.
            String[] parts = streamId.split("/");
            String topic = parts.length > 2 ? parts[2] : "top";
            for (Feed feed : mFeeds.values()) {
                for (Item item : feed.mItems.values()) {
                    if (topic.equals("top") || matches(item, topic)) {
                        items.add(item);
                    }
                }
            }
        } else if (streamId.startsWith("user/") && streamId.indexOf('/', 5) > 0) {
            int slash = streamId.indexOf('/', 5);
            User owner = null;
            for (User user : mUsers.values()) {
                if (user.mId.equals(streamId.substring(5, slash))) {
                    owner = user;
                }
            }
            if (owner == null) {
                return null;
            }
            if (streamId.equals(owner.state("reading-list"))) {
                for (String feedId : owner.mSubscriptions.keySet()) {
                    items.addAll(feed(feedId).mItems.values());
                }
            } else if (streamId.equals(owner.state("broadcast-friends"))) {
                for (User friend : mUsers.values()) {
                    if (friend != owner) {
                        items.addAll(tagged(friend, friend.state("broadcast")));
                    }
                }
            } else if (streamId.startsWith(owner.state("itemrecs"))) {
                for (Feed feed : mFeeds.values()) {
                    if (!owner.mSubscriptions.containsKey(feed.mId)) {
                        items.addAll(feed.mItems.values());
                    }
                }
            } else {
                // Labels hold the items of the feeds under them and the items given the
                // label; states hold the items given the state.
                for (Map.Entry<String, Subscription> e : owner.mSubscriptions.entrySet()) {
                    if (e.getValue().mLabels.contains(streamId)) {
                        items.addAll(feed(e.getKey()).mItems.values());
                    }
                }
                items.addAll(tagged(owner, streamId));
            }
        } else {
            return null;
        }
        return items;
    }

    private List<Item> tagged(User user, String tag) {
        List<Item> items = new ArrayList<Item>();
        for (Map.Entry<Long, Set<String>> e : user.mItemTags.entrySet()) {
            if (e.getValue().contains(tag) && mItems.containsKey(e.getKey())) {
                items.add(mItems.get(e.getKey()));
            }
        }
        return items;
    }

    /** The item's categories as the user sees them, with concrete user ids. */
    private Set<String> categories(User u, Item item) {
        Set<String> categories = new LinkedHashSet<String>();
        Subscription subscription = u.mSubscriptions.get(item.mStreamId);
        if (subscription != null) {
            categories.add(u.state("reading-list"));
            categories.addAll(subscription.mLabels);
        }
        Set<String> tags = u.mItemTags.get(item.mId);
        if (tags != null) {
            categories.addAll(tags);
        }
        for (User friend : mUsers.values()) {
            if (friend != u && friend.has(item, friend.state("broadcast"))) {
                categories.add(friend.state("broadcast"));
            }
        }
        return categories;
    }

    /** How many users starred, liked or shared the item. */
    private int popularity(Item item) {
        int popularity = 0;
        for (User user : mUsers.values()) {
            if (user.has(item, user.state("starred")) || user.has(item, user.state("like"))
                    || user.has(item, user.state("broadcast"))) {
                popularity++;
            }
        }
        return popularity;
    }

    /**
     * Sorts items by a ranking code: n (newest first), o (oldest first), a and h (most popular
     * first); leaves out those in the exclude target.
     */
    private List<Item> rank(User u, Collection<Item> items, String ranking, String exclude) {
        String excluded = u.resolve(exclude);
        List<Item> list = new ArrayList<Item>();
        for (Item item : items) {
            if (excluded == null || !categories(u, item).contains(excluded)) {
                list.add(item);
            }
        }
        Comparator<Item> newest = Comparator.comparingLong((Item item) -> item.mPublished)
                .thenComparingLong(item -> item.mCrawlMsec).thenComparingLong(item -> item.mId)
                .reversed();
        if ("o".equals(ranking)) {
            list.sort(newest.reversed());
        } else if ("a".equals(ranking) || "h".equals(ranking)) {
            list.sort(Comparator.comparingInt((Item item) -> -popularity(item))
                    .thenComparing(newest));
        } else {
            list.sort(newest);
        }
        return list;
    }

    /** Whether the item's text holds every word of the query. */
    private static boolean matches(Item item, String query) {
        String text = (item.mTitle + " " + item.mContent + " " + item.mAuthor + " "
                + item.mAnnotation).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static long hash(String text) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        }
        return hash;
    }

    /** The numeric id of an external item id: the hex after the last slash. */
    private Item item(String externalId) {
        try {
            return mItems.get(Long.parseUnsignedLong(
                    externalId.substring(externalId.lastIndexOf('/') + 1), 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Reads

    private byte[] tagList(User u) throws IOException {
        Pb content = new Pb();
        for (Map.Entry<String, String> tag : u.mTags.entrySet()) {
            content.msg(1, new Pb().str(1, tag.getKey()).str(2, tag.getValue()));
        }
        return content.bytes();
    }

    private byte[] subscriptionList(User u) throws IOException {
        Pb content = new Pb();
        for (Map.Entry<String, Subscription> e : u.mSubscriptions.entrySet()) {
            Subscription subscription = e.getValue();
            Pb data = new Pb().str(1, e.getKey()).str(2, subscription.mTitle)
                    .str(3, subscription.mSortId).str(4, mFeeds.get(e.getKey()).mHtmlUrl)
                    .int64(5, subscription.mFirstItemMsec);
            for (String label : subscription.mLabels) {
                data.msg(6, new Pb().str(1, label));
            }
            content.msg(1, data);
        }
        return content.bytes();
    }

    private byte[] unreadCounts(User u) throws IOException {
        List<String> streams = new ArrayList<String>(u.mSubscriptions.keySet());
        for (String tag : u.mTags.keySet()) {
            if (tag.contains("/label/")) {
                streams.add(tag);
            }
        }
        streams.add(u.state("reading-list"));
        streams.add(u.state("broadcast-friends"));
        Pb content = new Pb().int32(1, MAX_UNREAD);
        for (String streamId : streams) {
            int count = 0;
            long newest = 0;
            long lastRead = 0;
            for (Item item : items(u, streamId)) {
                if (!u.has(item, u.state("read"))) {
                    count++;
                }
                newest = Math.max(newest, item.mCrawlMsec * 1000);
                lastRead = Math.max(lastRead, u.mReadUsec.getOrDefault(item.mId, 0L));
            }
            content.msg(2, new Pb().str(1, streamId).int32(2, Math.min(count, MAX_UNREAD))
                    .int64(3, newest).int64(4, lastRead));
        }
        return content.bytes();
    }

    private Object streamContents(User u, Request r) throws JSONException {
        String streamId = u.resolve(r.get("s"));
        List<Long> ids = u.mContinuations.get(r.get("c"));
        if (ids == null) {
            Collection<Item> items = r.get("c") == null ? items(u, streamId) : null;
            if (items == null) {
                return 404;
            }
            ids = new ArrayList<Long>();
            for (Item item : rank(u, items, r.get("r"), r.get("xt"))) {
                ids.add(item.mId);
            }
        }
        int count = r.getInt("n", PAGE);
        JSONObject result = new JSONObject().put("id", streamId);
        Feed feed = mFeeds.get(streamId);
        if (feed != null) {
            result.put("title", feed.mTitle).putOpt("description", feed.mDescription);
        } else if (streamId.contains("/label/")) {
            result.put("title", streamId.substring(streamId.indexOf("/label/") + 7));
        }
        result.put("items", itemsJson(u, ids.subList(0, Math.min(count, ids.size()))));
        if (ids.size() > count) {
            String continuation = "C" + (++mNextContinuation);
            u.mContinuations.put(continuation, new ArrayList<Long>(ids.subList(count, ids.size())));
            result.put("continuation", continuation);
        }
        return result;
    }

    private Object itemIds(User u, Request r, boolean search) throws IOException {
        String streamId = u.resolve(r.get("s"));
        List<Item> items;
        if (search) {
            Collection<Item> scope = streamId != null ? items(u, streamId) : null;
            if (scope == null) {
                // All the user's items: those of the subscriptions and those the user tagged.
                scope = new LinkedHashSet<Item>(items(u, u.state("reading-list")));
                for (Long id : u.mItemTags.keySet()) {
                    if (mItems.containsKey(id)) {
                        scope.add(mItems.get(id));
                    }
                }
            }
            items = new ArrayList<Item>();
            for (Item item : scope) {
                if (matches(item, r.get("q"))) {
                    items.add(item);
                }
            }
            items = rank(u, items, "n", null);
        } else {
            Collection<Item> scope = items(u, streamId);
            if (scope == null) {
                return 404;
            }
            items = rank(u, scope, r.get("r"), r.get("xt"));
        }
        Pb content = new Pb();
        for (Item item : items.subList(0, Math.min(r.getInt("n", PAGE), items.size()))) {
            content.msg(1, new Pb().int64(1, item.mId));
        }
        return content.bytes();
    }

    private JSONObject itemsContents(User u, Request r) throws JSONException {
        List<Long> ids = new ArrayList<Long>();
        for (String id : r.all("i")) {
            ids.add(Long.parseLong(id));
        }
        return new JSONObject().put("items", itemsJson(u, ids));
    }

    private JSONArray itemsJson(User u, List<Long> ids) throws JSONException {
        JSONArray items = new JSONArray();
        for (Long id : ids) {
            Item item = mItems.get(id);
            if (item != null) {
                items.put(itemJson(u, item));
            }
        }
        return items;
    }

    private JSONObject itemJson(User u, Item item) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", item.externalId())
                .put("crawlTimeMsec", Long.toString(item.mCrawlMsec))
                .put("published", item.mPublished)
                .put("updated", item.mUpdated)
                .putOpt("title", item.mTitle)
                .putOpt("author", item.mAuthor)
                .put("categories", new JSONArray(categories(u, item)))
                .put("origin", new JSONObject().put("streamId", item.mStreamId)
                        .putOpt("title", item.mOriginTitle)
                        .putOpt("htmlUrl", item.mOriginHtmlUrl));
        if (item.mLink != null) {
            json.put("alternate", new JSONArray().put(
                    new JSONObject().put("href", item.mLink).put("type", "text/html")));
        }
        if (item.mContent != null) {
            json.put(item.mSummary ? "summary" : "content",
                    new JSONObject().put("content", item.mContent));
        }
        JSONArray enclosures = new JSONArray();
        for (String[] enclosure : item.mEnclosures) {
            enclosures.put(new JSONObject().put("href", enclosure[0]).put("type", enclosure[1])
                    .put("length", enclosure[2]));
        }
        json.put("enclosure", enclosures);
        JSONArray likingUsers = new JSONArray();
        for (User user : mUsers.values()) {
            if (user.has(item, user.state("like"))) {
                likingUsers.put(new JSONObject().put("userId", user.mId));
            }
        }
        json.put("likingUsers", likingUsers);
        JSONArray annotations = new JSONArray();
        if (item.mAnnotation != null) {
            annotations.put(new JSONObject().put("userId", item.mAnnotator)
                    .put("content", item.mAnnotation));
        }
        return json.put("annotations", annotations);
    }

    private JSONObject directorySearch(String query, int start) throws JSONException {
        List<Feed> feeds = new ArrayList<Feed>();
        for (Feed feed : mFeeds.values()) {
            String text = (feed.mTitle + " " + feed.mUrl + " " + feed.mDescription)
                    .toLowerCase(Locale.ROOT);
            boolean found = true;
            for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
                found &= text.contains(word);
            }
            if (found) {
                feeds.add(feed);
            }
        }
        JSONArray results = new JSONArray();
        for (Feed feed : byFollowers(feeds).subList(Math.min(start, feeds.size()),
                Math.min(start + SEARCH_PAGE, feeds.size()))) {
            results.put(new JSONObject().put("id", feed.mId).put("title", feed.mTitle));
        }
        return new JSONObject().put("results", results);
    }

    /** Sorts feeds by their number of subscribers, then by title. */
    private List<Feed> byFollowers(List<Feed> feeds) {
        feeds.sort(Comparator.comparingInt((Feed feed) -> -subscribers(feed))
                .thenComparing(feed -> feed.mTitle));
        return feeds;
    }

    private int subscribers(Feed feed) {
        int subscribers = 0;
        for (User user : mUsers.values()) {
            if (user.mSubscriptions.containsKey(feed.mId)) {
                subscribers++;
            }
        }
        return subscribers;
    }

    private byte[] overview(User u) throws IOException {
        Pb content = new Pb();
        for (String feedId : u.mSubscriptions.keySet()) {
            List<Item> unread = rank(u, items(u, feedId), "n", u.state("read"));
            if (!unread.isEmpty()) {
                content.msg(1, overviewStream(feedId, unread));
            }
        }
        String[] states = {"broadcast", "starred", "kept-unread", "read"};
        for (int i = 0; i < states.length; i++) {
            List<Item> items = rank(u, tagged(u, u.state(states[i])), "n", null);
            if (!items.isEmpty()) {
                content.msg(i + 2, overviewStream(u.state(states[i]), items));
            }
        }
        String popular = "pop/topic/top/language/en";
        List<Item> cool = new ArrayList<Item>();
        for (Item item : rank(u, items(u, popular), "a", null)) {
            if (popularity(item) > 0) {
                cool.add(item);
            }
        }
        if (!cool.isEmpty()) {
            content.msg(6, overviewStream(popular, cool));
        }
        return content.bytes();
    }

    private Pb overviewStream(String streamId, List<Item> items) throws IOException {
        Pb stream = new Pb().str(1, streamId);
        String image = null;
        for (Item item : items) {
            for (String[] enclosure : item.mEnclosures) {
                if (image == null && enclosure[1].startsWith("image/")) {
                    image = enclosure[0];
                }
            }
        }
        if (image != null) {
            stream.msg(2, new Pb().str(1, image));
        }
        for (Item item : items.subList(0, Math.min(OVERVIEW_ITEMS, items.size()))) {
            stream.msg(3, new Pb().int64(1, item.mId).str(2, plain(item.mTitle))
                    .str(3, plain(item.mContent)));
        }
        return stream;
    }

    /** Text of HTML, cut to a snippet. */
    private static String plain(String html) {
        String text = html == null ? "" : html.replaceAll("<[^>]*>", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    private byte[] recommendations(User u, int count) throws IOException {
        List<Feed> feeds = new ArrayList<Feed>();
        for (Feed feed : mFeeds.values()) {
            if (!u.mSubscriptions.containsKey(feed.mId) && feed.mId.startsWith("feed/")) {
                feeds.add(feed);
            }
        }
        Pb content = new Pb();
        for (Feed feed : byFollowers(feeds).subList(0, Math.min(count, feeds.size()))) {
            String snippet = feed.mDescription;
            if ((snippet == null || snippet.isEmpty()) && !feed.mItems.isEmpty()) {
                snippet = plain(feed.mItems.values().iterator().next().mTitle);
            }
            content.msg(1, new Pb().str(1, feed.mId).str(2, feed.mTitle).str(3, snippet));
        }
        return content.bytes();
    }

    private Object streamDetails(User u, String streamId) throws IOException {
        Collection<Item> items = items(u, streamId);
        if (items == null) {
            return 404;
        }
        Feed feed = mFeeds.get(streamId);
        Pb content = new Pb();
        if (feed != null) {
            content.int32(1, subscribers(feed)).int64(2, feed.mCrawlUsec).str(3, feed.mUrl);
        } else {
            long newest = 0;
            for (Item item : items) {
                newest = Math.max(newest, item.mCrawlMsec * 1000);
            }
            content.int64(2, newest);
        }
        return content.bytes();
    }

    /** Everyone who uses the service, the user included. */
    private JSONObject friends(User u) throws JSONException {
        JSONArray friends = new JSONArray();
        int contactId = 0;
        for (User user : mUsers.values()) {
            friends.put(new JSONObject()
                    .put("contactId", ++contactId)
                    .put("displayName", user.mEmail.substring(0, user.mEmail.indexOf('@')))
                    .put("email", user.mEmail)
                    .put("stream", user.state("broadcast"))
                    .put("isMe", user == u)
                    .put("usesReader", true)
                    .put("hasSharedItems", !tagged(user, user.state("broadcast")).isEmpty()));
        }
        return new JSONObject().put("friends", friends);
    }

    private byte[] streamPrefs(User u) throws IOException {
        Pb content = new Pb();
        for (Map.Entry<String, Map<String, String>> e : u.mStreamPrefs.entrySet()) {
            content.msg(1, prefs(e.getValue(), new Pb().str(1, e.getKey()), 2));
        }
        return content.bytes();
    }

    private static Pb prefs(Map<String, String> prefs, Pb message, int field) throws IOException {
        for (Map.Entry<String, String> pref : prefs.entrySet()) {
            message.msg(field, new Pb().str(1, pref.getKey()).str(2, pref.getValue()));
        }
        return message;
    }

    // Writes

    private static void put(Map<String, String> prefs, String key, String value) {
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
    }

    /** Gives an item a state or label, or takes it away. */
    private void tag(User u, Item item, String tag, boolean add) {
        Set<String> tags = u.mItemTags.computeIfAbsent(item.mId, key -> new TreeSet<String>());
        if (add) {
            tags.add(tag);
            if (tag.contains("/label/")) {
                u.mTags.computeIfAbsent(tag, key -> u.sortId());
            }
        } else {
            tags.remove(tag);
        }
        if (tag.equals(u.state("read"))) {
            u.mReadUsec.put(item.mId, System.currentTimeMillis() * 1000);
            if (add) {
                tags.remove(u.state("kept-unread"));
            } else {
                tags.add(u.state("kept-unread"));
            }
        }
    }

    private int editTag(User u, Request r) {
        int edited = 0;
        for (String id : r.all("i")) {
            Item item = item(id);
            if (item != null) {
                if (r.get("a") != null) {
                    tag(u, item, u.resolve(r.get("a")), true);
                }
                if (r.get("r") != null) {
                    tag(u, item, u.resolve(r.get("r")), false);
                }
                edited++;
            }
        }
        return edited > 0 ? 200 : 404;
    }

    private int markAllAsRead(User u, Request r) {
        Collection<Item> items = items(u, u.resolve(r.get("s")));
        if (items == null) {
            return 404;
        }
        long before = r.get("ts") != null ? Long.parseLong(r.get("ts")) : Long.MAX_VALUE;
        for (Item item : new ArrayList<Item>(items)) {
            if (item.mCrawlMsec * 1000 <= before && !u.has(item, u.state("read"))) {
                tag(u, item, u.state("read"), true);
            }
        }
        return 200;
    }

    private void subscribe(User u, Feed feed, String title) {
        if (!u.mSubscriptions.containsKey(feed.mId)) {
            long first = System.currentTimeMillis();
            for (Item item : feed.mItems.values()) {
                first = Math.min(first, item.mCrawlMsec);
            }
            u.mSubscriptions.put(feed.mId, new Subscription(title != null ? title : feed.mTitle,
                    u.sortId(), first));
        }
    }

    private int editSubscription(User u, Request r) {
        String action = r.get("ac");
        String add = u.resolve(r.get("a"));
        String remove = u.resolve(r.get("r"));
        int edited = 0;
        for (String streamId : r.all("s")) {
            if ("subscribe".equals(action)) {
                Feed feed = streamId.startsWith("feed/")
                        ? crawl(streamId.substring("feed/".length())) : null;
                feed = feed != null ? feed : mFeeds.get(streamId);
                if (feed == null && streamId.startsWith("feed/")) {
                    // A feed that can't be fetched now is subscribed all the same, with no items.
                    feed = new Feed(streamId, streamId.substring("feed/".length()));
                    feed.mTitle = r.get("t") != null ? r.get("t") : feed.mUrl;
                    mFeeds.put(streamId, feed);
                } else if (feed == null) {
                    continue;
                }
                subscribe(u, feed, r.get("t"));
            }
            Subscription subscription = u.mSubscriptions.get(streamId);
            if (subscription == null) {
                continue;
            }
            if ("unsubscribe".equals(action)) {
                u.mSubscriptions.remove(streamId);
            } else {
                if (r.get("t") != null) {
                    subscription.mTitle = r.get("t");
                }
                if (add != null) {
                    subscription.mLabels.add(add);
                    u.mTags.computeIfAbsent(add, key -> u.sortId());
                }
                if (remove != null) {
                    subscription.mLabels.remove(remove);
                }
            }
            edited++;
        }
        return edited > 0 ? 200 : 404;
    }

    /** Deletes a label (to null), or renames it, on subscriptions and items. */
    private int retag(User u, String tag, String dest) {
        String sortId = u.mTags.remove(tag);
        if (sortId == null) {
            return 404;
        }
        if (dest != null) {
            u.mTags.put(dest, sortId);
        }
        List<Set<String>> sets = new ArrayList<Set<String>>(u.mItemTags.values());
        for (Subscription subscription : u.mSubscriptions.values()) {
            sets.add(subscription.mLabels);
        }
        for (Set<String> tags : sets) {
            if (tags.remove(tag) && dest != null) {
                tags.add(dest);
            }
        }
        return 200;
    }

    /** Creates a note: an item of the user's own, shared when asked. */
    private int itemEdit(User u, Request r) {
        Item note = new Item();
        note.mCrawlMsec = System.currentTimeMillis();
        note.mId = hash(u.mId + "\n" + note.mCrawlMsec + "\n" + mItems.size());
        note.mStreamId = "user/" + u.mId + "/source/com.google/post";
        note.mOriginTitle = r.get("srcTitle");
        note.mOriginHtmlUrl = r.get("srcUrl");
        note.mTitle = r.get("title");
        note.mLink = r.get("url");
        note.mAuthor = u.mEmail.substring(0, u.mEmail.indexOf('@'));
        note.mContent = r.get("snippet") != null ? Feeds.escape(r.get("snippet")) : null;
        note.mSummary = true;
        note.mPublished = note.mCrawlMsec / 1000;
        note.mUpdated = note.mPublished;
        if (r.get("annotation") != null && !r.get("annotation").isEmpty()) {
            note.mAnnotation = r.get("annotation");
            note.mAnnotator = u.mId;
        }
        mItems.put(note.mId, note);
        tag(u, note, note.mStreamId, true);
        tag(u, note, u.state("created"), true);
        if ("true".equals(r.get("share"))) {
            tag(u, note, u.state("broadcast"), true);
        }
        for (String label : r.all("tags")) {
            tag(u, note, u.resolve(label), true);
        }
        return 200;
    }

    private int itemDelete(User u, Request r) {
        Item item = item(r.get("i"));
        if (item == null || !u.has(item, u.state("created"))) {
            return 404;
        }
        mItems.remove(item.mId);
        for (User user : mUsers.values()) {
            user.mItemTags.remove(item.mId);
        }
        return 200;
    }

    /**
     * Subscribes to a feed's address, to the feed a page links to, or, for a page without one,
     * answers a web feed to confirm; any other text is a directory search.
     */
    private JSONObject quickAdd(User u, String text) throws JSONException {
        JSONObject result = new JSONObject().put("query", text).put("moreResults", false);
        if (text.matches("(?i)https?://\\S+")) {
            Feed feed = crawl(text);
            if (feed == null) {
                try {
                    byte[] page = Feeds.fetch(text);
                    String feedUrl = Feeds.pageFeed(text, page);
                    feed = feedUrl != null ? crawl(feedUrl) : null;
                    if (feed == null) {
                        return result.put("numResults", 1).put("webfeedConfirmation", true)
                                .put("streamId", String.format("webfeed/%016x", hash(text)));
                    }
                } catch (IOException e) {
                    return result.put("numResults", 0);
                }
            }
            subscribe(u, feed, null);
            return result.put("numResults", 1).put("streamId", feed.mId);
        }
        JSONArray found = directorySearch(text, 0).getJSONArray("results");
        result.put("numResults", found.length());
        if (found.length() == 1) {
            String streamId = found.getJSONObject(0).getString("id");
            subscribe(u, mFeeds.get(streamId), null);
            result.put("streamId", streamId);
        }
        return result;
    }

    /** Subscribes to a web feed: a page that has no feed of its own. */
    private int confirmWebfeed(User u, String streamId, String url) {
        byte[] page;
        try {
            page = Feeds.fetch(url);
        } catch (IOException e) {
            return 404;
        }
        Feed feed = mFeeds.computeIfAbsent(streamId, key -> new Feed(key, url));
        String title = Feeds.pageTitle(page);
        feed.mTitle = title != null ? title : url;
        feed.mHtmlUrl = url;
        feed.mCrawlUsec = System.currentTimeMillis() * 1000;
        subscribe(u, feed, null);
        return 200;
    }
}

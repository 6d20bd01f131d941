package com.google.android.apps.reader.provider;

import android.net.Uri;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds and classifies stream ID strings. A user ID of "-" stands for the current user until
 * setUserId fills it in.
 */
public final class ReaderStream {
    private static final String PREFIX_USER = "user/";
    private static final String PREFIX_SUBSCRIPTION = "feed/";
    private static final String PREFIX_WEBFEED = "webfeed/";
    private static final String PREFIX_POPULAR = "pop/topic/";
    private static final String PREFIX_SPLICE = "splice/";

    private static final String SUFFIX_NOTE = "/source/com.google/link";
    
    private static final String SUFFIX_ROOT = "/state/com.google/root";
    private static final String SUFFIX_MY_STUFF = "/state/com.google/self";
    private static final String SUFFIX_LIKE = "/state/com.google/like";
    private static final String SUFFIX_STARRED = "/state/com.google/starred";
    private static final String SUFFIX_READ = "/state/com.google/read";
    private static final String SUFFIX_FRESH = "/state/com.google/fresh";

    /**
     * For example, "user/-/state/com.google/root"; the suffix constants already start with '/'.
     */
    public static final String CATEGORY_ROOT = PREFIX_USER + "-" + SUFFIX_ROOT;
    public static final String CATEGORY_SELF = PREFIX_USER + "-" + SUFFIX_MY_STUFF;

    public static final String CATEGORY_POST = PREFIX_USER + "-/source/com.google/post";
    public static final String CATEGORY_CREATED = PREFIX_USER + "-/state/com.google/created";
    public static final String CATEGORY_LINK = PREFIX_USER + "-" + SUFFIX_NOTE;
    public static final String CATEGORY_LIKE = PREFIX_USER + "-" + SUFFIX_LIKE;
    public static final String CATEGORY_STARRED = PREFIX_USER + "-" + SUFFIX_STARRED;
    public static final String CATEGORY_READ = PREFIX_USER + "-" + SUFFIX_READ;
    public static final String CATEGORY_READING_LIST = PREFIX_USER + "-/state/com.google/reading-list";

    private static final String INFIX_LABEL = "/label/";
    private static final String INFIX_LANGUAGE = "/language/";
    private static final String INFIX_RECOMMENDATIONS = "/state/com.google/itemrecs/";

    public static final String TOPIC_TOP = "top";

    private static final String SUFFIX_BROADCAST = "/state/com.google/broadcast";
    /**
     * The literal "user/-" equals PREFIX_USER + "-".
     */
    public static final String CATEGORY_BROADCAST = "user/-" + SUFFIX_BROADCAST;
    private static final String SUFFIX_FOLLOWING = "/state/com.google/broadcast-friends";
    public static final String CATEGORY_FOLLOWING = "user/-" + SUFFIX_FOLLOWING;

    /**
     * Each run of these characters becomes one dash. '/' is in the set so a label cannot add path
     * segments to the ID.
     */
    private static final Pattern PATTERN_ILLEGAL = Pattern.compile("[\"^<>?&\\\\/,]+");
    private static final Pattern PATTERN_WHITESPACE = Pattern.compile("\\s+");

    /**
     * Returns the label from the specified stream ID.
     *
     * @param streamId The stream ID from which the label should be extracted.
     *
     * @return The extracted label, if any; otherwise, the original string.
     */
    @Deprecated
    public static String getLabel(String streamId) {
        // Only "user/" IDs are searched, from the first "/label/" after the prefix. For example,
        // "user/123/label/News" gives "News". Any other ID comes back unchanged, and null throws.
        if (streamId.startsWith(PREFIX_USER)) {
            int labelPosition = streamId.indexOf(INFIX_LABEL, PREFIX_USER.length());

            if (labelPosition != -1) {
                streamId = streamId.substring(labelPosition + INFIX_LABEL.length());
            }
        }

        return streamId;
    }

    /**
     * Returns the URI associated with the specified subscription stream ID.
     *
     * @param streamId A subscription stream ID.
     *
     * @return The URI associated with the specified stream ID.
     *
     * @throws NullPointerException if the specified stream ID is {@code null}.
     * @throws IllegalArgumentException if the specified stream ID is not a
     * subscription ID.
     */
    public static Uri getSubscriptionUri(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        if (streamId.startsWith(PREFIX_SUBSCRIPTION)) {
            // Everything after "feed/" is handed to Uri.parse as is; this reverses
            // createSubscriptionId.
            return Uri.parse(streamId.substring(PREFIX_SUBSCRIPTION.length()));
        } else {
            throw new IllegalArgumentException(streamId + " is not a subscription ID");
        }
    }

    /**
     * Strips illegal control characters from the specified UTF-16 string. The
     * following characters are retained:
     * <ul>
     * <li>{@code 0x00009} - Tab
     * <li>{@code 0x0000A} - Line Feed
     * <li>{@code 0x0000D} - Carriage Return
     * </ul>
     * All other characters below {@code 0x00020} are stripped.
     *
     * @param text The text from which the control characters should be stripped.
     *
     * @return The specified string with the illegal control characters removed.
     */
    private static String stripIllegalControlCharacters(String text) {
        // Drops every char below 0x20 except tab, LF and CR. Chars from 0x20 up, including both
        // halves of surrogate pairs, pass through.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            switch (c) {
                case '\t':          // 0x00009
                case '\n':          // 0x0000A
                case '\r':          // 0x0000D
                    sb.append(c);
                    break;

                default:
                    if (c >= ' ') {
                        sb.append(c);
                    }
                    break;
            }
        }

        return sb.toString();
    }

    private static String normalizeLabelName(String name) {
        // Controls are stripped first, so the tab, LF and CR that survive are then collapsed. For
        // example, "a\t\nb" becomes "a b". Nothing is trimmed: leading or trailing whitespace
        // becomes a single space.
        name = stripIllegalControlCharacters(name);
        name = PATTERN_WHITESPACE.matcher(name).replaceAll(" ");
        return name;
    }

    /**
     * Scrubs the specified tag name: control characters are removed, runs of
     * whitespace are replaced with a single space character, and runs of
     * illegal characters are replaced with {@code -}.
     *
     * @param name The tag name.
     *
     * @return The scrubbed tag name.
     */
    private static String sanitizeTagName(String name) {
        /*
         * Strip control characters and collapse whitespace to single spaces.
         */
        name = normalizeLabelName(name);

        /*
         * Replace characters that are not allowed in tag names, such as
         * markup characters, with dashes.
         */
        name = PATTERN_ILLEGAL.matcher(name).replaceAll("-");

        return name;
    }

    /**
     * Creates a label stream ID.
     *
     * @param userId The user ID.
     * @param label The label.
     *
     * @return A label stream ID.
     *
     * @throws NullPointerException if {@code userId} is {@code null}.
     * @throws NullPointerException if {@code label} is {@code null}.
     */
    public static String createTagId(String userId, String label) {
        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }

        if (label == null) {
            throw new NullPointerException("Label is null");
        }

        // For example, ("123", "My News") gives "user/123/label/My News". An empty label is not
        // rejected.
        return PREFIX_USER + userId + INFIX_LABEL + sanitizeTagName(label);
    }

    /**
     * Creates a broadcast stream ID.
     *
     * @param userId The user ID.
     *
     * @return A broadcast stream ID.
     *
     * @throws NullPointerException if {@code userId} is {@code null}.
     */
    public static String createBroadcastId(String userId) {
        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }

        return PREFIX_USER + userId + SUFFIX_BROADCAST;
    }

    /**
     * Creates a label stream ID.
     *
     * @param label The label.
     *
     * @return A label stream ID.
     *
     * @throws NullPointerException if {@code label} is {@code null}.
     */
    public static String createTagId(String label) {
        // "-" leaves the user unresolved; setUserId substitutes the real ID later.
        return createTagId("-", label);
    }

    /**
     * Creates a popular stream ID.
     *
     * @param topic The simple name of the topic category.
     * @param language The language code.
     *
     * @return A popular stream ID.
     */
    public static String createPopularStreamId(String topic, String language) {
        if (topic == null) {
            throw new NullPointerException("Topic is null");
        }

        if (language == null) {
            throw new NullPointerException("Language is null");
        }

        // For example, ("top", "en") gives "pop/topic/top/language/en".
        return PREFIX_POPULAR + topic + INFIX_LANGUAGE + language;
    }

    /**
     * Creates a recommendations stream ID.
     *
     * @param userId The user ID.
     * @param language The language code.
     *
     * @return A recommendations stream ID.
     */
    public static String createRecommendationsStreamId(String userId, String language) {
        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }

        if (language == null) {
            throw new NullPointerException("Language is null");
        }

        // For example, ("123", "en") gives "user/123/state/com.google/itemrecs/en".
        return PREFIX_USER + userId + INFIX_RECOMMENDATIONS + language;
    }

    /**
     * Creates a spliced recommendations stream ID.
     *
     * @param userId The user ID.
     * @param language The language code.
     *
     * @return A spliced recommendations stream ID.
     */
    public static String createSplicedRecommendationsStreamId(String userId, String language) {
        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }

        if (language == null) {
            throw new NullPointerException("Language is null");
        }

        String recommendationsStreamId = createRecommendationsStreamId(userId, language);
        String popularStreamId = createPopularStreamId(TOPIC_TOP, language);

        // For example, ("123", "en") gives
        // "splice/user/123/state/com.google/itemrecs/en|pop/topic/top/language/en".
        return createSpliceStreamId(recommendationsStreamId, popularStreamId);
    }

    /**
     * Creates a subscription ID.
     *
     * @param uri The subscription URI.
     *
     * @return A subscription ID.
     */
    public static String createSubscriptionId(Uri uri) {
        // The URI's string form is appended as is. A null URI is not rejected and yields
        // "feed/null".
        return PREFIX_SUBSCRIPTION + uri;
    }

    public static boolean hasReadState(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        // Stream kinds that carry per-item read state.
        return isLabel(streamId) ||
                isSubscription(streamId) ||
                isWebFeed(streamId) ||
                isStarred(streamId) ||
                isReadingList(streamId) ||
                isFollowing(streamId) ||
                isBroadcast(streamId);
    }

    public static boolean isMyStuff(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        // Suffix checks ignore the user part, so both "user/-/..." and "user/123/..." match.
        return streamId.endsWith(SUFFIX_MY_STUFF);
    }

    public static boolean isNote(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_NOTE);
    }

    public static boolean isRoot(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_ROOT);
    }
    
    /**
     * "created" streams, which are distinct from isNote's "/source/com.google/link" suffix.
     */
    public static boolean isNotes(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith("/state/com.google/created");
    }

    public static boolean isReadingList(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith("/state/com.google/reading-list");
    }

    public static boolean isBroadcast(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        // SUFFIX_FOLLOWING ends in "broadcast-friends", not "/broadcast", so this and isFollowing
        // never both match.
        return streamId.startsWith(PREFIX_USER) && streamId.endsWith(SUFFIX_BROADCAST);
    }

    public static boolean isLiked(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_LIKE);
    }

    public static boolean isStarred(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_STARRED);
    }

    public static boolean isRead(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_READ);
    }

    public static boolean isFresh(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_FRESH);
    }

    public static boolean isSubscription(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.startsWith(PREFIX_SUBSCRIPTION);
    }

    public static boolean isWebFeed(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.startsWith(PREFIX_WEBFEED);
    }

    public static boolean isLabel(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        // "/label/" may appear anywhere after the "user/" prefix check, not only right after the
        // user ID.
        return streamId.startsWith(PREFIX_USER) && (streamId.indexOf(INFIX_LABEL) != -1);
    }

    public static boolean isRecommendation(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.startsWith(PREFIX_USER) && (streamId.indexOf(INFIX_RECOMMENDATIONS) != -1);
    }

    public static boolean isFollowing(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.endsWith(SUFFIX_FOLLOWING);
    }

    public static boolean isPopular(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.startsWith(PREFIX_POPULAR);
    }

    public static boolean isSplice(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        return streamId.startsWith(PREFIX_SPLICE);
    }

    public static boolean canShowReadStateWhenUnsubscribed(String streamId) {
        /*
         * A null stream, popular streams, spliced streams and recommendation
         * streams can show read state without a subscription.
         */
        return streamId == null ||
                isPopular(streamId) ||
                isSplice(streamId) ||
                isRecommendation(streamId);
    }

    /**
     * Replaces {@code -} with the specified user ID in the specified stream ID.
     *
     * @param streamId The stream ID.
     * @param userId The user ID.
     *
     * @return The stream ID with {@code -} replaced with {@code userId}. If the
     * stream ID does not start with {@code user/-/}, the original string will
     * be returned.
     *
     * @throws NullPointerException if any parameter is {@code null}.
     */
    public static String setUserId(String streamId, String userId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }

        // Only an exact "user/-/" prefix is replaced; the substring keeps the '/' after "-". For
        // example, ("user/-/state/com.google/starred", "123") gives
        // "user/123/state/com.google/starred".
        if (streamId.startsWith(PREFIX_USER + "-/")) {
            return PREFIX_USER + userId + streamId.substring((PREFIX_USER + "-").length());
        } else {
            return streamId;
        }
    }

    /**
     * Replaces {@code -} with the specified user ID in the specified stream
     * IDs.
     *
     * @param streamIds The stream IDs.
     * @param userId The user ID.
     *
     * @throws NullPointerException if {@code streamIds} or {@code userId} is
     * {@code null}.
     */
    public static void setUserId(List<String> streamIds, String userId) {
        if (streamIds == null) {
            throw new NullPointerException("Stream ID list is null");
        }

        if (userId == null) {
            throw new NullPointerException("User ID is null");
        }

        // Rewrites the list in place, so it must support set(). A null element throws from
        // setUserId(String, String).
        for (int i = 0; i < streamIds.size(); i++) {
            String streamId = streamIds.get(i);
            streamId = setUserId(streamId, userId);
            streamIds.set(i, streamId);
        }
    }

    public static boolean isUserIdMissing(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        // Same test setUserId uses to decide whether to substitute.
        return streamId.startsWith(PREFIX_USER + "-/");
    }

    /**
     * Replaces the user ID with {@code -} in the specified stream ID.
     *
     * @param streamId The stream ID.
     *
     * @return The stream ID with the user ID replaced with {@code -}. If the
     * stream ID did not contain a user ID, the original string will be
     * returned.
     *
     * @throws NullPointerException if {@code streamId} is {@code null}.
     */
    public static String unsetUserId(String streamId) {
        if (streamId == null) {
            throw new NullPointerException("Stream ID is null");
        }

        // Replaces the text between "user/" and the next '/'. For example, "user/123/label/x"
        // gives "user/-/label/x". With no further '/', as in "user/123", the ID comes back
        // unchanged.
        if (streamId.startsWith(PREFIX_USER) && !streamId.startsWith(PREFIX_USER + "-/")) {
            int typeOffset = PREFIX_USER.length();
            int userIdOffset = streamId.indexOf('/', typeOffset);
            if (userIdOffset != -1) {
                streamId = streamId.substring(0, typeOffset) + '-' + streamId.substring(userIdOffset);
            }
        }

        return streamId;
    }

    public static String createSpliceStreamId(String... streamIds) {
        if (streamIds == null) {
            throw new NullPointerException();
        }

        // At least one ID is required. A single ID gives "splice/<id>" with no separator.
        if (streamIds.length < 1) {
            throw new IllegalArgumentException();
        }

        StringBuilder builder = new StringBuilder(PREFIX_SPLICE);

        for (int i = 0; i < streamIds.length; i++) {
            if (i != 0) {
                builder.append('|');
            }

            String streamId = streamIds[i];

            // A null element throws partway through; the partial builder is discarded.
            if (streamId == null) {
                throw new NullPointerException();
            }

            // IDs are joined with '|' as given, without escaping.
            builder.append(streamId);
        }

        return builder.toString();
    }

    /**
     * Determines whether read items should stay visible in the specified
     * stream. This is the case for starred items, "my stuff" and notes.
     *
     * @param streamId The stream ID.
     *
     * @return {@code true} if read items should stay visible; otherwise,
     * {@code false}.
     */
    public static boolean getReadItemsVisible(String streamId) {
        // A null ID throws from isStarred rather than returning false.
        return isStarred(streamId) || isMyStuff(streamId) || isNotes(streamId);
    }

    /**
     * Static helpers only; not instantiable.
     */
    private ReaderStream() {
    }
}

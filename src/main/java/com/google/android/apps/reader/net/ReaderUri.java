/*
 * Produces every request address of the web service from one base address read from a system
 * property, plus the form body that fetches item contents. builder appends the path and the client
 * parameter. Each public method then adds its own query parameters in a fixed order and skips
 * optional ones that are null. The remaining helpers size requests in whole pages of PAGE_SIZE.
 */
package com.google.android.apps.reader.net;

import android.net.Uri;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the URIs of the web service. Every builder returns the same string for the same
 * arguments: pending actions and cache timestamps are keyed by these strings.
 */
public final class ReaderUri {

    /**
     * The system property that names the base address of the web service.
     */
    private static final String PROPERTY_BASE = "reader.service.base";

    /**
     * The base address of the web service; it must be https.
     */
    private static final String BASE = System.getProperty(PROPERTY_BASE, "https://localhost/api");

    /** Number of items in one page of a stream. */
    private static final int PAGE_SIZE = 20;

    /**
     * The path is appended as already encoded, so slashes in it stay as separators. The client
     * parameter always comes first, which keeps the strings equal for equal arguments.
     */
    private static Uri.Builder builder(String path) {
        return Uri.parse(BASE).buildUpon().appendEncodedPath(path)
                .appendQueryParameter("client", ReaderClient.CLIENT_NAME);
    }

    /**
     * Used for the endpoints that take no parameters besides client.
     */
    private static Uri uri(String path) {
        return builder(path).build();
    }

    /**
     * A null value leaves the parameter out entirely instead of sending it with no value.
     */
    private static void appendOptional(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }

    /**
     * Appends the count, which is left out when it is not positive so that the identity of a
     * list does not depend on how many items a request asks for.
     */
    private static void appendLimit(Uri.Builder builder, int limit) {
        if (limit > 0) {
            builder.appendQueryParameter("n", Integer.toString(limit));
        }
    }

    public static Uri token() {
        return uri("token");
    }

    public static Uri userInfo() {
        return uri("user-info");
    }

    public static Uri tagList() {
        return uri("tag-list");
    }

    public static Uri subscriptionList() {
        return uri("subscription-list");
    }

    public static Uri friendList() {
        return uri("friend-list");
    }

    public static Uri unreadCount() {
        return uri("unread-count");
    }

    public static Uri overview() {
        return uri("overview");
    }

    public static Uri recommendationList(int n) {
        // Unlike appendLimit, this always sends n, even when it is zero or negative.
        return builder("recommendation-list").appendQueryParameter("n", Integer.toString(n))
                .build();
    }

    public static Uri streamDetails(String streamId) {
        return builder("stream-details").appendQueryParameter("s", streamId).build();
    }

    /**
     * The directory search; pages are selected by a <code>start</code> parameter that the
     * loader appends.
     */
    public static Uri directorySearch(String query) {
        return builder("directory-search").appendQueryParameter("q", query).build();
    }

    public static Uri listPreferences() {
        return uri("list-preferences");
    }

    public static Uri listStreamPreferences() {
        return uri("list-stream-preferences");
    }

    /**
     * The contents of a stream as JSON; later pages are selected by a <code>c</code>
     * parameter that the loader appends.
     */
    public static Uri streamContents(String streamId, String excludeTarget, String rankingCode,
            int limit) {
        // Parameters are always added in the order s, xt, r, n, so the same arguments give the
        // same URI string.
        Uri.Builder builder = builder("stream-contents").appendQueryParameter("s", streamId);
        appendOptional(builder, "xt", excludeTarget);
        appendOptional(builder, "r", rankingCode);
        appendLimit(builder, limit);
        return builder.build();
    }

    public static Uri streamItemsIds(String streamId, String excludeTarget, String rankingCode,
            int limit) {
        // Takes the same parameters in the same order as streamContents, so the two URIs for one
        // stream differ only in their path.
        Uri.Builder builder = builder("stream-items-ids").appendQueryParameter("s", streamId);
        appendOptional(builder, "xt", excludeTarget);
        appendOptional(builder, "r", rankingCode);
        appendLimit(builder, limit);
        return builder.build();
    }

    /**
     * @param streamId the stream to search in, or <code>null</code> to search all items
     */
    public static Uri searchItemsIds(String streamId, String query, int limit) {
        // Here q comes before the optional s, so the parameter order differs from the stream
        // builders.
        Uri.Builder builder = builder("search-items-ids").appendQueryParameter("q", query);
        appendOptional(builder, "s", streamId);
        appendLimit(builder, limit);
        return builder.build();
    }

    /**
     * The contents of the items posted with {@link #createStreamItemsContentsData(long...)}.
     *
     * @param streamId the stream the items are in, or <code>null</code>
     */
    public static Uri streamItemsContents(String streamId) {
        Uri.Builder builder = builder("stream-items-contents");
        appendOptional(builder, "s", streamId);
        return builder.build();
    }

    /**
     * Creates the form body that asks for the contents of the given items, one <code>i</code>
     * field for each numeric item id.
     */
    public static HttpEntity createStreamItemsContentsData(long... itemIds) throws IOException {
        // Adds one i field per id, in the given order. Duplicate ids are sent twice, and an empty
        // array gives an empty body.
        List<NameValuePair> params = new ArrayList<NameValuePair>(itemIds.length);
        for (long itemId : itemIds) {
            params.add(new BasicNameValuePair("i", Long.toString(itemId)));
        }
        // The IOException in the signature comes from this constructor, which declares an
        // exception for an unsupported encoding name.
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     * Rounds a count of items up to a whole number of pages, one page at least, so that a request
     * always names the count it asks for.
     */
    public static int roundUpItemCount(int count) {
        // Adding PAGE_SIZE - 1 before the integer division rounds up. For example, 1 gives 20, 20
        // gives 20 and 21 gives 40, while 0 or a small negative count falls to the one-page
        // minimum of 20.
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE) * PAGE_SIZE;
    }

    public static Uri itemEdit() {
        return uri("item-edit");
    }

    public static Uri editTag() {
        return uri("edit-tag");
    }

    public static Uri markAllAsRead() {
        return uri("mark-all-as-read");
    }

    public static Uri editSubscription() {
        return uri("edit-subscription");
    }

    public static Uri disableTag() {
        return uri("disable-tag");
    }

    public static Uri itemDelete() {
        return uri("item-delete");
    }

    public static Uri renameTag() {
        return uri("rename-tag");
    }

    public static Uri setPreference() {
        return uri("set-preference");
    }

    public static Uri setStreamPreference() {
        return uri("set-stream-preference");
    }

    public static Uri subscriptionQuickAdd() {
        return uri("subscription-quick-add");
    }

    public static Uri subscriptionWebfeedConfirmation() {
        return uri("subscription-webfeed-confirmation");
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private ReaderUri() {
    }
}

// Replaces com.google.android.feeds.FeedLoader, an outside library class that can't be had here:
// it loads a URL through a java.net.ContentHandler, once, page by page with a continuation, or
// page by page with a start index.
package com.google.android.feeds;

import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads feeds. Each load opens a new, unconnected URLConnection and hands it to the content
 * handler, which connects, reads and stores the content, and returns a {@link #documentInfo}.
 */
public final class FeedLoader {

    private FeedLoader() {
    }

    /** What a content handler read: its count of entries (-1: not known) and continuation. */
    private static final class DocumentInfo {
        final int mCount;
        final String mContinuation;

        DocumentInfo(int count, String continuation) {
            mCount = count;
            mContinuation = continuation;
        }
    }

    public static Object documentInfo() {
        return new DocumentInfo(-1, null);
    }

    public static Object documentInfo(int count) {
        return new DocumentInfo(count, null);
    }

    /**
     * @param continuation the token of the next page, or null when there is none
     */
    public static Object documentInfo(int count, String continuation) {
        return new DocumentInfo(count, continuation);
    }

    private static int getCount(Object info) {
        return info instanceof DocumentInfo ? Math.max(((DocumentInfo) info).mCount, 0) : 0;
    }

    private static String getContinuation(Object info) {
        return info instanceof DocumentInfo ? ((DocumentInfo) info).mContinuation : null;
    }

    /**
     * Loads the URI once; the handler's exceptions reach the caller as they are.
     *
     * @return what the handler returned
     */
    public static Object loadFeed(ContentHandler handler, Uri uri) throws IOException {
        final URLConnection connection = new URL(uri.toString()).openConnection();
        return handler.getContent(connection);
    }

    /**
     * Loads the URI, then the pages its continuations name (the continuation in the query
     * parameter continuationParam), until count entries are loaded or no continuation is left.
     * Sets {@link FeedExtras#EXTRA_MORE} in extras when one is left.
     */
    public static void loadContinuedFeed(ContentHandler handler, Uri uri,
            String continuationParam, int count, Bundle extras) throws IOException {
        Object info = loadFeed(handler, uri);
        int loaded = getCount(info);
        String continuation = getContinuation(info);
        while (continuation != null && loaded < count) {
            final Uri page = uri.buildUpon().appendQueryParameter(continuationParam, continuation)
                    .build();
            info = loadFeed(handler, page);
            loaded += getCount(info);
            continuation = getContinuation(info);
        }
        extras.putBoolean(FeedExtras.EXTRA_MORE, continuation != null);
    }

    /**
     * Loads pages of pageSize entries, the first at startIndex (in the query parameter
     * indexParam), until count entries are loaded or a page comes back short. Sets
     * {@link FeedExtras#EXTRA_MORE} in extras when the last page was full.
     */
    public static void loadIndexedFeed(ContentHandler handler, Uri uri, String indexParam,
            int startIndex, int pageSize, int count, Bundle extras) throws IOException {
        int index = startIndex;
        int loaded = 0;
        boolean more;
        do {
            final Uri page = uri.buildUpon().appendQueryParameter(indexParam,
                    Integer.toString(index)).build();
            final int pageCount = getCount(loadFeed(handler, page));
            loaded += pageCount;
            index += pageSize;
            more = pageCount >= pageSize;
        } while (more && loaded < count);
        extras.putBoolean(FeedExtras.EXTRA_MORE, more);
    }
}

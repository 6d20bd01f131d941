package com.google.android.apps.reader.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.feeds.FeedLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedLoaderTest {

    /**
     * Answers as a stream handler does: pages of 20 items of a 50-item stream, the continuation
     * naming the next page; a start index pages 10 items of 25. Notes each URL it is given.
     */
    private static class PagedHandler extends ContentHandler {
        final List<String> mUrls = new ArrayList<String>();

        @Override
        public Object getContent(URLConnection connection) {
            mUrls.add(connection.getURL().toString());
            Uri uri = Uri.parse(connection.getURL().toString());
            if (uri.getQueryParameter("start") != null) {
                int start = Integer.parseInt(uri.getQueryParameter("start"));
                return FeedLoader.documentInfo(Math.max(0, Math.min(10, 25 - start)));
            }
            String c = uri.getQueryParameter("c");
            int page = c == null ? 0 : Integer.parseInt(c);
            int count = Math.min(20, 50 - 20 * page);
            return FeedLoader.documentInfo(count, 20 * (page + 1) < 50 ? "" + (page + 1) : null);
        }
    }

    @Test
    public void pagedLoadsStopAtTheirCountOrTheEnd() throws Exception {
        Uri uri = Uri.parse("https://127.0.0.1/api/stream?n=20");

        PagedHandler handler = new PagedHandler();
        Bundle extras = new Bundle();
        FeedLoader.loadContinuedFeed(handler, uri, "c", 40, extras);
        assertEquals(Arrays.asList(uri.toString(), uri + "&c=1"), handler.mUrls);
        assertTrue(extras.getBoolean("com.google.feeds.cursor.extra.MORE"));

        handler = new PagedHandler();
        FeedLoader.loadContinuedFeed(handler, uri, "c", 100, extras);
        assertEquals(3, handler.mUrls.size());
        assertFalse(extras.getBoolean("com.google.feeds.cursor.extra.MORE"));

        handler = new PagedHandler();
        FeedLoader.loadIndexedFeed(handler, uri, "start", 0, 10, 100, extras);
        assertEquals(Arrays.asList(uri + "&start=0", uri + "&start=10", uri + "&start=20"),
                handler.mUrls);
        assertFalse(extras.getBoolean("com.google.feeds.cursor.extra.MORE"));
    }
}

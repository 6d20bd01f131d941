// Replaces com.google.android.feeds.FeedExtras, an outside library interface that can't be had
// here: the keys of a feed cursor's extras.
package com.google.android.feeds;

/**
 * Keys of the extras Bundle of a cursor made by {@link FeedProvider}.
 */
public interface FeedExtras {

    /** Present when the load failed (a description of the error). */
    String EXTRA_ERROR = "com.google.feeds.cursor.extra.ERROR";

    /** Boolean: more rows can be loaded. */
    String EXTRA_MORE = "com.google.feeds.cursor.extra.MORE";

    /** An Intent the user can start to clear the error. */
    String EXTRA_SOLUTION = "com.google.feeds.cursor.extra.SOLUTION";

    /** Long: when the data was loaded, in milliseconds. */
    String EXTRA_TIMESTAMP = "com.google.feeds.cursor.extra.TIMESTAMP";
}

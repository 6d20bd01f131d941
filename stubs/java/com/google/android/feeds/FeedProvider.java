// Replaces com.google.android.feeds.FeedProvider, an outside library class that can't be had
// here: it gives a provider's cursor the extras of its load.
package com.google.android.feeds;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

/**
 * Cursors whose {@link Cursor#getExtras()} are the extras of the load that made them.
 */
public final class FeedProvider {

    private FeedProvider() {
    }

    public static Cursor feedCursor(Cursor cursor, Bundle extras) {
        return new ExtrasCursor(cursor, extras);
    }

    /**
     * A cursor of the rows there are, with {@link FeedExtras#EXTRA_ERROR} and, when solution is
     * not null, {@link FeedExtras#EXTRA_SOLUTION} in its extras.
     */
    public static Cursor errorCursor(Cursor cursor, Bundle extras, Throwable error,
            Intent solution) {
        extras.putString(FeedExtras.EXTRA_ERROR, String.valueOf(error));
        if (solution != null) {
            extras.putParcelable(FeedExtras.EXTRA_SOLUTION, solution);
        }
        return feedCursor(cursor, extras);
    }

    private static final class ExtrasCursor extends CursorWrapper {

        private final Bundle mExtras;

        ExtrasCursor(Cursor cursor, Bundle extras) {
            super(cursor);
            mExtras = extras;
        }

        @Override
        public Bundle getExtras() {
            return mExtras;
        }
    }
}

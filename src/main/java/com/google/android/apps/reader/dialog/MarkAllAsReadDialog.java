/*
 * Base for dialogs that mark every item under the mData URI as read. Subclasses call markAllAsRead
 * with a cutoff, which hands the request to ReaderContract.Items through a handler built in
 * onCreate, so it must not be called before onCreate.
 */
package com.google.android.apps.reader.dialog;

import android.content.AsyncQueryHandler;
import android.os.Bundle;

import com.google.android.apps.reader.provider.ReaderContract;

abstract class MarkAllAsReadDialog extends DataDialog {
    private AsyncQueryHandler mQueryHandler;

    protected MarkAllAsReadDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueryHandler = new QueryHandler();
    }

    protected final void markAllAsRead(long olderThan) {
        ReaderContract.Items.markAllAsRead(mQueryHandler, 0, null, mData, olderThan);
    }

    private final class QueryHandler extends AsyncQueryHandler {
        private QueryHandler() {
            super(getActivity().getContentResolver());
        }
    }
}

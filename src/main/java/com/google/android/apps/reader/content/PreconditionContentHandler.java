/*
 * Wraps another ContentHandler so that a Callable runs before the first delegated fetch. Every
 * call is then forwarded unchanged.
 */
package com.google.android.apps.reader.content;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/**
 * Runs a precondition once, before the first content is fetched through it. The provider uses it
 * to upload pending local actions before a download, so the download cannot overwrite edits that
 * have not been sent yet. A handler reused for continuation pages runs it only for the first page.
 */
class PreconditionContentHandler extends ContentHandler {
    private final ContentHandler mHandler;
    private final Callable<Void> mPrecondition;
    /**
     * Set only after call returns normally, so a failed precondition is tried again on the next
     * getContent.
     */
    private boolean mPreconditionMet;

    public PreconditionContentHandler(ContentHandler handler, Callable<Void> precondition) {
        if (handler == null) {
            throw new NullPointerException();
        }
        if (precondition == null) {
            throw new NullPointerException();
        }
        mHandler = handler;
        mPrecondition = precondition;
    }

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        if (!mPreconditionMet) {
            try {
                mPrecondition.call();
            } catch (IOException e) {
                // An IOException passes through unchanged. Any other exception is wrapped, so
                // callers see a single failure type and the cause is kept.
                throw e;
            } catch (Exception e) {
                IOException exception = new IOException("Precondition failed");
                exception.initCause(e);
                throw exception;
            }
            mPreconditionMet = true;
        }
        return mHandler.getContent(connection);
    }
}

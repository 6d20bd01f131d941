// Replaces com.google.android.feeds.JsonContentHandler, an outside library class that can't be
// had here: a content handler of JSON bodies.
package com.google.android.feeds;

import org.json.JSONException;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Reads the whole body as text and hands it to {@link #getContent(String)}.
 */
public abstract class JsonContentHandler extends ContentHandler {

    /**
     * @return what {@link #getContent(String)} returned
     * @throws IOException also when the JSON can't be read
     */
    @Override
    public Object getContent(URLConnection connection) throws IOException {
        final String json = ContentHandlerUtils.toString(connection);
        try {
            return getContent(json);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    protected abstract Object getContent(String json) throws JSONException;
}

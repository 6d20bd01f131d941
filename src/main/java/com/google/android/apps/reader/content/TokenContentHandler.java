package com.google.android.apps.reader.content;

import com.google.android.feeds.ContentHandlerUtils;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Parses a token returned from the server. Trims the leading and trailing
 * whitespace automatically.
 *
 */
public class TokenContentHandler extends ContentHandler {
    public TokenContentHandler() {
    }

    public String getContent(URLConnection connection) throws IOException {
        return ContentHandlerUtils.toString(connection).trim();
    }
}

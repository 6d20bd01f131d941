// Replaces com.google.android.feeds.ContentHandlerUtils, an outside library class that can't be
// had here: reading a URLConnection's body, uncompressed and decoded.
package com.google.android.feeds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Helpers for content handlers.
 */
public final class ContentHandlerUtils {

    /** The charset of a text body whose Content-Type names none (as HTTP/1.1 has it). */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    private ContentHandlerUtils() {
    }

    /**
     * The body, uncompressed as its Content-Encoding says ("gzip", or "deflate" as raw deflate
     * data). The caller closes it.
     */
    public static InputStream getUncompressedInputStream(URLConnection connection)
            throws IOException {
        final InputStream in = connection.getInputStream();
        final String encoding = connection.getContentEncoding();
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GZIPInputStream(in);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            return new InflaterInputStream(in, new Inflater(true));
        } else {
            return in;
        }
    }

    /**
     * The charset parameter of the Content-Type, or ISO-8859-1 when it has none.
     */
    public static String getCharSet(URLConnection connection) {
        final String contentType = connection.getContentType();
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                final String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /**
     * The whole body, uncompressed and decoded in its charset.
     */
    public static String toString(URLConnection connection) throws IOException {
        final InputStream in = getUncompressedInputStream(connection);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(getCharSet(connection));
        } finally {
            in.close();
        }
    }
}

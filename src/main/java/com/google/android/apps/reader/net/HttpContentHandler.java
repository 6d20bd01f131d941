package com.google.android.apps.reader.net;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;

/**
 * Gets HTTP connection content.
 */
public abstract class HttpContentHandler extends ContentHandler {

    /**
     * Opens a connection.
     *
     * @param uri to open connection to
     * @return connection opened
     * @throws IOException
     */
    private static HttpURLConnection openConnection(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        // The cast throws ClassCastException unless the URI uses an HTTP scheme.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setAllowUserInteraction(false);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Skips to the end of the input stream.
     * @param input stream to skip to end of.  
     * @throws IOException if failed to read the input stream.
     */
    protected static void skipAll(InputStream input) throws IOException {
        // skip may stop before the end, so read() confirms end of stream and the loop repeats if a
        // byte was still there. That byte is discarded.
        do {
            input.skip(Long.MAX_VALUE);
        } while (input.read() != -1);
    }

    /**
     * Gets HTTP content.
     *
     * @param uri to GET
     * @param handler to fetch the content with.
     * @return content for the given URI
     * @throws IOException if content could not be fetched
     */
    public static Object getContent(String uri, ContentHandler handler)
            throws IOException {
        return getContent(Uri.parse(uri), handler);
    }

    /**
     * Gets HTTP content.
     *
     * @param uri to GET
     * @param handler to fetch the content with.
     * @return content for the given URI
     * @throws IOException if content could not be fetched
     */
    public static Object getContent(Uri uri, ContentHandler handler)
            throws IOException {
        // A handler throws HttpRetryException without a location after invalidating its
        // credentials. One retry is made, each attempt on a fresh connection, and a second failure
        // propagates.
        Object content;
        try {
            content = getHttpContent(uri, handler);
        } catch (HttpRetryException e) {
            // Retry once, unless the server named another location.
            if (e.getLocation() != null) {
                throw e;
            }
            content = getHttpContent(uri, handler);
        }
        return content;
    }

    /**
     * Gets HTTP content.
     *
     * @param uri to GET
     * @param handler to fetch the content with.
     * @return content for the given URI
     * @throws IOException if content could not be fetched
     */
    private static Object getHttpContent(Uri uri, ContentHandler handler)
            throws IOException {
        // A new connection per call, because an HttpURLConnection serves only one request.
        HttpURLConnection connection = openConnection(uri);
        return handler.getContent(connection);
    }

    /**
     * Sets the request body; it is sent with each later request, including a retry.
     */
    public abstract void setEntity(HttpEntity data);

    /**
     * Gets HTTP response code.
     *
     * @param uri of url to GET
     * @return response code
     * @throws IOException if the response code could not be fetched (if, for
     *             instance there's an error sending the request)
     */
    public static int getResponseCode(Uri uri, HttpContentHandler handler)
            throws IOException {
        // Same single-retry rule as getContent.
        int value;
        try {
            value = getHttpResponseCode(uri, handler);
        } catch (HttpRetryException e) {
            // Retry once, unless the server named another location.
            if (e.getLocation() != null) {
                throw e;
            }
            value = getHttpResponseCode(uri, handler);
        }
        return value;
    }

    /**
     * Gets HTTP response code.
     *
     * @param uri of url to request
     * @return response code
     */
    private static int getHttpResponseCode(Uri uri, HttpContentHandler handler)
            throws IOException {
        HttpURLConnection connection = openConnection(uri);
        return handler.getResponseCode(connection);
    }

    /**
     * Gets the response code of a URL connection.
     *
     * @param connection to read from
     * @return response code as an integer
     * @throws IOException
     */
    public abstract int getResponseCode(URLConnection connection) throws IOException;
}

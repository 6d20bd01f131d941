/*
 * Fetches one URL on a background thread and runs the page through Html.fromHtml with itself as
 * tag handler. That lets it take over the parser's SAX events and read the title and the meta
 * description. Parsing is cut short by throwing a private exception at the end of the head or the
 * start of the body, so only the document head is examined. Results and any redirect target are
 * stored through synchronized setters. onPostExecute then marks the task finished and runs the
 * optional callback on the main thread. Caught failures are logged and leave the fields null.
 */
package com.google.android.apps.reader.app;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.util.Log;

import com.google.android.feeds.ContentHandlerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Helper to fetch title and description information for a web location by
 * parsing only up until the content or body section of the specified location.
 * <p>
 * Also tracks any redirects that may have been followed in case the final
 * location is needed.
 */
class PageInfoTask extends AsyncTask<URL, Void, Void>
        implements Html.TagHandler, ContentHandler {

    private static final String TAG = "PageInfoTask";

    private static final int KB = 1024;
    /**
     * Upper bound of 131,072 characters read from the response.
     */
    private static final int MAX_LENGTH = 128 * KB;

    /**
     * The parser's original SAX handler, captured on the first handleTag call. Every SAX event
     * received here is forwarded to it, so Html's own conversion keeps working.
     */
    private ContentHandler mHtmlContentHandler;

    /**
     * Set on the main thread in onPostExecute and read there by callers.
     */
    private boolean mFinished;

    /**
     * May be null, for example while the owning activity is being recreated; completion then only
     * sets mFinished.
     */
    private Runnable mCallback;

    private String mTitle;
    private String mDescription;
    private URL mRedirectLocation;
    /**
     * Length of the output at the opening title tag, marking where the title text begins.
     */
    private int mTitleStart;

    /**
     * Reads the decompressed body as text in the response's character set, stopping at end of
     * stream or when the buffer is full.
     */
    private static String toString(URLConnection http) throws IOException {
        final InputStream in = ContentHandlerUtils.getUncompressedInputStream(http);
        try {
            final String charSet = ContentHandlerUtils.getCharSet(http);
            final Reader reader = new InputStreamReader(in, charSet);

            // Cap the buffer at the content length, if known
            final int contentLength = http.getContentLength();
            final int max =
                    contentLength == -1 ? MAX_LENGTH : Math.min(contentLength, MAX_LENGTH);

            final StringBuilder builder = new StringBuilder(max);
            final char[] read = new char[4 * KB];
            // No read exceeds the remaining capacity, so the builder never grows past the limit.
            while (builder.length() < builder.capacity()) {
                final int remaining = builder.capacity() - builder.length();
                final int toRead = Math.min(remaining, read.length);
                final int result = reader.read(read, 0, toRead);
                if (result == -1) {
                    break;
                }
                builder.append(read, 0, result);
            }

            return builder.toString();
        } finally {
            in.close();
        }
    }

    @Override
    protected Void doInBackground(URL... params) {
        // Exactly one URL is accepted.
        if (params.length != 1) {
            throw new IllegalArgumentException();
        }

        final URL source = params[0];

        try {
            final HttpURLConnection http = (HttpURLConnection) source.openConnection();

            try {
                http.setInstanceFollowRedirects(true);
                http.setAllowUserInteraction(false);

                http.setRequestProperty("User-Agent", "Mozilla/5.0");

                // Only parse successful responses
                final int responseCode = http.getResponseCode();
                // A non-200 response is treated as an I/O error and logged below, leaving the
                // title and description null.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Unexpected response code: " + responseCode);
                }

                // Once the response has arrived, getURL reports the final location, so a
                // difference means a redirect was followed.
                final URL actualLocation = http.getURL();
                if (!source.equals(actualLocation)) {
                    setRedirectURL(actualLocation);
                }

                // No images are needed; the tag handler collects the page info
                final String html = toString(http);
                // No image getter is needed. Passing this as the tag handler is what starts the
                // capture.
                Html.fromHtml(html, null, this);
            } finally {
                http.disconnect();
            }
        } catch (InterruptParserException ex) {
            // Parsing was interrupted as part of normal operation
        } catch (IOException e) {
            Log.e(TAG, "i/o error", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime error", e);
        } catch (Error e) {
            Log.e(TAG, "severe error", e);
        }

        // Returning normally lets onPostExecute run even after a caught failure.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Set before the callback, so the callback sees isFinished() as true.
        mFinished = true;

        if (mCallback != null) {
            mCallback.run();
        }
    }

    public void setCallback(Runnable callback) {
        mCallback = callback;
    }

    /**
     * Accessors are synchronized because the fields are written on the worker thread and read on
     * the main thread.
     */
    public synchronized URL getRedirectURL() {
        return mRedirectLocation;
    }

    private synchronized void setRedirectURL(URL location) {
        mRedirectLocation = location;
    }

    public synchronized String getTitle() {
        return mTitle;
    }

    private synchronized void setTitle(String title) {
        mTitle = title;
    }

    public synchronized String getDescription() {
        return mDescription;
    }

    private synchronized void setDescription(String description) {
        mDescription = description;
    }

    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        final ContentHandler contentHandler = xmlReader.getContentHandler();
        if (contentHandler != this) {
            mHtmlContentHandler = contentHandler;
            xmlReader.setContentHandler(this);
        }

        if ("title".equalsIgnoreCase(tag)) {
            if (opening) {
                // The title is the text appended between the title tags, with whitespace
                // collapsed; for example "  My\n  Page " becomes "My Page".
                mTitleStart = output.length();
            } else {
                String title = output.subSequence(mTitleStart, output.length()).toString();
                title = title.replaceAll("\\s+", " ");
                title = title.trim();
                setTitle(title);
            }
        } else if (("head".equalsIgnoreCase(tag) && !opening)
                || ("body".equalsIgnoreCase(tag) && opening)) {
            // Stopping here skips the rest of the page, and doInBackground catches the exception
            // as a normal finish.
            throw new InterruptParserException();
        }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        mHtmlContentHandler.processingInstruction(target, data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        mHtmlContentHandler.setDocumentLocator(locator);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        mHtmlContentHandler.startPrefixMapping(prefix, uri);
    }

    @Override
    public void startDocument() throws SAXException {
        mHtmlContentHandler.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        // Forwarded first so Html still sees every element. A later description meta tag
        // overwrites an earlier one.
        mHtmlContentHandler.startElement(uri, localName, qName, atts);

        // Detect META description tags
        if ("meta".equalsIgnoreCase(localName)) {
            final String name = atts.getValue("name");
            if ("description".equalsIgnoreCase(name)) {
                setDescription(atts.getValue("content"));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mHtmlContentHandler.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mHtmlContentHandler.endElement(uri, localName, qName);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        mHtmlContentHandler.skippedEntity(name);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        mHtmlContentHandler.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        mHtmlContentHandler.endPrefixMapping(prefix);
    }

    @Override
    public void endDocument() throws SAXException {
        mHtmlContentHandler.endDocument();
    }

    /**
     * Internal exception that signals that it's OK to interrupt the parser
     * early since we've retrieved the information desired.
     */
    private static class InterruptParserException extends RuntimeException {
    }
}

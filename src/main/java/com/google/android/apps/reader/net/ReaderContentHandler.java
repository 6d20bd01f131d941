package com.google.android.apps.reader.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.accounts.Account;
import com.google.android.accounts.AccountManager;
import com.google.android.accounts.AuthenticatorException;
import com.google.android.accounts.OperationCanceledException;
import com.google.android.apps.reader.util.Config;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

/**
 * Streams the response of an HTTP request to the content handler passed into
 * the constructor, if the connection yields HTTP 200.
 */
public class ReaderContentHandler extends HttpContentHandler {

    private static final String TAG = "ReaderContentHandler";

    /**
     * Chunk size for copying a POST body into the connection.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Milliseconds, e.g. 30000 is 30 seconds; used for the auth token wait and for the connect and
     * read timeouts.
     */
    private static final int TIMEOUT = 30000;

    // Weak keys, so errors and their solutions can be garbage-collected.
    private static Map<Throwable, Intent> sSolutions =
            new WeakHashMap<Throwable, Intent>();

    /**
     * Creates a solvable I/O error.
     *
     * @param message user-readable error message
     * @param solution that invoke to solve the error
     */
    private static IOException newSolvableIOException(String message, Intent solution) {
        IOException e = new IOException(message);
        // Registers the intent so getSolutionForError can find it from this exception or any
        // exception it causes.
        sSolutions.put(e, solution);
        return e;
    }

    /**
     * Gets a solution for the given throwable or one of its causes, if one was
     * created using {@link #newSolvableIOException(String, Intent)}.
     *
     * @param t {@code Throwable} that may be linked with a solution
     * @return solution that invoke to solve the original throwable
     */
    public static Intent getSolutionForError(Throwable t) {
        // Walks the cause chain up to the first registered throwable or the root cause. Returns
        // null when none is registered. t must not be null.
        while (!sSolutions.containsKey(t) && t.getCause() != null) {
            t = t.getCause();
        }
        return sSolutions.get(t);
    }

    private static void clearNewTaskFlag(Intent intent) {
        // Clears only the NEW_TASK bit and keeps every other flag.
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Copies data from an input stream to an output stream.
     *
     * @param in stream to read from
     * @param out stream to write to
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int l = in.read(buffer); l != -1; l = in.read(buffer)) {
            out.write(buffer, 0, l);
        }
        out.flush();
    }

    /**
     * Builds a {@code User-Agent} header value.
     */
    private static String getUserAgent(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String name = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(name, 0);
            // Yields, e.g., "pkg.name/42 (gzip)". The lookup is for this application's own
            // package, so NameNotFoundException is rethrown unchecked.
            return name + "/" + info.versionCode + " (gzip)";
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private IOException newHttpResponseException(URL url, int responseCode, String responseMessage) {
        String message;
        // The URL appears in the message only when mConfig.logd() is true. Otherwise the message
        // reads like "Unexpected response: Not Found (404)".
        if (mConfig.logd()) {
            message = String.format("Unexpected response from %s: %s (%d)", url, responseMessage,
                    responseCode);
        } else {
            message = String.format("Unexpected response: %s (%d)", responseMessage, responseCode);
        }
        return new HttpResponseException(responseCode, message);
    }

    /**
     * Checks if an HTTP redirect is to a third-party host for third-party
     * authentication.
     */
    static boolean isThirdPartyRedirect(String location) throws MalformedURLException {
        // Relative locations and Google hosts are first-party; any other
        // host is a third party.
        return ((!location.startsWith("/")) && (!(new URL(location))
                .getAuthority().matches("(.*\\.)?google\\..*")));
    }

    private final ContentHandler mHandler;

    private final Config mConfig;

    private final AccountManager mAccountManager;

    private final String mPackageName;

    /**
     * Set by post and closed by the finally block of getResponseCode or getContent. Each of those
     * resets it first.
     */
    private Closeable mOutputStream;

    private final Account mAccount;

    private final boolean mNotifyAuthFailure;

    private final String mAuthTokenType;

    private final String mUserAgent;

    /**
     * When non-null, every request made by this handler is a POST.
     */
    private HttpEntity mPostData;

    /**
     * Creates a streaming content handler.
     *
     * @param handler to apply to the content stream passed to
     *            {@link #getContent(URLConnection)}
     * @param context to authenticate with
     * @param account to authenticate with; must not be null
     * @param authTokenType of the credentials to request
     * @param notifyAuthFailure notify user of auth errors
     */
    public ReaderContentHandler(ContentHandler handler, Context context, Account account,
            String authTokenType, boolean notifyAuthFailure) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        mHandler = handler;
        mConfig = Config.get(context);
        mAccountManager = AccountManager.get(context);
        mPackageName = context.getPackageName();
        mAccount = account;
        mAuthTokenType = authTokenType;
        mNotifyAuthFailure = notifyAuthFailure;
        mUserAgent = getUserAgent(context);
    }

    /**
     * Gets an auth token synchronously.
     *
     * @param type of the auth token to get
     * @throws IOException if an auth token can't be obtained
     */
    private Bundle blockingGetAuthTokenBundle(String type) throws IOException {
        // Blocks for up to TIMEOUT. Cancel and authenticator failures are wrapped so callers only
        // see IOException.
        try {
            return mAccountManager.getAuthToken(mAccount, type,
                    mNotifyAuthFailure, null, null)
                    .getResult(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (OperationCanceledException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        } catch (AuthenticatorException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Gets an auth token string synchronously.
     *
     * @param type of the auth token to get
     * @throws IOException if an auth token string can't be obtained
     */
    String blockingGetAuthToken(String type) throws IOException {
        Bundle r = blockingGetAuthTokenBundle(type);
        if (r.containsKey("authtoken")) {
            return r.getString("authtoken");
        }
        if (r.containsKey("intent")) {
            // The caller can get this intent back with getSolutionForError and start it so the
            // user can grant access.
            Intent i = r.getParcelable("intent");
            // Remove the NEW_TASK flag so the intent runs in the current task.
            clearNewTaskFlag(i);
            throw newSolvableIOException("User action required", i);
        }
        throw new IOException("Failed to obtain auth token");
    }

    /**
     * Posts data to a connection.
     *
     * @param connection to post with
     * @throws IOException if failed to write to the connection
     */
    private void post(URLConnection connection) throws IOException {
        // mPostData must supply a content type.
        Header contentType = mPostData.getContentType();
        connection.addRequestProperty(contentType.getName(), contentType.getValue());
        long contentLength = mPostData.getContentLength();
        connection.addRequestProperty("Content-Length", Long.toString(contentLength));

        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        httpConnection.setRequestMethod("POST");
        httpConnection.setDoOutput(true);

        InputStream in = mPostData.getContent();
        try {
            // The output stream is left open here and closed after the response is read.
            OutputStream out = connection.getOutputStream();
            copy(in, out);
            mOutputStream = out;
        } finally {
            in.close();
        }
    }

    private void invalidateAuthToken(String authtoken) {
        mAccountManager.invalidateAuthToken("com.google", authtoken);
    }

    /**
     * Gets the response code, reading and discarding the body of a 200
     * response.
     */
    @Override
    public int getResponseCode(URLConnection connection) throws IOException {
        // Reset so the finally block closes only a stream opened by this call.
        mOutputStream = null;
        try {
            int res = getHttpResponseCode(connection);
            // Only a 200 body is drained; other codes are returned without reading the body.
            if (res == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    skipAll(in);
                } finally {
                    in.close();
                }
            }
            return res;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        }
    }

    /**
     * Helper method to return the response code so that both {@code
     * getContent} and {@code getResponseCode} can share.
     */
    private int getHttpResponseCode(URLConnection connection) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        URL url = connection.getURL();
        String protocol = url.getProtocol();

        // Every HTTP request must be secure.
        if (!"https".equals(protocol)) {
            throw new IllegalArgumentException("Protocol is not secure: " + protocol);
        }

        String authtoken = blockingGetAuthToken(mAuthTokenType);

        // addRequestProperty is safe from duplicates because each attempt uses a new connection.
        connection.addRequestProperty("Authorization", "GoogleLogin auth=" + authtoken);
        // Accept compressed responses.
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");

        connection.addRequestProperty("User-Agent", mUserAgent);
        connection.setRequestProperty("Cache-Control", "no-cache, no-transform");

        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);

        // Do not follow redirects. We check the redirects manually so we can
        // process 3P redirects differently than those to google.com.
        httpConnection.setInstanceFollowRedirects(false);

        // The body must be written before getResponseCode sends the request.
        if (mPostData != null) {
            post(connection);
        }

        int responseCode;
        try {
            responseCode = httpConnection.getResponseCode();
        } catch (IOException e) {
            // Some connections throw these errors on a 401 without an
            // authentication challenge; treat them as a 401.
            String msg = e.getMessage();
            // Matched by exact message text; any other IOException propagates.
            if ("Received authentication challenge is null".equals(msg)
                    || "No authentication challenges found".equals(msg)) {
                responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
            } else {
                throw e;
            }
        }

        switch (responseCode) {
            case HttpURLConnection.HTTP_MOVED_TEMP:
                String location = httpConnection.getHeaderField("Location");
                if (location != null) {
                    if (location.startsWith("//")) {
                        location = protocol + ":" + location;
                    }
                    if (isThirdPartyRedirect(location)) {
                        // Third-party login happens in a browser, so the user gets an intent
                        // instead of a retry.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Tell the browser which application launched it.
                        intent.putExtra("com.android.browser.application_id", mPackageName);
                        throw newSolvableIOException("Third-party login required", intent);
                    }
                }
                // Fall through...
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // The token is invalidated so the retry gets a fresh one. The HttpRetryException
                // has no location, so HttpContentHandler retries once.
                invalidateAuthToken(authtoken);
                throw new HttpRetryException("Unauthorized", responseCode);
            default:
                return responseCode;
        }
    }

    /**
     * Delegates to the client-supplied content handler.
     */
    @Override
    public Object getContent(URLConnection connection) throws IOException {
        // Only getContent needs the delegate; getResponseCode works without it.
        if (mHandler == null) {
            throw new IllegalStateException();
        }

        mOutputStream = null;
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            int responseCode = getHttpResponseCode(connection);
            // Read before the delegate consumes the connection.
            String responseMessage = httpConnection.getResponseMessage();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    return mHandler.getContent(connection);
                // Any code other than 200, including other 2xx codes, becomes an
                // HttpResponseException.
                default:
                    URL url = connection.getURL();
                    throw newHttpResponseException(url, responseCode, responseMessage);
            }
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        }
    }

    @Override
    public void setEntity(HttpEntity data) {
        // The same entity is posted again on a retry, so its content must be readable more than
        // once.
        mPostData = data;
    }
}

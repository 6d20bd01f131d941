/*
 * Runs one sync pass for a single account. It first uploads queued user actions from the
 * pending_actions table as form POSTs, then downloads preferences, subscriptions, tags, unread
 * counts and a few recently used streams. setMode picks which steps call() runs, and the upload
 * can turn steps back on: any queued subscription edit or mark-all-as-read action forces a fresh
 * download of subscriptions or unread counts. call() records its start time, and downloadContent
 * turns that into a max-age for every content URI it loads. Uploads hold a lock shared by every
 * instance, and the edit token is fetched once and cached per instance.
 */
package com.google.android.apps.reader.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.HttpContentHandler;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.util.Config;

import java.io.IOException;
import java.net.ContentHandler;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;

/**
 * Each call() runs the steps enabled by the latest setMode. Flags raised during an upload, and the
 * cached token, stay set on this instance until setMode is called again.
 */
public class ReaderSync implements Callable<Void> {

    /**
     * With zero, every step runs: upload plus all five downloads.
     */
    public static final int MODE_DEFAULT = 0;

    /**
     * Bit value 2. Used alone, it turns off every download and leaves only the upload.
     */
    public static final int MODE_UPLOAD_ONLY = 1 << 1;

    /**
     * Bit value 4. Used alone or together with MODE_UPLOAD_ONLY, it leaves the upload and the
     * preference download, and turns off the other four downloads.
     */
    public static final int MODE_PREFERENCES_ONLY = 1 << 2;

    private static final String TAG = "ReaderSync";

    /*
     * Set to true to instruct the sync process to mark successfully committed
     * pending actions instead of deleting them (off by default.)
     */
    private static boolean KEEP_EDITS = false;

    /**
     * Static, so one lock serializes uploadPendingActions across every ReaderSync in the process.
     * A second sync queries pending rows only after the first has committed or deleted the ones it
     * posted.
     */
    private static final Object ACTION_SYNC_LOCK = new Object();

    /**
     * Returns true if the action was created more than one day ago.
     */
    private static boolean isExpired(long created) {
        // The comparison is strict. An action created 25 hours ago is expired; one created exactly
        // 24 hours ago is not.
        return (now() - created) > DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Return the current time in UTC.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The COLUMN_ indexes must match the order of PROJECTION.
     */
    private static interface PendingActionsQuery {
        final String[] PROJECTION = {
                "_id", "url", "data", "created",
        };
        int COLUMN_ID = 0;
        int COLUMN_URL = 1;
        int COLUMN_DATA = 2;
        int COLUMN_CREATED = 3;
    }

    /**
     * The stream id is written to the log only when Config enables debug logging.
     */
    private void logHttpNotFound(String streamId) {
        if (mConfig.logd()) {
            Log.w(TAG, "Stream not found: " + streamId);
        } else {
            Log.w(TAG, "Stream not found");
        }
    }

    protected final Context mContext;

    protected final Config mConfig;

    protected final SQLiteDatabase mDatabase;

    protected final Account mAccount;

    protected final ContentLoader mContentLoader;

    protected final SharedPreferences mReaderPreferences;

    /**
     * Used only by getToken, which casts its result to a String.
     */
    private final ContentHandler mTokenHandler;

    private final ContentHandler mPreferencesHandler;

    private final ContentHandler mStreamPreferencesHandler;

    /**
     * One handler is shared by every POST; post() sets its entity for each request and clears it
     * afterwards.
     */
    private final HttpContentHandler mPostHandler;

    /**
     * setMode always sets this to true, so call() uploads in every mode.
     */
    private boolean mUploadPendingActions;

    private boolean mDownloadPreferences;

    private boolean mDownloadSubscriptions;

    private boolean mDownloadTags;

    private boolean mDownloadUnreadCounts;

    private boolean mDownloadRecentStreams;

    /**
     * Set at the start of call(). downloadContent measures the elapsed time from here.
     */
    private long mSyncStart;

    /**
     * Null until getToken's first network fetch, then reused for the life of this instance.
     */
    private String mToken;

    protected ReaderSync(Context context, SQLiteDatabase database, Account account,
            ContentLoader contentLoader, ContentHandler tokenHandler,
            ContentHandler preferencesHandler, ContentHandler streamPreferencesHandler,
            HttpContentHandler postHandler) {

        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        if (database == null) {
            throw new NullPointerException("Database is null");
        }
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (contentLoader == null) {
            throw new NullPointerException("Feed resolver factory is null");
        }
        if (tokenHandler == null) {
            throw new NullPointerException("Token handler is null");
        }
        if (preferencesHandler == null) {
            throw new NullPointerException("Preferences handler is null");
        }
        if (streamPreferencesHandler == null) {
            throw new NullPointerException("Stream preferences handler is null");
        }
        if (postHandler == null) {
            throw new NullPointerException("HTTP POST handler is null");
        }

        mContext = context;
        mConfig = Config.get(context);
        mDatabase = database;
        mAccount = account;
        mContentLoader = contentLoader;
        // These are per-account preferences; downloadStream reads READ_ITEMS_VISIBLE from them.
        mReaderPreferences = ReaderPreference.getSharedPreferences(context, account);
        mTokenHandler = tokenHandler;
        mPreferencesHandler = preferencesHandler;
        mStreamPreferencesHandler = streamPreferencesHandler;
        mPostHandler = postHandler;

        // The default mode is set here so that every step is enabled until a caller picks another
        // mode.
        setMode(MODE_DEFAULT);
    }

    /**
     * Overwrites all six flags, including any that an earlier upload raised. Bits other than 2 and
     * 4 have no effect.
     */
    public void setMode(int mode) {
        final boolean uploadOnly = (mode & MODE_UPLOAD_ONLY) != 0;
        final boolean preferencesOnly = (mode & MODE_PREFERENCES_ONLY) != 0;

        mUploadPendingActions = true;
        // With mode 2 this gives false (upload only). With mode 4 or mode 6 it gives true. With
        // mode 0 it gives true.
        mDownloadPreferences = !uploadOnly || preferencesOnly;
        mDownloadSubscriptions = !uploadOnly && !preferencesOnly;
        mDownloadTags = !uploadOnly && !preferencesOnly;
        mDownloadUnreadCounts = !uploadOnly && !preferencesOnly;
        mDownloadRecentStreams = !uploadOnly && !preferencesOnly;
    }

    private Account getAccount() {
        return mAccount;
    }

    private SQLiteDatabase getReadableDatabase() {
        return mDatabase;
    }

    private SQLiteDatabase getWritableDatabase() {
        return mDatabase;
    }

    /**
     * Fetches the token lazily on first use. If the fetch throws, mToken stays null and the next
     * call tries again.
     */
    private String getToken() throws IOException {
        if (mToken == null) {
            mToken = (String) HttpContentHandler.getContent(ReaderUri.token(), mTokenHandler);
        }
        return mToken;
    }

    /*
     * Possible response codes are:
     * 
     * 200: Write successful (action committed)
     * 
     * 400: Bad request (not a valid feed URL) (action will never commit)
     * 
     * 403: Forbidden
     * 
     * 404: Not Found (not a valid feed URL) (action will never commit)
     */
    protected int post(Uri uri, HttpEntity data) throws IOException {
        if (uri == null) {
            throw new NullPointerException();
        }
        if (data == null) {
            throw new NullPointerException();
        }
        final HttpContentHandler postHandler = mPostHandler;
        try {
            // The entity is cleared in finally, so the shared handler never carries this body into
            // a later request, even if the request throws.
            postHandler.setEntity(data);
            // The status code comes back to uploadPendingActions, which decides from it whether to
            // keep or drop the row.
            return HttpContentHandler.getResponseCode(uri, postHandler);
        } finally {
            postHandler.setEntity(null);
        }
    }

    protected void get(Uri uri, ContentHandler handler) throws IOException {
        HttpContentHandler.getContent(uri, handler);
    }

    /**
     * Selects only this account's rows that have no committed stamp, oldest first, so actions are
     * replayed in the order they were created.
     */
    private Cursor queryPendingActions() {
        final SQLiteDatabase database = getReadableDatabase();
        final Account account = getAccount();

        return database.query("pending_actions",
                PendingActionsQuery.PROJECTION, "account_name"
                        + " = ? AND " + "committed" + " IS NULL",
                new String[] {
                    account.name
                },
                null, null, "created" + " ASC");
    }

    /**
     * If KEEP_EDITS is set, the row gets a committed time, which makes queryPendingActions skip it
     * from then on. Otherwise the row is deleted.
     */
    private void commitPendingAction(long id) {
        if (KEEP_EDITS) {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("committed", System.currentTimeMillis());
            database.update("pending_actions", values,
                    "_id" + " = ?", new String[] {
                        String.valueOf(id)
                    });
        } else {
            deletePendingAction(id);
        }
    }

    private void deletePendingAction(long id) {
        final SQLiteDatabase database = getWritableDatabase();
        database.delete("pending_actions",
                "_id" + " = ?", new String[] {
                    String.valueOf(id)
                });
    }

    /**
     * Posts each pending action. Depending on the response, it commits the row, drops it, or
     * leaves it for a later sync. An IOException from the token fetch or from a POST stops the
     * loop; rows already handled stay handled and the rest stay queued.
     */
    protected final void uploadPendingActions() throws IOException {
        synchronized (ACTION_SYNC_LOCK) {
            final Cursor cursor = queryPendingActions();
            try {
                final int count = cursor.getCount();
                if (count != 0) {
                    String.format("Uploading %d pending actions", count);
                }

                // moveToPosition returns false past the last row, so an empty cursor posts
                // nothing.
                for (int position = 0; cursor.moveToPosition(position); ++position) {
                    final long id = cursor.getLong(PendingActionsQuery.COLUMN_ID);
                    final String uri = cursor.getString(PendingActionsQuery.COLUMN_URL);
                    String data = cursor.getString(PendingActionsQuery.COLUMN_DATA);
                    final long created = cursor.getLong(PendingActionsQuery.COLUMN_CREATED);

                    final Uri postUri = Uri.parse(uri);
                    // These flags are raised before the POST and whatever its result, so call()
                    // redownloads subscriptions or unread counts in this same pass.
                    mDownloadSubscriptions |= postUri.equals(ReaderUri.editSubscription());
                    mDownloadUnreadCounts |= postUri.equals(ReaderUri.markAllAsRead());
                    // The stored body holds no token. The token is appended only to the outgoing
                    // copy, URI-encoded because the body is form-encoded.
                    data = data + "&T=" + Uri.encode(getToken());
                    final StringEntity postEntity = new StringEntity(data, "UTF-8");
                    postEntity.setContentType("application/x-www-form-urlencoded");
                    final int responseCode = post(postUri, postEntity);
                    switch (responseCode) {
                        case HttpStatus.SC_OK:
                            // Only 200 counts as success. The row is then stamped or deleted
                            // through commitPendingAction.
                            commitPendingAction(id);
                            break;
                        case HttpStatus.SC_BAD_REQUEST:
                        case HttpStatus.SC_NOT_FOUND:
                            // Instantly discard actions that fail permanently
                            deletePendingAction(id);
                            break;
                        // Any other code, such as 403 (refused, perhaps for an expired token) or
                        // 500, keeps the row for a later sync unless it is older than a day.
                        default:
                            Log.e(TAG, "Unexpected response code: " + responseCode);
                            // Discard actions that have been around long enough
                            if (isExpired(created)) {
                                deletePendingAction(id);
                            }
                            break;
                    }
                }

            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Downloads user preferences and stream preferences.
     */
    protected final void downloadPreferences() throws IOException {
        get(ReaderUri.listPreferences(), mPreferencesHandler);
        get(ReaderUri.listStreamPreferences(), mStreamPreferencesHandler);
    }

    protected final void downloadContent(Uri uri) throws IOException {
        // This is the elapsed time since call() began. For example, 30 seconds into the sync it is
        // 30000 ms, and that value is attached to the URI by withMaxAge.
        final long maxAge = now() - mSyncStart;
        uri = ReaderContract.withMaxAge(uri, maxAge);
        mContentLoader.loadContent(uri);
    }

    protected final void downloadStream(String streamId) throws IOException {
        final boolean excludeTargetItem;
        final String ranking;
        final Uri uri;
        final Context context = mContext;
        final Account account = mAccount;
        // Set to true when the user has chosen to hide read items.
        excludeTargetItem = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(mReaderPreferences);
        // The ranking is looked up per stream, so each stream is fetched with its own sort
        // setting.
        ranking = StreamPreferences.getRanking(context, account, streamId);
        uri = ReaderContract.Items.streamUri(mAccount, streamId, excludeTargetItem, ranking);
        downloadContent(uri);
    }

    /**
     * Loads the tag list, reads the tag ids back through the content resolver, and downloads each
     * tag's stream. Any IOException, including a 404, stops the remaining streams.
     */
    protected final void downloadTagStreams() throws IOException {
        final Account account = mAccount;
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = ReaderContract.Tags.contentUri(account);
        downloadContent(uri);
        final String[] projection = new String[] {
            "id"
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String orderBy = null;
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
        try {
            for (int position = 0; cursor.moveToPosition(position); ++position) {
                final String streamId = cursor.getString(0);
                downloadStream(streamId);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Works like downloadTagStreams, but over subscriptions.
     */
    protected final void downloadSubscriptionStreams() throws IOException {
        final Account account = mAccount;
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = ReaderContract.Subscriptions.contentUri(account);
        downloadContent(uri);
        final String[] projection = new String[] {
            "id"
        };
        final String selection = null;
        final String[] selectionArgs = null;
        final String orderBy = null;
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
        try {
            for (int position = 0; cursor.moveToPosition(position); ++position) {
                final String streamId = cursor.getString(0);
                downloadStream(streamId);
            }
        } finally {
            cursor.close();
        }
    }

    protected final void downloadSubscriptions() throws IOException {
        final Uri uri = ReaderContract.Subscriptions.contentUri(mAccount);
        downloadContent(uri);
    }

    protected final void downloadTags() throws IOException {
        final Uri uri = ReaderContract.Tags.contentUri(mAccount);
        downloadContent(uri);
    }

    protected final void downloadUnreadCounts() throws IOException {
        final Uri uri = ReaderContract.UnreadCounts.contentUri(mAccount);
        downloadContent(uri);
    }

    /*
     * Downloads up to `count` streams with unread items, most recently used
     * first
     */
    protected final void downloadRecentStreams(int count) throws IOException {
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        {
            final StringBuilder tables = new StringBuilder();
            // This is a LEFT JOIN, so streams with no usage row still qualify. Their timestamp is
            // NULL, which SQLite sorts last under DESC.
            tables.append("unread_counts LEFT JOIN usage ON (");
            tables.append("usage.account_name = unread_counts.account_name");
            tables.append(" AND ");
            tables.append("usage.stream_id = unread_counts.stream_id");
            tables.append(")");
            builder.setTables(tables.toString());
        }

        // DISTINCT makes each stream id appear at most once, even when several usage rows match
        // it.
        builder.setDistinct(true);

        final String[] projection = new String[] {
            "unread_counts.stream_id"
        };

        final String selection = "unread_counts.account_name = ?" + " AND "
                + "unread_count != 0";
        final String[] selectionArgs = new String[] {
            mAccount.name
        };
        // Streams are ordered most recently used first. Among equal timestamps, ids starting with
        // user/ come first, because the LIKE test yields 1 for them and 0 for the others.
        final String orderBy = "usage.timestamp DESC" + ", "
                + "unread_counts.stream_id LIKE 'user/%' DESC";
        // count becomes the SQL LIMIT; call() passes 10.
        final String limit = String.valueOf(count);

        Cursor cursor = builder.query(mDatabase, projection, selection, selectionArgs, null, null,
                orderBy, limit);

        try {
            for (int position = 0; cursor.moveToPosition(position); ++position) {
                final String streamId = cursor.getString(0);
                // A stream that returns 404 is logged and skipped so the other streams still
                // download. Any other HTTP error is rethrown and ends the loop.
                try {
                    downloadStream(streamId);
                } catch (HttpResponseException e) {
                    final int statusCode = e.getStatusCode();
                    switch (statusCode) {
                        case HttpStatus.SC_NOT_FOUND:
                            logHttpNotFound(streamId);
                            break;
                        default:
                            throw e;
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public Void call() throws IOException {
        // Must be set before any download, because downloadContent subtracts it.
        mSyncStart = now();
        if (mUploadPendingActions) {
            // The upload runs first, so the server sees local edits before the downloads begin,
            // and the flags it raises affect the steps that follow.
            uploadPendingActions();
        }
        if (mDownloadPreferences) {
            downloadPreferences();
        }
        if (mDownloadSubscriptions) {
            downloadSubscriptions();
        }
        if (mDownloadTags) {
            downloadTags();
        }
        if (mDownloadUnreadCounts) {
            downloadUnreadCounts();
        }
        if (mDownloadRecentStreams) {
            downloadRecentStreams(10);
        }
        return null;
    }

}

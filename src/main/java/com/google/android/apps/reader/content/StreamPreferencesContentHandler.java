package com.google.android.apps.reader.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Updates stream preferences.
 *
 */
class StreamPreferencesContentHandler extends ContentHandler {
    private final Context mContext;
    private final Account mAccount;

    public static SharedPreferences getSharedPreferences(Context context, Account account,
            String streamId) {
        if (ReaderStream.isRoot(streamId)) {
            // Root streams are stored without the user ID.
            streamId = ReaderStream.unsetUserId(streamId);
        }
        Integer accountHashCode = Math.abs(account.name.hashCode());
        Integer streamHashCode = Math.abs(streamId.hashCode());
        String filename = String.format("account-%d-stream-%d", accountHashCode, streamHashCode);
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public StreamPreferencesContentHandler(Context context, Account account) {
        mContext = context;
        mAccount = account;
    }

    public Object getContent(URLConnection connection) throws IOException {
        InputStream input = ContentHandlerUtils.getUncompressedInputStream(connection);
        Client.StreamPrefsContent prefsContent;
        try {
            prefsContent = Client.StreamPrefsContent.parseFrom(input);
        } finally {
            input.close();
        }
        for (Client.StreamPrefsContent.StreamPrefsEntry prefs : prefsContent.getStreamprefsList()) {
            String streamId = prefs.getStreamid();
            SharedPreferences settings = getSharedPreferences(mContext, mAccount, streamId);
            SharedPreferences.Editor editor = settings.edit();
            for (Client.PrefPair pref : prefs.getPrefsList()) {
                String id = pref.getId();
                String value = pref.getValue();
                // Only update if the value has changed.
                if (!value.equals(settings.getString(id, null))) {
                    editor.putString(id, value);
                }
            }
            editor.commit();
        }
        int itemCount = prefsContent.getStreamprefsCount();
        return FeedLoader.documentInfo(itemCount);
    }
}

/*
 * Copies the preference pairs from a downloaded message into the account's SharedPreferences.
 * getSharedPreferences picks one preferences file per account. getContent writes only values that
 * differ from the stored ones, and it never removes keys the message leaves out.
 */
package com.google.android.apps.reader.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.accounts.Account;
import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

class PreferencesContentHandler extends ContentHandler {

	private final Context mContext;
	private final Account mAccount;

	public static SharedPreferences getSharedPreferences(Context context, Account account) {
		// The file is named "account-" followed by the absolute hash code of the account name, so
		// the same name always opens the same file.
		Integer hashCode = Math.abs(account.name.hashCode());
		String preferenceName = String.format("account-%d", hashCode);
		return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}

	public PreferencesContentHandler(Context context, Account account) {
		if (context == null) {
			throw new NullPointerException("Context is null");
		}
		if (account == null) {
			throw new NullPointerException("Account is null");
		}

		mContext = context;
		mAccount = account;
	}

	/** {@inheritDoc} */
	@Override
	public Object getContent(URLConnection conn) throws IOException {
		InputStream in = ContentHandlerUtils.getUncompressedInputStream(conn);
		Client.PrefsContent content;
		try {
			content = Client.PrefsContent.parseFrom(in);
		} finally {
			in.close();
		}
		SharedPreferences preferences = getSharedPreferences(mContext, mAccount);
		SharedPreferences.Editor editor = preferences.edit();
		for (Client.PrefPair preference : content.getPrefsList()) {
			String key = preference.getId();
			String value = preference.getValue();
			// A stored value that is missing, or a different string, gets overwritten. An equal
			// value is skipped, which avoids firing change listeners for values that did not
			// change.
			if (!value.equals(preferences.getString(key, null))) {
				editor.putString(key, value);
			}
		}
		editor.commit();
		// The reported count is the number of pairs received, not the number written.
		return FeedLoader.documentInfo(content.getPrefsCount());
	}
}

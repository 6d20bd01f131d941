/*
 * Subscribes the account to a URL through the quick-add endpoint. run fetches a token and posts
 * the URL with it. It then reads the parsed reply and chooses an outcome. When the reply names a
 * stream, run may send a webfeed confirmation, then reloads subscriptions and unread counts and
 * returns that stream's subscription URI. The handlers are passed in, and the entity is set on
 * them right before each request.
 */
package com.google.android.apps.reader.content;

import android.net.Uri;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.net.HttpContentHandler;
import com.google.android.apps.reader.net.ReaderUri;
import com.google.android.apps.reader.provider.ReaderContract;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

class QuickAdd {

	private final Account mAccount;
	private final String mUrl;
	private final ContentHandler mTokenHandler;
	private final HttpContentHandler mQuickAddHandler;
	private final HttpContentHandler mPostHandler;
	private final ContentLoader mContentLoader;

	public QuickAdd(Account account, String url, ContentHandler tokenHandler,
			HttpContentHandler quickAddHandler, HttpContentHandler postHandler,
			ContentLoader contentLoader) {
		mAccount = account;
		mUrl = url;
		mTokenHandler = tokenHandler;
		mQuickAddHandler = quickAddHandler;
		mPostHandler = postHandler;
		mContentLoader = contentLoader;
	}

	/**
	 * Any response other than HTTP 200 is raised as an IOException, so a failed confirmation stops
	 * run before anything is reloaded.
	 */
	private void post(Uri uri, HttpEntity entity) throws IOException {
		if (uri == null) {
			throw new NullPointerException();
		}
		if (entity == null) {
			throw new NullPointerException();
		}

		mPostHandler.setEntity(entity);
		int responseCode = HttpContentHandler.getResponseCode(uri, mPostHandler);
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("Unexpected response: " + responseCode);
		}
	}

	/**
	 * The loader is given the refresh form of the URI.
	 */
	private final void downloadContent(Uri uri) throws IOException {
		uri = ReaderContract.refresh(uri);
		mContentLoader.loadContent(uri);
	}

	private final void downloadSubscriptions() throws IOException {
		Uri uri = ReaderContract.Subscriptions.contentUri(mAccount);
		downloadContent(uri);
	}

	private final void downloadUnreadCounts() throws IOException {
		Uri uri = ReaderContract.UnreadCounts.contentUri(mAccount);
		downloadContent(uri);
	}

	/**
	 * Each form post fetches its own token first, so a confirmation does not reuse the quick-add
	 * token.
	 */
	private String getToken() throws IOException {
		Uri uri = ReaderUri.token();
		return (String) HttpContentHandler.getContent(uri, mTokenHandler);
	}

	private QuickAddResponse getQuickAddResponse() throws IOException {
		String token = getToken();
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("quickadd", mUrl));
		data.add(new BasicNameValuePair("T", token));
		HttpEntity entity = new UrlEncodedFormEntity(data, HTTP.UTF_8);
		mQuickAddHandler.setEntity(entity);
		Uri uri = ReaderUri.subscriptionQuickAdd();
		return (QuickAddResponse) HttpContentHandler.getContent(uri, mQuickAddHandler);
	}

	private void sendWebfeedConfirmation(String streamId, String uri) throws IOException {
		String token = getToken();
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("s", streamId));
		data.add(new BasicNameValuePair("uri", uri));
		data.add(new BasicNameValuePair("T", token));
		HttpEntity entity = new UrlEncodedFormEntity(data, HTTP.UTF_8);
		post(ReaderUri.subscriptionWebfeedConfirmation(), entity);
	}

	public Uri run() throws IOException {
		QuickAddResponse response = getQuickAddResponse();
		Uri result;
		// A stream id means a single match: run confirms if asked, refreshes, and returns the item
		// URI. Without a stream id, numResults of 2 or more gives a search URI for the query. 0 or
		// 1 gives null.
		if (response.streamId != null) {
			if (response.webfeedConfirmation) {
				sendWebfeedConfirmation(response.streamId, response.query);
			}
			downloadSubscriptions();
			downloadUnreadCounts();
			result = ReaderContract.Subscriptions.itemUri(mAccount, response.streamId);
		} else if (response.numResults > 1) {
			result = ReaderContract.Subscriptions.searchUri(mAccount, response.query);
		} else {
			result = null;
		}
		return result;
	}
}

/*
 * Replaces an account's rows in the overview table with the streams from one downloaded overview
 * message. getContent parses the message, then deletes the old rows and inserts the new ones in a
 * single transaction. The streams are inserted in a fixed order, and a running counter gives each
 * one its position. After the transaction ends, observers of the account are notified. mPosition
 * and mValues hold state across calls, so clearStreams must run before insertStream in each load.
 */
package com.google.android.apps.reader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.feeds.ContentHandlerUtils;
import com.google.android.feeds.FeedLoader;
import com.google.feedreader.extrpc.Client;
import com.google.feedreader.extrpc.Client.OverviewContent;
import com.google.feedreader.extrpc.Client.OverviewContent.Stream;
import com.google.feedreader.extrpc.Client.OverviewContent.Stream.Image;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

final class OverviewContentHandler extends ContentHandler {

	private static final String TAG = "ReaderOverview";

	/**
	 * Position to give the next inserted stream. clearStreams sets it to 0 and insertStream
	 * increments it, so positions run 0, 1, 2 in insertion order.
	 */
	private int mPosition;
	private final Context mContext;
	private final Account mAccount;
	private final SQLiteDatabase mDatabase;
	/**
	 * Reused for every insert. insertStream clears it first, so image_url or summary from an
	 * earlier stream never carries over to one that lacks them.
	 */
	private final ContentValues mValues;

	public OverviewContentHandler(Context context, Account account, SQLiteDatabase db) {
		if (context == null) {
			throw new NullPointerException();
		}
		if (account == null) {
			throw new NullPointerException();
		}
		if (db == null) {
			throw new NullPointerException();
		}
		mContext = context;
		mAccount = account;
		mDatabase = db;
		mValues = new ContentValues();
	}

	/** {@inheritDoc} */
	@Override
	public Object getContent(URLConnection conn) throws IOException {
		// The stream is closed in the finally block before any database work starts, including
		// when parsing throws.
		InputStream in = ContentHandlerUtils.getUncompressedInputStream(conn);
		OverviewContent content;
		try {
			content = OverviewContent.parseFrom(in);
		} finally {
			in.close();
		}

		// The delete and every insert commit together. If any insert throws, endTransaction runs
		// without setTransactionSuccessful, the work is rolled back, and the previous rows remain.
		mDatabase.beginTransaction();
		try {
			clearStreams();
			// Segment streams come first, then broadcast, starred, kept-unread, read and cool,
			// each only if present. With two segment streams and a broadcast stream, positions are
			// 0, 1 and 2.
			for (Stream stream : content.getSegmentStreamsList()) {
				insertStream(stream);
			}
			if (content.hasBroadcastStream()) {
				Stream stream = content.getBroadcastStream();
				insertStream(stream);
			}
			if (content.hasStarredStream()) {
				Stream stream = content.getStarredStream();
				insertStream(stream);
			}
			if (content.hasKeptUnreadStream()) {
				Stream stream = content.getKeptUnreadStream();
				insertStream(stream);
			}
			if (content.hasReadStream()) {
				Stream stream = content.getReadStream();
				insertStream(stream);
			}
			if (content.hasCoolStream()) {
				Stream stream = content.getCoolStream();
				insertStream(stream);
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
		// Runs only after endTransaction, so observers see the committed rows.
		notifyChange();

		return FeedLoader.documentInfo();
	}

	private void clearStreams() {
		String where = "account_name = ?";
		String[] whereArgs = {
				mAccount.name,
		};
		mDatabase.delete("overview", where, whereArgs);

		mPosition = 0;
	}

	private void insertStream(Client.OverviewContent.Stream stream) {
		mValues.clear();
		mValues.put("account_name", mAccount.name);
		mValues.put("account_type", mAccount.type);
		// The row id is the absolute value of the stream id's hash code, so the same stream id
		// always maps to the same _id.
		long id = Math.abs(stream.getId().hashCode());
		mValues.put("_id", id);
		mValues.put("sid", stream.getId());
		if (stream.hasImage()) {
			Image image = stream.getImage();
			if (image.hasSource()) {
				mValues.put("image_url", image.getSource());
			}
		}
		// The summary column is left out when buildSummary returns null.
		String summary = buildSummary(stream.getItemsList());
		if (summary != null) {
			mValues.put("summary", summary);
		}
		mValues.put("position", mPosition++);
		mDatabase.insert("overview", null, mValues);
	}

	/**
	 * Writes one <p><b>title</b> summary</p> fragment for each item that has an id, a title and a
	 * summary, and skips the other items. The serializer escapes markup characters in the text.
	 * Returns null only when the serializer throws IOException.
	 */
	private String buildSummary(List<OverviewContent.Item> items) {
		String summary;
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			for (OverviewContent.Item item : items) {
				if (item.hasId() && item.hasTitleText() && item.hasSummaryText()) {
					serializer.startTag("", "p");
					serializer.startTag("", "b");
					serializer.text(item.getTitleText());
					serializer.endTag("", "b");
					serializer.text(" ");
					serializer.text(item.getSummaryText());
					serializer.endTag("", "p");
				}
			}
			serializer.flush();
			summary = writer.toString();
		} catch (IOException e) {
			Log.e(TAG, "Unable to generate summary", e);
			summary = null;
		}
		return summary;
	}

	private void notifyChange() {
		ReaderContract.Accounts.notifyChange(mContext, mAccount);
	}
}

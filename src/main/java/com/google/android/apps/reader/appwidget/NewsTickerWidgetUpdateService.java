/*
 * Does the widget's slower work on an IntentService worker thread, one intent at a time.
 * ACTION_BIND, sent for the pre-3.0 ticker, takes the cloned views from the intent. It sets the
 * stream icon from the label's subscription count, fills the view flipper with one view per item
 * row and pushes the result to the widget. ACTION_QUERY, sent for the stack layout, only runs a
 * query on the given URI and closes the cursor without reading any rows.
 */
package com.google.android.apps.reader.appwidget;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.res.ReaderResources;

/**
 * Service run in background to update news ticker widget.
 * 
 * @see NewsTickerWidget
 */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class NewsTickerWidgetUpdateService extends IntentService {

	public static final String ACTION_BIND = "com.google.reader.intent.action.BIND";
	public static final String ACTION_QUERY = "com.google.reader.intent.action.QUERY";

	public static final String EXTRA_LABEL = "com.google.reader.intent.extra.LABEL";
	public static final String EXTRA_REMOTE_VIEWS = "com.google.reader.intent.extra.REMOTE_VIEWS";

	private static final String TAG = "NewsTickerWidgetUpdateService";

	/**
	 * The column order must match the COLUMN_ indices below. The value at "id" is read as a long
	 * and put into each item's click intent.
	 */
	private static final String[] PROJECTION = { "title_plaintext", "source_title_plaintext",
			"updated", "id" };

	private static final int COLUMN_TITLE = 0;
	private static final int COLUMN_SOURCE = 1;
	private static final int COLUMN_DATE = 2;
	private static final int COLUMN_ITEM_ID = 3;

	public NewsTickerWidgetUpdateService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_BIND.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			// If the extra is missing, INVALID_APPWIDGET_ID is used, and that id is still passed
			// to updateAppWidget.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Uri uri = intent.getData();
			CharSequence label = intent.getStringExtra(EXTRA_LABEL);
			// These are the views cloned in NewsTickerWidget.bindViews, which already hold the
			// label, the shortcut click and a first icon.
			RemoteViews views = intent.getParcelableExtra(EXTRA_REMOTE_VIEWS);

			bindIcon(views, uri);
			bindViewFlipper(views, uri, label);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		} else if (ACTION_QUERY.equals(intent.getAction())) {
			String[] projection = { "_id" };
			Uri uri = intent.getData();
			ContentResolver resolver = getContentResolver();
			// No row is read; running the query and closing the cursor is the whole action.
			Cursor cursor = resolver.query(uri, projection, null, null, null);

			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void bindIcon(RemoteViews views, Uri uri) {
		Account account = ReaderContract.Accounts.getAccount(uri);
		String streamId = ReaderContract.Items.getStreamId(uri);
		int subscriptionCount = getSubscriptionCount(account, streamId);
		int icon = ReaderResources.getShortcutIconResource(streamId, subscriptionCount);
		views.setImageViewResource(R.id.icon, icon);
	}

	private void bindViewFlipper(RemoteViews views, Uri uri, CharSequence label) {
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);

		if (cursor != null) {
			try {
				// Loading is hidden only once a cursor exists; a null cursor leaves every
				// visibility as it arrived.
				views.setViewVisibility(R.id.loading, View.GONE);

				if (cursor.moveToFirst()) {
					views.setViewVisibility(R.id.flipper, View.VISIBLE);
					// This is recorded before the addView actions, so the flipper ends up holding
					// only this cursor's rows.
					views.removeAllViews(R.id.flipper);

					// Walks the rows by index until moveToPosition returns false; with 3 rows it
					// adds views for positions 0, 1 and 2.
					for (int i = 0; cursor.moveToPosition(i); i++) {
						views.addView(R.id.flipper, createItemView(cursor, uri, label));
					}

					views.setViewVisibility(R.id.no_items, View.GONE);
				} else {
					views.setViewVisibility(R.id.flipper, View.GONE);
					views.setViewVisibility(R.id.no_items, View.VISIBLE);
				}
			} finally {
				cursor.close();
			}
		}
	}

	private RemoteViews createItemView(Cursor cursor, Uri streamUri, CharSequence label) {
		String packageName = getPackageName();
		RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_news_ticker_item);

		String title = cursor.getString(COLUMN_TITLE);
		String source = cursor.getString(COLUMN_SOURCE);
		long updated = cursor.getLong(COLUMN_DATE);
		long itemId = cursor.getLong(COLUMN_ITEM_ID);
		CharSequence date = ReaderAppWidget.formatDateTime(this, updated);

		views.setTextViewText(R.id.title, title);
		views.setTextViewText(R.id.source, source);
		views.setTextViewText(R.id.date, date);

		// The intents of different items differ in their item_id extra, so createPendingIntent
		// gives each its own request code and they do not collapse into one PendingIntent.
		Intent intent = ReaderAppWidget.createViewItemIntent(streamUri, itemId, label);
		views.setOnClickPendingIntent(R.id.item, ReaderAppWidget.createPendingIntent(this, intent));

		return views;
	}

	/**
	 * Only label streams are counted. Any other stream, a null cursor or an empty result gives 0.
	 */
	private int getSubscriptionCount(Account account, String streamId) {
		int count = 0;

		if (ReaderStream.isLabel(streamId)) {
			Uri uri = ReaderContract.Streams.itemUri(account, streamId);
			ContentResolver resolver = getContentResolver();
			String[] projection = { "subscription_count" };
			Cursor cursor = resolver.query(uri, projection, null, null, null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						count = cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}
		}

		return count;
	}
}

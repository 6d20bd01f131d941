/*
 * Builds the home-screen news widget for each configured widget id and hands follow-up work to
 * NewsTickerWidgetUpdateService. onUpdate reads the account, stream and label saved for each id.
 * It picks the stack layout on Android 3.0 and later, or the ticker layout before that. bindViews
 * then fills the chosen layout and returns the service intent to start. The first views are pushed
 * to AppWidgetManager before the service starts, so the widget has content while the service
 * refreshes or rebinds. onReceive turns a content-changed broadcast into a data-changed notice for
 * the stack view of every instance of this provider.
 */
package com.google.android.apps.reader.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.AppWidgetPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.res.ReaderResources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** News ticker widget. */
public final class NewsTickerWidget extends AppWidgetProvider {

	/**
	 * Class name of the RemoteViewsService that serves as the stack's adapter; setClassName with
	 * this name points the intent at this app's own service.
	 */
	private static final String REMOTE_VIEWS_SERVICE = NewsTickerWidgetRemoteViewsService.class.getName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		String packageName = context.getPackageName();

		for (int appWidgetId : appWidgetIds) {
			Account account = AppWidgetPreferences.getAccount(context, appWidgetId);
			String streamId = AppWidgetPreferences.getStreamId(context, appWidgetId);
			String label = AppWidgetPreferences.getLabel(context, appWidgetId);

			// A widget id with no saved account or no saved stream is skipped, and its current
			// views are left untouched.
			if (account == null || streamId == null)
				continue;

			int layout = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
					? R.layout.appwidget_news_ticker : R.layout.appwidget_news_stack;
			RemoteViews views = new RemoteViews(packageName, layout);
			// The items URI carries the account's hide-read preference and the stream's ranking,
			// so the same stream id can give different URIs.
			Uri uri = ReaderAppWidget.createItemsUri(context, account, streamId);

			Intent updateService = bindViews(context, views, appWidgetId, uri, label);
			// Pushed before the service starts. For the ticker layout, the service later replaces
			// these views with a clone that it has filled with the icon and the items.
			appWidgetManager.updateAppWidget(appWidgetId, views);
			context.startService(updateService);
		}
	}

	/**
	 * Binds the layout chosen in onUpdate and returns the service intent to start. Any layout
	 * other than the two handled here throws IllegalArgumentException.
	 */
	private static Intent bindViews(Context context, RemoteViews views, int appWidgetId, Uri uri,
			String label) {
		Intent updateService;
		switch (views.getLayoutId()) {
		// >= Android 3.0
		case R.layout.appwidget_news_stack:
			setEmptyView(views, R.id.stack_view, R.id.empty_view);

			Intent intent = new Intent();
			intent.setClassName(context, REMOTE_VIEWS_SERVICE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.setData(uri);
			// The intent's data is the items URI, which the RemoteViewsService passes to
			// RemoteStreamAdapter as the stream to query.
			setRemoteAdapter(views, appWidgetId, R.id.stack_view, intent);

			// When a stack item is clicked, that item's fill-in intent, holding its item_id, is
			// merged into this template.
			intent = ReaderAppWidget.createViewItemIntentTemplate(uri, label);
			PendingIntent pendingIntent = ReaderAppWidget.createPendingIntent(context, intent);
			setPendingIntentTemplate(views, R.id.stack_view, pendingIntent);

			// Prepare automatic refresh
			updateService = new Intent(NewsTickerWidgetUpdateService.ACTION_QUERY);
			updateService.setClass(context, NewsTickerWidgetUpdateService.class);
			// For the stack, the service only queries this max-age URI and closes the cursor; the
			// rows reach the stack through RemoteStreamAdapter.
			updateService.setData(ReaderAppWidget.autoRefresh(context, uri));
			break;

		// < Android 3.0
		case R.layout.appwidget_news_ticker:
			// The icon is picked with a subscription count of 0 here; the service rebinds it with
			// the count read from the provider.
			int icon = ReaderResources.getShortcutIconResource(ReaderContract.Items.getStreamId(uri), 0);
			views.setImageViewResource(R.id.icon, icon);
			views.setTextViewText(R.id.label, label);

			intent = ReaderAppWidget.createViewIntent(uri, label);
			views.setOnClickPendingIntent(R.id.shortcut, ReaderAppWidget.createPendingIntent(context, intent));

			updateService = new Intent(NewsTickerWidgetUpdateService.ACTION_BIND);
			updateService.setClass(context, NewsTickerWidgetUpdateService.class);
			updateService.setData(ReaderAppWidget.autoRefresh(context, uri));
			updateService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			updateService.putExtra(NewsTickerWidgetUpdateService.EXTRA_LABEL, label);
			// The service receives a copy made through a Parcel, not the object pushed in
			// onUpdate, and adds the flipper items to that copy.
			updateService.putExtra(NewsTickerWidgetUpdateService.EXTRA_REMOTE_VIEWS, ReaderAppWidget.clone(views));
			break;

		default:
			throw new IllegalArgumentException("Unexpected layout: " + views.getLayoutId());
		}

		return updateService;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A content-changed broadcast refreshes all instances of this provider at once. Below
		// Android 3.0 the notify helper sends nothing.
		if ("com.google.reader.intent.action.CONTENT_CHANGED".equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName componentName = new ComponentName(context, getClass());
			int[] ids = appWidgetManager.getAppWidgetIds(componentName);

			ReaderAppWidget.notifyAppWidgetViewDataChanged(appWidgetManager, ids, R.id.stack_view);
		} else {
			// All other actions, including the standard update broadcast that leads to onUpdate,
			// are handled by the superclass.
			super.onReceive(context, intent);
		}
	}

	/**
	 * Calls RemoteViews.setEmptyView through reflection, so the method is not linked directly.
	 * Each reflection failure is printed, and binding goes on without an empty view.
	 */
	private static void setEmptyView(RemoteViews views, int viewId, int emptyViewId) {
		assert Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		try {
			Method method = RemoteViews.class.getMethod("setEmptyView", new Class[] { int.class, int.class });
			method.invoke(views, viewId, emptyViewId);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls setRemoteAdapter through reflection with the widget id, the view id and the service
	 * intent. A failure is printed and binding goes on.
	 */
	private static void setRemoteAdapter(RemoteViews views, int appWidgetId, int viewId, Intent intent) {
		assert Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		try {
			Method method = RemoteViews.class.getMethod("setRemoteAdapter", new Class[] { int.class, int.class,
					Intent.class });
			method.invoke(views, appWidgetId, viewId, intent);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls setPendingIntentTemplate through reflection. A failure is printed and binding goes on
	 * without a click template.
	 */
	private static void setPendingIntentTemplate(RemoteViews views, int viewId, PendingIntent pendingIntentTemplate) {
		assert Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		try {
			Method method = RemoteViews.class.getMethod("setPendingIntentTemplate", new Class[] { int.class,
					PendingIntent.class });
			method.invoke(views, viewId, pendingIntentTemplate);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}

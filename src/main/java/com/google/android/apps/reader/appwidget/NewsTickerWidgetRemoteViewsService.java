/*
 * Supplies the stack widget's item views: for each request it builds a RemoteStreamAdapter over
 * the URI carried as the intent's data, using the stack item layout.
 */
package com.google.android.apps.reader.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import com.google.android.apps.reader.R;

/**
 * News ticker widget for Android 3.0+.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class NewsTickerWidgetRemoteViewsService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new RemoteStreamAdapter(this, R.layout.appwidget_news_stack_item, intent.getData());
	}
}

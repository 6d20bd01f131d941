package com.google.android.apps.reader.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.accounts.Account;

/**
 * The account, stream and label each home-screen widget was configured with, kept under the
 * widget's ID.
 */
public final class AppWidgetPreferences {

    private static final String NAME = "appwidget";

    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_STREAM_ID = "stream_id";
    private static final String KEY_LABEL = "label";

    private AppWidgetPreferences() {
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String key(int appWidgetId, String name) {
        return appWidgetId + "/" + name;
    }

    /**
     * Stores a widget's configuration. Returns true if it was written.
     */
    public static boolean configure(Context context, int appWidgetId, String accountName,
            String streamId, String label) {
        return get(context).edit()
                .putString(key(appWidgetId, KEY_ACCOUNT_NAME), accountName)
                .putString(key(appWidgetId, KEY_STREAM_ID), streamId)
                .putString(key(appWidgetId, KEY_LABEL), label)
                .commit();
    }

    /**
     * Returns the widget's account, or null if the widget is not configured.
     */
    public static Account getAccount(Context context, int appWidgetId) {
        String name = get(context).getString(key(appWidgetId, KEY_ACCOUNT_NAME), null);
        return name != null ? new Account(name, "com.google") : null;
    }

    public static String getStreamId(Context context, int appWidgetId) {
        return get(context).getString(key(appWidgetId, KEY_STREAM_ID), null);
    }

    public static String getLabel(Context context, int appWidgetId) {
        return get(context).getString(key(appWidgetId, KEY_LABEL), null);
    }
}

/*
 * Static helpers shared by the widget provider, its update service and the stream adapter. They
 * build item URIs and view intents, turn intents into PendingIntents and add the auto-refresh max
 * age to a URI. They also format dates, copy RemoteViews through a Parcel and send the
 * data-changed notice on Android 3.0 and later. The class holds no state and cannot be
 * instantiated.
 */
package com.google.android.apps.reader.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.ReaderPreference;
import com.google.android.apps.reader.preference.StreamPreferences;
import com.google.android.apps.reader.provider.ReaderContract;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReaderAppWidget {

    private ReaderAppWidget() {}

    public static Uri createItemsUri(Context context, Account account, String streamId) {
        // Read items are hidden when the account's READ_ITEMS_VISIBLE preference is off.
        boolean hideRead = !ReaderPreference.READ_ITEMS_VISIBLE.getBoolean(context, account);
        String ranking = StreamPreferences.getRanking(context, account, streamId);
        return ReaderContract.Items.streamUri(account, streamId, hideRead, ranking);
    }

    public static Intent createViewIntent(Uri uri, CharSequence title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    public static Intent createViewItemIntentTemplate(Uri streamUri, CharSequence label) {
        // The template points at the requery form of the stream URI. Single-top launching lets an
        // activity already at the top of the task receive the intent instead of being relaunched.
        Uri requeryUri = ReaderContract.requery(streamUri);
        Intent intent = new Intent("com.google.reader.intent.action.VIEW_ITEM", requeryUri);
        intent.putExtra(Intent.EXTRA_TITLE, label);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent createViewItemIntent(Uri streamUri, long itemId, CharSequence label) {
        Intent intent = createViewItemIntentTemplate(streamUri, label);
        // Uses the same "item_id" key as RemoteStreamAdapter's fill-in intents, so both widget
        // layouts pass the item to the activity the same way.
        intent.putExtra("item_id", itemId);
        return intent;
    }

    /**
     * Folds each extra key, and each non-null value, into a hash seeded with 17 and multiplied by
     * 31 at each step. With no extras the result is 17; one key k with a null value gives 17 * 31
     * + k.hashCode(). The result follows the Bundle's key iteration order.
     */
    private static int extrasHashCode(Intent intent) {
        int result = 17;
        Bundle extras = intent.getExtras();

        if (extras != null) {
            for (String key : extras.keySet()) {
                result = result * 31 + key.hashCode();
                Object value = extras.get(key);

                if (value != null) {
                    result = result * 31 + value.hashCode();
                }
            }
        }

        return result;
    }

    public static PendingIntent createPendingIntent(Context context, Intent intent) {
        // Intents that differ only in their extras match the same PendingIntent, and
        // FLAG_UPDATE_CURRENT would then overwrite the extras of the earlier ones. A request code
        // taken from the extras hash keeps, for example, two items with different item_id values
        // apart, unless their hashes collide.
        int requestCode = ReaderAppWidget.extrasHashCode(intent);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Appends a max age equal to the auto-refresh interval onto the URI for the
     * app widget to use.
     */
    public static Uri autoRefresh(Context context, Uri uri) {
        int maxAge = context.getResources().getInteger(R.integer.appwidget_update_period);
        return ReaderContract.withMaxAge(uri, maxAge);
    }

    /**
     * Formats the date with all fields abbreviated.
     */
    public static CharSequence formatDateTime(Context context, long date) {
        int flags = DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(context, date, flags);
    }

    /**
     * Clones views for the app widget via parcels.
     */
    public static RemoteViews clone(RemoteViews views) {
        Parcel parcel = Parcel.obtain();

        try {
            // Writes the views, rewinds to the start and reads them back. This gives a separate
            // RemoteViews, so later edits to one leave the other as it was.
            parcel.setDataPosition(0);
            parcel.writeParcelable(views, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(null);
        } finally {
            parcel.recycle();
        }
    }

    public static void notifyAppWidgetViewDataChanged(
            AppWidgetManager appWidgetManager, int[] ids, int viewId) {
        // Below Android 3.0 nothing is sent. From 3.0 on the call is made through reflection, and
        // each failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = AppWidgetManager.class.getMethod("notifyAppWidgetViewDataChanged",
                        new Class[] { int[].class, int.class });
                method.invoke(appWidgetManager, ids, viewId);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
}

package com.google.android.apps.reader.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * Opens a link of an item page. Enclosures are written into the page as <code>intent:</code>
 * links (see ItemsContentHandler); every other link is viewed, web pages in the browser window of
 * this app.
 */
final class ItemViewUri {

    private static final String TAG = "ItemViewUri";

    private ItemViewUri() {
    }

    static void open(Context context, String url) {
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
            }
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Bad intent link: " + url, e);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for link: " + url, e);
        }
    }
}

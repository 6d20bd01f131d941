/*
 * Wraps a Resources object so that a WebView shows blank pages instead of its built-in load-error
 * and no-domain pages. Only getValue is changed.
 */
package com.google.android.apps.reader.widget;

import android.content.res.Resources;
import android.util.TypedValue;

public class WebViewResourcesWrapper extends Resources {
    public WebViewResourcesWrapper(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * Blanks out the built-in WebView error pages.
     */
    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws
            NotFoundException {
        // The real value is loaded first, and then only its string is replaced, so other fields
        // and unrelated resources are left as they are.
        super.getValue(id, outValue, resolveRefs);
        final String resourceName = getResourceName(id);
        if ("android:raw/loaderror".equals(resourceName) || "android:raw/nodomain".equals(resourceName)) {
            outValue.string = "";
        }
    }
}

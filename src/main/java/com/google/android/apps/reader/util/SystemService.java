/*
 * Typed accessors for platform system services, where one unchecked generic cast lets each public
 * method return its specific manager type.
 */
package com.google.android.apps.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

public final class SystemService {

    private SystemService() {
    }

    /**
     * T is inferred from the caller's return type. Because the cast is erased, a service name
     * paired with the wrong manager type fails with ClassCastException at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getSystemService(Context context, String service) {
        return (T) context.getSystemService(service);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return getSystemService(context, Context.CONNECTIVITY_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(Context context) {
        return getSystemService(context, Context.INPUT_METHOD_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return getSystemService(context, Context.CLIPBOARD_SERVICE);
    }

}

/*
 * Shows or hides the on-screen keyboard for a view through the input method service of the view's
 * context. Both methods do nothing when that service is unavailable.
 */
package com.google.android.apps.reader.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SoftInput {

    private SoftInput() {
    }

    public static void show(View v) {
        Context context = v.getContext();
        InputMethodManager imm = SystemService.getInputMethodManager(context);
        if (null != imm) {
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(View v) {
        Context context = v.getContext();
        InputMethodManager imm = SystemService.getInputMethodManager(context);
        if (null != imm) {
            // Hiding goes by the view's window token, so it acts on the window that holds the
            // view.
            IBinder token = v.getWindowToken();
            imm.hideSoftInputFromWindow(token, /* flags */ 0);
        }
    }

}

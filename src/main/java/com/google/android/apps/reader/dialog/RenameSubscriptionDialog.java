/*
 * Renames a subscription by supplying the subscription title and prompt strings to the inherited
 * rename dialog.
 */
package com.google.android.apps.reader.dialog;

import android.net.Uri;

import com.google.android.apps.reader.R;

public final class RenameSubscriptionDialog extends RenameDialog {
    public RenameSubscriptionDialog(Uri uri, CharSequence initialValue) {
        super(uri, R.string.title_subscription_rename, R.string.prompt_subscription_rename,
                initialValue);
    }

    public RenameSubscriptionDialog() {
    }
}

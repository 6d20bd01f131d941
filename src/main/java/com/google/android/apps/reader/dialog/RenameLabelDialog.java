/*
 * Renames a tag or folder label, using isFolder to choose folder or tag strings for the dialog
 * title and prompt; the rename itself is inherited.
 */
package com.google.android.apps.reader.dialog;

import android.net.Uri;

import com.google.android.apps.reader.R;

public final class RenameLabelDialog extends RenameDialog {
    public RenameLabelDialog(Uri uri, CharSequence initialValue, boolean isFolder) {
        super(uri,
                isFolder ? R.string.title_folder_rename : R.string.title_tag_rename,
                isFolder ? R.string.prompt_folder_rename : R.string.prompt_tag_rename,
                initialValue);
    }

    public RenameLabelDialog() {
    }
}

/*
 * Base for dialogs that act on one content URI: subclasses put it in the arguments under ARG_DATA,
 * and onCreate reads it into mData, failing fast when it is absent.
 */
package com.google.android.apps.reader.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

abstract class DataDialog extends DialogFragment {
    protected static final String ARG_DATA = "reader:data";

    protected Uri mData;

    protected DataDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mData = getArguments().getParcelable(ARG_DATA);

        if (mData == null) {
            throw new IllegalStateException("Data not specified");
        }
    }
}

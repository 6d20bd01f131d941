/*
 * Lists mark-all-as-read choices from a label array and, on a tap, marks items read using the
 * cutoff at the same position in a parallel offsets array.
 */
package com.google.android.apps.reader.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.apps.reader.R;

public class MarkAllAsReadOptionsDialog extends MarkAllAsReadDialog
        implements DialogInterface.OnClickListener {
    /**
     * Parallel to R.array.mark_all_as_read_labels, since the tapped label index selects the
     * offset, so both arrays must have the same length and order.
     */
    private int[] mMarkAllAsReadOffsets;

    public MarkAllAsReadOptionsDialog() {
    }

    public MarkAllAsReadOptionsDialog(Uri data) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_DATA, data);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMarkAllAsReadOffsets = getResources().getIntArray(R.array.mark_all_as_read_offsets);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_mark_all_as_read);
        builder.setItems(R.array.mark_all_as_read_labels, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // The int resource value widens to long, so tapping the third label picks
        // mMarkAllAsReadOffsets[2].
        long offset = mMarkAllAsReadOffsets[index];
        markAllAsRead(offset);
        dialog.dismiss();
    }
}

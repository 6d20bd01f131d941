/*
 * Asks the user to confirm deleting a tag, then deletes its URI in the background and reports the
 * outcome with a toast. The tag URI and its label travel in the arguments bundle. The label is
 * also passed as the delete cookie so the completion callback can name it in the message. When the
 * dialog is dismissed, the target fragment, if any, receives RESULT_OK only if the confirm button
 * was pressed, otherwise RESULT_CANCELED.
 */
package com.google.android.apps.reader.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.android.apps.reader.R;

public class DeleteConfirmationDialog extends DialogFragment
        implements DialogInterface.OnClickListener {
    private static final String ARG_URI = "reader:uri";
    private static final String ARG_LABEL = "reader:label";

    /**
     * Stays RESULT_CANCELED unless the positive button sets it, and is read in onDismiss.
     */
    private int mResultCode = Activity.RESULT_CANCELED;

    private QueryHandler mQueryHandler;

    /**
     * Runs the delete off the main thread and keeps the activity context so the toast can be shown
     * once the delete finishes.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private final Context mContext;

        private QueryHandler(Context context) {
            super(context.getContentResolver());
            mContext = context;
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            CharSequence label = (CharSequence)cookie;
            // result is the deleted row count, and zero counts as failure.
            String message = (result > 0) ?
                mContext.getString(R.string.delete_tag_complete, label) :
                mContext.getString(R.string.delete_tag_failed, label);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public DeleteConfirmationDialog() {
    }

    /**
     * All state goes into the arguments because the framework re-creates the fragment through the
     * no-argument constructor and restores this bundle.
     */
    public DeleteConfirmationDialog(Uri tag, CharSequence label) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_URI, tag);
        arguments.putCharSequence(ARG_LABEL, label);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueryHandler = new QueryHandler(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle arguments = getArguments();
        CharSequence label = arguments.getCharSequence(ARG_LABEL);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.delete_tag_title);
        builder.setMessage(context.getString(R.string.delete_tag_confirmation, label));
        builder.setPositiveButton(R.string.delete_tag_confirm, this);
        builder.setNegativeButton(R.string.delete_tag_abort, this);
        
        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Set before the delete starts so that onDismiss, which runs after the button
                // click, reports success.
                setResult(Activity.RESULT_OK);
                disableTag();
                break;
        }
    }

    private void disableTag() {
        Bundle arguments = getArguments();
        Uri tag = arguments.getParcelable(ARG_URI);
        CharSequence label = arguments.getCharSequence(ARG_LABEL);
        mQueryHandler.startDelete(0, label, tag, null, null);
    }

    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            int requestCode = getTargetRequestCode(); 
            targetFragment.onActivityResult(requestCode, mResultCode, null);
        }
    }
}
